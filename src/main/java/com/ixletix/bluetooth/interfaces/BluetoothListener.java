/*
 * Extends BaseListener with one callback that delivers raw bytes read from a device.
 */
package com.ixletix.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener extends BaseListener  {

    void onReadData(BluetoothDevice device, byte[] data);
}
