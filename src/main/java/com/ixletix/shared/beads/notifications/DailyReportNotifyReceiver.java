/*
 * Handles the daily report alarm. If the daily report setting is on, it asks BeadsNotifyManager to
 * post the report and then arms the same alarm again one day from now.
 */
package com.ixletix.shared.beads.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.utilities.Logger;

import java.util.Calendar;

public class DailyReportNotifyReceiver extends BroadcastReceiver {

    private long totalSteps = 0;
    private long totalDistance = 0;
    private long totalCalories = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.e("onReceive Daily Report Notify Receiver =============  " + DIPreference.getInstance().isNotifyDailyReopry());

        // With the setting off it returns before re-arming, so the daily alarm stops until
        // setupDailyReportNotifyAlarm runs again.
        if (!DIPreference.getInstance().isNotifyGoalAchieve()) return;
        BeadsNotifyManager.notifyDailyReportAlertTime();

        AlarmManager alarmManager = (AlarmManager) DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(DIApplication.getAppContext(), BeadsNotifyManager.DAILY_REPORT_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The next trigger is the current time plus 24 hours, not the stored HH:mm, and it
            // reuses the received intent under request code 101. Below KitKat no next alarm is
            // set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

}
