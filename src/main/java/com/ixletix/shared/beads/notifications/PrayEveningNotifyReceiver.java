/*
 * Handles the evening prayer alarm. When prayer reminders are enabled, it posts the evening
 * notification and re-arms the same broadcast as an exact wake-up alarm one day from now, so each
 * firing schedules the next.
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

public class PrayEveningNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("onReceive Pray Evening Notify Receiver ============= getAction: " + intent.getAction());
        DIPreference preference = DIPreference.getInstance();
        // Returning here also skips the re-arm below, so disabling reminders ends this alarm
        // chain.
        if (!preference.isNotifyPrayReminder()) return;

        BeadsNotifyManager.notifyEveningAlertTime();

        Calendar calendar = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) DIApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 103 with the incoming intent and FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent for this alarm. On versions below KitKat, neither branch runs, so no new
        // alarm is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DIApplication.getAppContext(), 103, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
