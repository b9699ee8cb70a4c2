/*
 * Broadcast receiver that, on any intent, logs its action and re-arms all three daily reminder
 * alarms.
 */
package com.ixletix.shared.beads.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixletix.shared.utilities.Logger;

public class AlarmInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("onReceive AlarmInitReceiver ============= " + intent.getAction());
        // Each setup call replaces that reminder's existing alarm, so a repeated broadcast does
        // not stack alarms.
        BeadsNotifyManager.shared().setupDailyReportNotifyAlarm();
        BeadsNotifyManager.shared().setupPrayMorningNotifyAlarm();
        BeadsNotifyManager.shared().setupPrayEveningNotifyAlarm();
    }
}
