/*
 * Handles the morning prayer alarm. With prayer reminders on, it posts the morning notification
 * and re-arms this broadcast as an exact wake-up alarm 24 hours after the current time.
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

public class PrayMorningNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("onReceive Pray Morning Notify Receiver ============= ");
        DIPreference preference = DIPreference.getInstance();
        // A disabled preference returns before the re-arm, so no further morning alarm is set from
        // here.
        if (!preference.isNotifyPrayReminder()) return;

        BeadsNotifyManager.notifyMorningAlertTime();

        AlarmManager alarmManager = (AlarmManager) DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // The morning request code with FLAG_CANCEL_CURRENT supersedes any pending intent already made
        // for this alarm. Devices below KitKat get no new alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DIApplication.getAppContext(), BeadsNotifyManager.PRAY_MORNING_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
