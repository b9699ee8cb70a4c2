/*
 * Broadcast receiver that only logs the action of each intent it receives and does nothing else.
 */
package com.ixletix.shared.beads.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixletix.shared.utilities.Logger;

public class AlarmCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("onReceive AlarmCheckReceiver ============= " + intent.getAction());
    }
}
