/*
 * Schedules and shows the app's three daily local notifications: a daily activity report, a
 * morning prayer reminder and an evening prayer reminder. The setup methods read each reminder's
 * HH:mm time from DIPreference and arm an exact AlarmManager broadcast to a per-reminder receiver
 * for its next occurrence. The static notify...AlertTime methods check that the current minute
 * equals the configured minute and that today's alert has not yet been shown. They then record the
 * alert time and post the notification through makeNotify. Request codes keep the three pending
 * alarms apart, and notification ids let a repeated post replace the earlier one.
 */
package com.ixletix.shared.beads.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BeadsNotifyManager {

    public static final String DAILY_REPORT_TAG = "DAILY_REPORT_TAG";
    public static final String PRAY_MORNING_TAG = "PRAY_MORNING_TAG";
    public static final String PRAY_EVENING_TAG = "PRAY_EVENING_TAG";

    /**
     * Request codes for the broadcast PendingIntents. Each reminder needs its own so that
     * cancelling or replacing one alarm leaves the other two in place.
     */
    public static final int DAILY_REPORT_REQUEST_CODE   = 101;
    public static final int PRAY_MORNING_REQUEST_CODE   = 102;
    public static final int PRAY_EVENING_REQUEST_CODE   = 103;

    /**
     * Passed to NotificationManager.notify and used as the content intent's request code, so a
     * second post of the same reminder replaces the first instead of adding another.
     */
    public static final int DAILY_REPORT_NOTIFICATION_ID = 991;
    public static final int PRAY_MORNING_NOTIFICATION_ID = 992;
    public static final int PRAY_EVENING_NOTIFICATION_ID = 993;

    private static Handler handler;
    private static BeadsNotifyManager instance = null;

    /**
     * Lazily creates the single instance under the class lock. The handler is created in the same
     * block with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls this.
     */
    public static BeadsNotifyManager shared() {
        if (instance == null) {
            synchronized (BeadsNotifyManager.class) {
                if (instance == null) {
                    instance = new BeadsNotifyManager();
                }
                if (handler == null)
                    handler = new Handler();
            }
        }
        return instance;
    }

    /**
     * Builds a tap action that opens MainActivity on top of its declared parent stack, then
     * delegates to the five-argument overload. notifyId doubles as the PendingIntent request code,
     * and FLAG_UPDATE_CURRENT keeps one PendingIntent per id whose extras are refreshed on each
     * call.
     */
    public static void makeNotify(Context context, String notifyTitle, String text, int notifyId) {

        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);

        makeNotify(notifyId
                , notifyTitle
                , text
                , icon
                , stackBuilder.getPendingIntent(
                        notifyId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );
    }

    /**
     * Posts the notification on the shared channel-01. On Android O and later a notification needs
     * an existing channel, so the channel is created here first. Creating a channel that already
     * exists does not change its importance, so the settings made here only take effect the first
     * time. A null title leaves both the collapsed and the expanded title unset, so only the text
     * shows; this is how the prayer reminders are posted.
     */
    public static void makeNotify(int notifyId, String title, String text, Bitmap bitmap, PendingIntent resultPendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(DIApplication.getAppContext());
        NotificationManager notificationManager = (NotificationManager) DIApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Common Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        if (title != null) {
            style.setBigContentTitle(title);
            notificationBuilder.setContentTitle(title);
        }
        notificationManager.notify(notifyId,
                notificationBuilder.setContentText(text)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(bitmap)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setStyle(style)
                        .setColor(Color
                                .parseColor("#7A6855"))
                        .setAutoCancel(true)
                        .setChannelId("channel-01")
                        .setContentIntent(resultPendingIntent)
                        .build());
        Logger.e("Make notify : " + text);
    }

    /**
     * Android Lollipop and later get the drawable icon, and older versions get the launcher
     * mipmap.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon : R.mipmap.ic_launcher;
    }

    /**
     * Arms the daily report alarm for the next time that matches the stored HH:mm.
     */
    public void setupDailyReportNotifyAlarm() {
        Calendar alarmTime = Calendar.getInstance();
        // Only the hour and minute of the parsed time are used; its date part is discarded below.
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyDailyReopryTime(), "HH:mm"));

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        // Example: a stored time of 08:30 with now at 09:10 gives today 08:30, which is before
        // now, so the alarm moves to tomorrow 08:30; at 07:00 it stays today. The milliseconds
        // keep their current value because only SECOND is cleared.
        if (calendar.getTime().before(now)) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.SECOND, 0);

        AlarmManager manager = (AlarmManager)DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;
        Logger.d("setup Pray Daily report AlarmManager " + calendar.getTime());
        Intent broadcastIntent = new Intent(DIApplication.getAppContext(), DailyReportNotifyReceiver.class);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for request code 101 and returns a
        // new one, and the cancel call removes any alarm still registered for it. As a result,
        // repeated setup leaves a single pending alarm for this reminder.
        PendingIntent broadcastAlert = PendingIntent.getBroadcast(DIApplication.getAppContext(), DAILY_REPORT_REQUEST_CODE, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(broadcastAlert);
        // set exact alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M this lets the alarm fire even in Doze idle; older versions use the
            // plain exact alarm. Either way the alarm fires once, so the next day's alarm must be
            // set again after it fires.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        }
        enqueueWorker(DailyReportWorker.class, DAILY_REPORT_TAG, calendar.getTimeInMillis() - now.getTime());
    }

    /** The worker for the same minute; its run re-enqueues itself a day later. */
    private static void enqueueWorker(Class<? extends Worker> worker, String tag, long delayMillis) {
        WorkManager.getInstance().cancelAllWorkByTag(tag);
        WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(worker)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).addTag(tag).build());
    }


    /**
     * Same scheduling as the daily report, using the morning time, PrayMorningNotifyReceiver and
     * request code 102.
     */
    public void setupPrayMorningNotifyAlarm() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyMorningTime(), "HH:mm"));

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(now)) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.SECOND, 0);

        AlarmManager manager = (AlarmManager)DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;
        Logger.d("setup Pray Morning NotifyAlarm " + calendar.getTime());
        Intent broadcastIntent = new Intent(DIApplication.getAppContext(), PrayMorningNotifyReceiver.class);
        PendingIntent broadcastAlert = PendingIntent.getBroadcast(DIApplication.getAppContext(), PRAY_MORNING_REQUEST_CODE, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(broadcastAlert);

        // set exact alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        }
        enqueueWorker(PrayMorningWorker.class, PRAY_MORNING_TAG, calendar.getTimeInMillis() - now.getTime());
    }

    /**
     * Same scheduling again for the evening reminder, using PrayEveningNotifyReceiver and request
     * code 103.
     */
    public void setupPrayEveningNotifyAlarm() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyEveningTime(), "HH:mm"));

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(now)) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmManager = (AlarmManager)DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent broadcastIntent = new Intent(DIApplication.getAppContext(), PrayEveningNotifyReceiver.class);
        PendingIntent broadcastAlert = PendingIntent.getBroadcast(DIApplication.getAppContext(), PRAY_EVENING_REQUEST_CODE, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(broadcastAlert);
        Logger.e("setup Pray Evening AlarmManager " + calendar.getTime() + ", broadcastIntent: " + broadcastAlert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcastAlert);
        }
        enqueueWorker(PrayEveningWorker.class, PRAY_EVENING_TAG, calendar.getTimeInMillis() - now.getTime());
    }

    /**
     * Shows the evening reminder only when the current minute is the configured minute and no
     * evening alert has been recorded for today's time yet. Returns whether it posted.
     */
    public static boolean notifyEveningAlertTime() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyEveningTime(), "HH:mm"));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        // SECOND is set to 0 and the milliseconds stay below 1000, so dividing by 1000 gives the
        // start of the minute in seconds, both here and for nowSecond. Example: with 20:00
        // configured, a broadcast arriving at 20:00:37 gives equal values. One arriving at
        // 20:01:05 gives values 60 apart, and nothing is shown.
        long needAlertTime = calendar.getTimeInMillis() / 1000;

        Calendar nowTime = Calendar.getInstance();

        nowTime.set(Calendar.SECOND, 0);
        long nowSecond = nowTime.getTimeInMillis()/1000;

        Logger.e("onReceive Alert Time Check ============= now time: " + nowSecond + ", Need Alert time: " + needAlertTime + ",prev Evening Alert time:"+ DIPreference.getInstance().getNotifyEveningAlertTime());

        // The stored time is the nowSecond of the previous alert. If it is below today's target,
        // it was recorded on an earlier day. A second broadcast within the same minute therefore
        // posts nothing.
        if ( (nowSecond == needAlertTime) && (DIPreference.getInstance().getNotifyEveningAlertTime() < needAlertTime) ) {
            DIPreference.getInstance().setNotifyEveningAlertTime(nowSecond);
            // play notification.
            makeNotify(DIApplication.getAppContext()
                    , null
                    , ChangeLanguageHelper.getStringById(R.string.Notification_eveningPrayBody)
                    , PRAY_EVENING_NOTIFICATION_ID);
            return true;
        }
        return false;
    }

    /**
     * Same minute check and once-per-day guard as the evening method, using the morning time and
     * the stored morning alert time.
     */
    public static boolean notifyMorningAlertTime() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyMorningTime(), "HH:mm"));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        long needAlertTime = calendar.getTimeInMillis() / 1000;

        Calendar nowTime = Calendar.getInstance();

        nowTime.set(Calendar.SECOND, 0);
        long nowSecond = nowTime.getTimeInMillis()/1000;

        Logger.e("onReceive Alert Time Check ============= now time: " + nowSecond + ", Need Alert time: " + needAlertTime + ",prev Morning Alert time: " + DIPreference.getInstance().getNotifyMorningAlertTime());

        if ( (nowSecond == needAlertTime) && (DIPreference.getInstance().getNotifyMorningAlertTime() < needAlertTime) ) {
            DIPreference.getInstance().setNotifyMorningAlertTime(nowSecond);
            // play notification.
            makeNotify(DIApplication.getAppContext()
                    , null
                    , ChangeLanguageHelper.getStringById(R.string.Notification_morningPrayBody)
                    , PRAY_MORNING_NOTIFICATION_ID);
            return true;
        }
        return false;
    }

    /**
     * Same minute check and once-per-day guard for the daily report, which then builds its body
     * from today's WorkoutDay record.
     */
    public static boolean notifyDailyReportAlertTime() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(DateHelper.shared().getDateFromStr(DIPreference.getInstance().getNotifyDailyReopryTime(), "HH:mm"));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        long needAlertTime = calendar.getTimeInMillis() / 1000;

        Calendar nowTime = Calendar.getInstance();

        nowTime.set(Calendar.SECOND, 0);
        long nowSecond = nowTime.getTimeInMillis()/1000;

        Logger.e("onReceive Alert Time Check ============= now time: " + nowSecond + ", Need Alert time: " + needAlertTime + ",prev Daily Report Alert time: " + DIPreference.getInstance().getNotifyDailyReportAlertTime());

        if ( (nowSecond == needAlertTime) && (DIPreference.getInstance().getNotifyDailyReportAlertTime() < needAlertTime) ) {
            // The alert time is stored before the asynchronous fetch, and true is returned without
            // waiting for it. If the fetch fails, no report is shown and today's slot is already
            // used.
            DIPreference.getInstance().setNotifyDailyReportAlertTime(nowSecond);
            // play notification.

            RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", DateHelper.shared().getShortKeyString(new Date()), new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
                @Override
                public void onSuccess(WorkoutDay item) {
                    long totalSteps = item.getSteps();
                    long totalDistance = item.getDistance();
                    long totalCalories = item.getKilocalories();

                    // The step count is cast to int to choose the plural form, and the displayed
                    // number is formatted separately.
                    String stepsValue = DIApplication.getAppContext().getResources().getQuantityString(
                            R.plurals.Notification_stepsWithValue, (int)totalSteps, StringHelper.displayNumber(totalSteps));

                    String calorieValue = String.format(
                            ChangeLanguageHelper.getStringById(R.string.Notification_kcalWithValue),
                            StringHelper.displayNumber((int)totalCalories));

                    // The body template takes three arguments in order: formatted steps, formatted
                    // distance and formatted calories.
                    String bodyStr = String.format(
                            Locale.getDefault(),
                            ChangeLanguageHelper.getStringById(R.string.Notification_dailyReportBody)
                            , stepsValue
                            , StringHelper.formatNotificationDistance(totalDistance)
                            , calorieValue);

                    makeNotify(DIApplication.getAppContext()
                            , ChangeLanguageHelper.getStringById(R.string.Notification_dailyReportTitle)
                            , bodyStr
                            , DAILY_REPORT_NOTIFICATION_ID);
                }

                @Override
                public void onFailure() {

                }
            });

            return true;
        }
        return false;
    }

}
