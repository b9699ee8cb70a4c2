/*
 * Callbacks shared by every Bluetooth listener: adapter state, discovery and scan-mode changes,
 * found devices with their signal strength and scan record, scan timeouts, and bond changes.
 */
package com.ixletix.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BaseListener {
    void onActionStateChanged(int previousState, int newState);

    void onActionDiscoveryStateChanged(String discoveryState);

    void onActionScanModeChanged(int preScanMode, int newScanMode);

    void onBluetoothServiceStateChanged(int state);

    void onActionDeviceFound(BluetoothDevice device, short rssi, byte[] scanRecord, boolean isRemoveDuplication);

    void onScanDeviceFoundTimeout(String mac);

    void onBond();

    void onUnBond();
}
