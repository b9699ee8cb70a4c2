/*
 * Relays phone call state changes to the bead device over BLE. Each broadcast reads the current
 * call state from TelephonyManager and sends the matching PhoneCallCommand, and a ringing call
 * also sends an app-wide incoming-call broadcast.
 */
package com.ixletix.shared.beads.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixletix.DIApplication;
import com.ixletix.shared.beads.PhoneCallCommand;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.utilities.Logger;

public class PhoneCallReceiver extends BroadcastReceiver {

    boolean answer = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Rebuilds the shared BLEManager with this context if it was released, so the phoneCall
        // commands below have a manager to go through.
        if (BLEManager.shared().isReleased()) {
            BLEManager.shared().build(context);
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Logger.w("PhoneCallReceiver : telephony getCallState:" + telephony.getCallState() + ",BLE connect:  " + BLEManager.shared().isConnected());
        // The state is queried from TelephonyManager for each comparison rather than read from the
        // intent extras. Any state other than the three handled sends nothing.
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            Logger.w("PhoneCallReceiver : CALL_STATE_RINGING");
            BLEManager.shared().phoneCall(PhoneCallCommand.PHONE_INCOMING, null);
            DIApplication.getInstance().sendBroadcast(new Intent("com.clicktoprayerosarycall.incoming"));
        } else if (telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            //telephony.CALL_STATE_OFFHOOK 表示接聽了。
            Logger.w("PhoneCallReceiver : CALL_STATE_OFFHOOK 表示接聽了");
            answer = true;
            BLEManager.shared().phoneCall(PhoneCallCommand.PHONE_CONNECTED, null);
        } else if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            //通知手錶來電掛斷
            Logger.w("PhoneCallReceiver : CALL_STATE_IDLE 通知手錶來電掛斷");
            // Idle follows both an unanswered ring and an ended call, so the device gets
            // PHONE_DISCONNECTED in either case.
            BLEManager.shared().phoneCall(PhoneCallCommand.PHONE_DISCONNECTED, null);
            answer = false;
        }
    }
}
