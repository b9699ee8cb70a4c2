/*
 * Forwards the adapter broadcasts registered by Bluetooth.registerReceiver to one listener:
 * adapter state, discovery start/finish, classic discovery hits (no scan record) and scan mode.
 */
package com.ixletix.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixletix.bluetooth.interfaces.BaseListener;

/**
 * Built by Bluetooth.registerReceiver around the one listener picked there; the BluetoothLE
 * controller uses the first listener added.
 */
public class BlueToothReceiver extends BroadcastReceiver {
    private final BaseListener listener;

    public BlueToothReceiver(BaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // BluetoothAdapter.ERROR stands in for a missing extra, both previous and new.
            listener.onActionStateChanged(
                    intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR),
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The action string itself is passed, so the listener tells start from finish by
            // comparing it with the two constants.
            listener.onActionDiscoveryStateChanged(action);
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Short.MIN_VALUE when the broadcast carries no RSSI.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            if (device != null) {
                // Classic discovery broadcasts carry no scan record, so null is passed, and false
                // since these hits are never a pairing match.
                listener.onActionDeviceFound(device, rssi, null, false);
            }
        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
            listener.onActionScanModeChanged(
                    intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.ERROR),
                    intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR));
        }
    }
}
