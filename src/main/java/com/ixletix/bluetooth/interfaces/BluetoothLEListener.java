/*
 * Adds GATT callbacks for reads, writes, changed values and discovered services and
 * characteristics to BaseListener. One implementation therefore receives both adapter-level events
 * and per-characteristic data events.
 */
package com.ixletix.bluetooth.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BluetoothLEListener extends BaseListener {
    void onWriteData(BluetoothGattCharacteristic characteristic);

    void onReadData(BluetoothGattCharacteristic characteristic);

    void onDataChanged(BluetoothGattCharacteristic characteristic);

    void onDiscoveringServices(List<BluetoothGattService> services);

    void onDiscoveringCharacteristics(List<BluetoothGattCharacteristic> characteristics);

    void onEnableNotificationCharacteristics();

}
