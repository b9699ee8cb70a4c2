/*
 * Abstract base for a Bluetooth helper built around a BluetoothAdapter and a Context, which
 * subclasses place in the protected fields. It supplies the adapter checks and state queries
 * itself. Connecting, scanning, bonding and writing are default no-ops or false results for
 * subclasses to override. registerReceiver() works only after both mBluetoothListener and mContext
 * are set, and release() undoes it.
 */
package com.ixletix.bluetooth.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.ixletix.bluetooth.interfaces.BaseListener;
import com.ixletix.bluetooth.receiver.BlueToothReceiver;

import jalrivan.com.core.interfaces.MultipleListenerHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class Bluetooth implements MultipleListenerHandler<BaseListener> {
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Maps a listener type to the collection of listeners registered under that type.
     */
    protected HashMap<Class<? extends BaseListener>, Collection<? extends BaseListener>> listeners;
    protected BlueToothReceiver mReceiver;
    protected BaseListener mBluetoothListener;
    protected Context mContext;

    // register state receiver
    protected void registerReceiver() {
        // If either field is still null, nothing is registered and mReceiver keeps its previous
        // value.
        if (mBluetoothListener != null && mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            mReceiver = new BlueToothReceiver(mBluetoothListener);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    // return true if device has available bluetooth
    public boolean isAvailable() {
        // Availability means only that the adapter field is non-null; after release() nulls it,
        // every check below reports unavailable.
        return mBluetoothAdapter != null;
    }

    // return true if available and enabled
    public boolean isEnabled() {
        if (isAvailable()) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    // open bluetooth, async
    public boolean openBluetooth() {
        if (!isAvailable()) return false;
        // enable() returns at once; the actual switch-on arrives later as an ACTION_STATE_CHANGED
        // broadcast to the receiver.
        return mBluetoothAdapter.enable();
    }

    // close bluetooth
    public void closeBluetooth() {
        // isEnabled() is false whenever the adapter is missing, so this returns early only when
        // unavailable; an available but already-off adapter still gets disable().
        if (!isAvailable() && !isEnabled()) return;
        mBluetoothAdapter.disable();
    }

    // make bluetooth discoverable for given time duration
    public boolean setDiscoverable(int duration) {
        return false;
    }

    // set bluetooth as a server
    public void startAsServer() {

    }

    // connect to a device by address
    public void connect(String address) {
    }

    public void reConnect(String address){
    }

    // disconnect a client or stop a advertiser
    public void disconnect() {
    }

    // bluetooth adapter state
    public int getBluetoothState() {
        // A missing adapter is reported as STATE_OFF rather than raising an error.
        if (!isAvailable()) return BluetoothAdapter.STATE_OFF;
        return mBluetoothAdapter.getState();
    }

    // check current connection state
    public int getConnectionState() {
        // Subclasses that track a connection override this; the base always answers STATE_UNKNOWN.
        return State.STATE_UNKNOWN;
    }

    // get a connected device interface
    public BluetoothDevice getConnectedDevice() {
        return null;
    }

    // return a set of bonded devices
    public Set<BluetoothDevice> getBondedDevices() {
        // Unlike the state queries, this throws instead of returning an empty set, so callers
        // should check isEnabled() first.
        if (!isAvailable() || !isEnabled()) throw new RuntimeException("Bluetooth is not avaliable!");
        return mBluetoothAdapter.getBondedDevices();
    }

    // get a device by mac, you can then make bond by calling device.createBond()
    public BluetoothDevice findDeviceByMac(String mac) {
        if (!isAvailable() || !isEnabled()) throw new RuntimeException("Bluetooth is not avaliable!");
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC string, in addition
        // to the availability exception above.
        return mBluetoothAdapter.getRemoteDevice(mac);
    }

    // start scan nearby devices
    public boolean startScan() {
        // false here means no scan was started; the scan and cancel methods all share this
        // default.
        return false;
    }

    // start scan nearby devices via service.
    public boolean startScanByService(List<UUID> serviceUuids) {
        return false;
    }

    // cancel scan
    public boolean cancelScan() {
        return false;
    }

    // pair to a device
    public void bond() {
    }

    // unpair a device
    public void unBond() {
    }

    // release resource and unregister the state receiver
    public void release() {
        mBluetoothAdapter = null;
        // mContext is non-null whenever mReceiver is set, because registerReceiver() only creates
        // the receiver after checking the context.
        if (mReceiver != null) { mContext.unregisterReceiver(mReceiver); mReceiver = null; }
    }

    // write data to a device
    public boolean write(byte[] bytes){
        // Both write overloads report failure by default, and no bytes are sent until a subclass
        // overrides them.
        return false;
    }

    // send data to address
    public boolean write(byte[] bytes, String address){
        return false;
    }
}
