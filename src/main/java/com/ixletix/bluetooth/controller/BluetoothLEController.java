/*
 * Bluetooth LE central for the bead: scans (all, by MAC, by the advertised FSN), connects over
 * GATT, discovers the service, turns on notifications and writes 20-byte frames on the normal or
 * the sync characteristic. GATT writes (characteristic and descriptor) go through one queue, the
 * next starting when the previous one's callback arrives. State codes are those of State: 2 while
 * connecting, 3 once linked, 6 when the read characteristic's notifications are on, 4 on loss.
 * Callbacks of a link that was closed or replaced are ignored.
 */
package com.ixletix.bluetooth.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.SparseArray;

import com.ixletix.bluetooth.base.Bluetooth;
import com.ixletix.bluetooth.base.ScanRecordUtil;
import com.ixletix.bluetooth.base.State;
import com.ixletix.bluetooth.interfaces.BaseListener;
import com.ixletix.bluetooth.interfaces.BluetoothLEListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A single process-wide instance built on Bluetooth, whose fields mContext, mBluetoothAdapter,
 * listeners, mReceiver and mBluetoothListener it fills. Calls must come in order: shared(), then
 * build(context) before any scan or connect (the adapter is null until then), then the UUID
 * setters. getCharacteristic finds nothing until serviceUuid and the characteristic UUID are set,
 * so writes and notification switches return false until then.
 */
public class BluetoothLEController extends Bluetooth {
    /**
     * Created lazily by shared() while holding the class lock.
     */
    private static BluetoothLEController instance;

    private UUID serviceUuid;
    private UUID readCharacteristic;
    private UUID writeCharacteristic;
    private UUID syncReadCharacteristic;
    private UUID syncWriteCharacteristic;
    /**
     * The descriptor enableNotification looks up on the characteristic. If the characteristic has
     * no descriptor with this UUID, nothing is queued and false is returned.
     */
    private UUID configUuid;
    private String lastPairDeviceMac;

    /**
     * Not cleared by closeGatt. getConnectedDevice exposes it only in state 6.
     */
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    /**
     * Each connect makes a new one. Every GattCallback method compares itself with this field and
     * returns early on a mismatch, so late callbacks from a link that closeGatt dropped or connect
     * replaced do nothing.
     */
    private GattCallback gattCallback;
    private int connectionState = State.STATE_NONE;

    /**
     * Set only by startScanByMac, already upper-cased. While set, onScanResult reports that single
     * address.
     */
    private String scanMac;
    private String scanSN;
    /**
     * Lets cancelScan call stopScan only after a scan really started.
     */
    private boolean isScanning;

    /**
     * Pending GATT writes: {characteristic or descriptor, value}.
     */
    private final LinkedList<Object[]> operations = new LinkedList<>();
    /**
     * True from handing a write to the stack until its callback calls nextOperation. enqueue
     * starts a write directly only while this is false, so at most one GATT write is outstanding.
     * It is guarded by this, together with operations.
     */
    private boolean isWriting;

    public static synchronized BluetoothLEController shared() {
        if (instance == null) {
            instance = new BluetoothLEController();
        }
        return instance;
    }

    private BluetoothLEController() {
        // Keyed by listener interface class, each value a set created by getOrCreateListeners.
        listeners = new HashMap<>();
    }

    public BluetoothLEController build(Context context) {
        // Keeps the application context so the singleton holds no activity.
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is unavailable.
        mBluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        return this;
    }

    //region Listeners
    @Override
    public synchronized <T extends BaseListener> void addListener(Class<T> key, T listener) {
        ((Collection<T>) getOrCreateListeners(key)).add(listener);
        // The first listener also hears the adapter broadcasts.
        if (mReceiver == null) {
            // The first listener added, of whatever key, becomes the one that hears adapter
            // broadcasts. release sets mReceiver back to null, so the next addListener registers
            // again.
            mBluetoothListener = listener;
            registerReceiver();
        }
    }

    @Override
    public synchronized <T extends BaseListener> Collection<T> getListeners(Class<T> key) {
        // Returns a snapshot copy, so a listener that adds or removes listeners while it is being
        // called does not disturb the loops over leListeners().
        return Collections.unmodifiableCollection(new ArrayList<>((Collection<T>) getOrCreateListeners(key)));
    }

    @Override
    public synchronized <T extends BaseListener> void removeListener(Class<T> key, T listener) {
        getOrCreateListeners(key).remove(listener);
    }

    private Collection<? extends BaseListener> getOrCreateListeners(Class<? extends BaseListener> key) {
        Collection<? extends BaseListener> list = listeners.get(key);
        if (list == null) {
            // a listener added again (the manager is built more than once) is kept once
            list = new LinkedHashSet<BluetoothLEListener>();
            listeners.put(key, list);
        }
        return list;
    }

    private Collection<BluetoothLEListener> leListeners() {
        return getListeners(BluetoothLEListener.class);
    }
    //endregion

    //region Settings
    public void setServiceUuid(String uuid) {
        serviceUuid = UUID.fromString(uuid);
    }

    public void setReadCharacteristic(String uuid) {
        readCharacteristic = UUID.fromString(uuid);
    }

    public void setWriteCharacteristic(String uuid) {
        writeCharacteristic = UUID.fromString(uuid);
    }

    public void setSyncReadCharacteristic(String uuid) {
        syncReadCharacteristic = UUID.fromString(uuid);
    }

    public void setSyncWriteCharacteristic(String uuid) {
        syncWriteCharacteristic = UUID.fromString(uuid);
    }

    public void setConfigUuid(String uuid) {
        configUuid = UUID.fromString(uuid);
    }

    /**
     * Used by connect when it is given no address.
     */
    public void setLastPairDeviceMac(String mac) {
        lastPairDeviceMac = mac;
    }
    //endregion

    //region Scan
    @Override
    public boolean startScan() {
        return scan(null, null);
    }

    /**
     * Reports only the device with this address, with the last onActionDeviceFound argument true
     * (connect to it), and stops scanning when found.
     */
    public boolean startScanByMac(String mac) {
        // The address is upper-cased before checking, since checkBluetoothAddress accepts only
        // upper-case hex. For example, "aa:bb:cc:dd:ee:ff" is checked and filtered as
        // "AA:BB:CC:DD:EE:FF".
        return mac != null && BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase()) && scan(mac.toUpperCase(), null);
    }

    /**
     * Reports only devices whose advertised FSN (getDisplayFSN) equals sn, ignoring case.
     */
    public boolean startScanBySN(String sn) {
        // There is no hardware filter for the SN. onScanResult parses each record and compares it.
        return sn != null && scan(null, sn);
    }

    private boolean scan(String mac, String sn) {
        // Bails out when the adapter is off or there is no LE scanner.
        if (!isEnabled() || mBluetoothAdapter.getBluetoothLeScanner() == null) {
            return false;
        }
        // Stops any running scan first, so the new mac and sn filters replace the old ones and
        // scanCallback is never registered twice.
        cancelScan();
        scanMac = mac;
        scanSN = sn;
        // An empty filter list reports every advertiser.
        List<ScanFilter> filters = new ArrayList<>();
        if (mac != null) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(mac).build());
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            mBluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
        } catch (SecurityException e) {
            // The scan did not start, so isScanning stays false.
            return false;
        }
        isScanning = true;
        return true;
    }

    @Override
    public boolean cancelScan() {
        if (!isScanning) {
            return false;
        }
        // Cleared before stopping, so a stop that throws still leaves the controller marked as not
        // scanning.
        isScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return false;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            return false;
        }
        return true;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            boolean isPairing = false;
            if (scanMac != null) {
                // The address is checked again here even though the hardware filter already holds
                // it.
                if (!scanMac.equalsIgnoreCase(device.getAddress())) {
                    return;
                }
                // Stops on the first match, so the device is reported once, with isPairing true.
                cancelScan();
                isPairing = true;
            } else if (scanSN != null && !scanSN.equalsIgnoreCase(getFSN(scanRecord))) {
                return;
            }
            for (BluetoothLEListener listener : leListeners()) {
                listener.onActionDeviceFound(device, (short) result.getRssi(), scanRecord, isPairing);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results pass through the same mac and sn filtering as single ones.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The scan has ended, so a later cancelScan skips stopScan.
            isScanning = false;
        }
    };

    /**
     * The FSN of a scan record: first manufacturer data, type byte [3] == 2.
     */
    private static String getFSN(byte[] scanRecord) {
        // SparseArray keeps keys in ascending order, so valueAt(0) is the entry with the lowest
        // company id, not necessarily the first one in the record.
        SparseArray<byte[]> data = ScanRecordUtil.parseFromBytes(scanRecord).getManufacturerSpecificData();
        if (data.size() == 0) {
            return "";
        }
        byte[] manufacturerData = data.valueAt(0);
        // Byte 3 must be 2, and the length must exceed 4 so that byte 4 exists. For example, {a,
        // b, c, 2, 'A', 'B', 0} yields "AB".
        return manufacturerData.length > 4 && manufacturerData[3] == 2 ? getDisplayFSN(manufacturerData) : "";
    }

    /**
     * The FSN as printed for the user: the ASCII text from byte 4 of the manufacturer data, up to
     * the first zero byte.
     */
    public static String getDisplayFSN(byte[] manufacturerData) {
        StringBuilder fsn = new StringBuilder();
        for (int i = 4; i < manufacturerData.length && manufacturerData[i] != 0; i++) {
            // The & 0xFF maps each byte to a char from 0 to 255, one char per byte. Leading and
            // trailing spaces are trimmed afterwards.
            fsn.append((char) (manufacturerData[i] & 0xFF));
        }
        return fsn.toString().trim();
    }
    //endregion

    //region Connection
    @Override
    public void connect(String address) {
        if (address == null) {
            address = lastPairDeviceMac;
        }
        if (!isEnabled() || address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            return;
        }
        // Stops scanning and tears down any previous link, so only one GATT link and one live
        // callback exist.
        cancelScan();
        closeGatt();
        mDevice = mBluetoothAdapter.getRemoteDevice(address.toUpperCase());
        gattCallback = new GattCallback();
        // Listeners see state 2 before connectGatt, so it comes before any 3 from the callback.
        setState(State.STATE_CONNECTING);
        mGatt = mDevice.connectGatt(mContext, false, gattCallback);
        // connectGatt gave no link, so the state goes straight back to 4 and the unused callback
        // is dropped.
        if (mGatt == null) {
            gattCallback = null;
            setState(State.STATE_DISCONNECTED);
        }
    }

    /**
     * The link reports state 4 through the disconnection callback.
     */
    @Override
    public void disconnect() {
        if (mGatt != null) {
            // Only asks to disconnect. The callback's STATE_DISCONNECTED branch then closes the
            // link and reports 4. Without a link, nothing happens.
            mGatt.disconnect();
        }
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Null in states 2 and 3, until the read characteristic's notification write succeeds.
        // bond and unBond do nothing until then.
        return connectionState == State.STATE_GOT_CHARACTERISTICS ? mDevice : null;
    }

    /**
     * Turns notifications of the normal read characteristic on or off.
     */
    public void switchNormalMode(boolean isSwitch) {
        enableNotification(readCharacteristic, isSwitch);
    }

    /**
     * Turns notifications of the sync read characteristic on or off.
     */
    public void switchSynchronizationMode(boolean isSwitch) {
        enableNotification(syncReadCharacteristic, isSwitch);
    }

    @Override
    public void release() {
        cancelScan();
        closeGatt();
        // Set directly, with no onBluetoothServiceStateChanged sent to listeners.
        connectionState = State.STATE_NONE;
        super.release();
        // Clearing these lets the next addListener pick a broadcast listener and register again.
        mReceiver = null;
        mBluetoothListener = null;
    }

    private void closeGatt() {
        BluetoothGatt gatt = mGatt;
        // Dropping the callback first makes the closing link's own callbacks ignored.
        gattCallback = null;
        mGatt = null;
        // Cleared under the same lock as enqueue and nextOperation, so no queued write is started
        // on the link being closed.
        synchronized (this) {
            operations.clear();
            isWriting = false;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void setState(int state) {
        // The field is updated before listeners are told, so getConnectionState inside a callback
        // already returns the new code.
        connectionState = state;
        for (BluetoothLEListener listener : leListeners()) {
            listener.onBluetoothServiceStateChanged(state);
        }
    }
    //endregion

    //region Bond
    @Override
    public void bond() {
        BluetoothDevice device = getConnectedDevice();
        // createBond returning true means bonding was started; onBond reports that start, not its
        // completion.
        if (device != null && device.createBond()) {
            for (BluetoothLEListener listener : leListeners()) {
                listener.onBond();
            }
        }
    }

    /**
     * removeBond is not public API, so it is reached by reflection.
     */
    @Override
    public void unBond() {
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            return;
        }
        try {
            // Calls the method by reflection; onUnBond is sent only when it returns true.
            if ((Boolean) device.getClass().getMethod("removeBond").invoke(device)) {
                for (BluetoothLEListener listener : leListeners()) {
                    listener.onUnBond();
                }
            }
        } catch (Exception e) {
        }
    }
    //endregion

    //region Write
    @Override
    public boolean write(byte[] bytes) {
        // True means queued, not delivered. onWriteData reports a success.
        return writeCharacteristic(writeCharacteristic, bytes);
    }

    public boolean writeSync(byte[] bytes) {
        return writeCharacteristic(syncWriteCharacteristic, bytes);
    }

    private boolean writeCharacteristic(UUID uuid, byte[] bytes) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        return characteristic != null && enqueue(characteristic, bytes);
    }

    private boolean enableNotification(UUID uuid, boolean enable) {
        BluetoothGatt gatt = mGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        // gatt is non-null whenever characteristic is, because getCharacteristic returns null
        // without a link. setCharacteristicNotification only subscribes locally; the descriptor
        // write tells the peripheral.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(configUuid);
        return descriptor != null && enqueue(descriptor, enable
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGatt gatt = mGatt;
        // Null when there is no link, no UUID, or the service is not found.
        BluetoothGattService service = gatt != null && uuid != null ? gatt.getService(serviceUuid) : null;
        return service != null ? service.getCharacteristic(uuid) : null;
    }

    private synchronized boolean enqueue(Object target, byte[] value) {
        if (mGatt == null) {
            return false;
        }
        // FIFO order; the value array is stored as given and applied only when its turn comes.
        operations.add(new Object[]{target, value});
        if (!isWriting) {
            nextOperation();
        }
        return true;
    }

    /**
     * Starts the next queued write; one the stack refuses is skipped.
     */
    private synchronized void nextOperation() {
        Object[] operation = operations.poll();
        BluetoothGatt gatt = mGatt;
        // False when the queue is empty or the link is gone. That lets the next enqueue start its
        // write immediately.
        isWriting = operation != null && gatt != null;
        if (!isWriting) {
            return;
        }
        boolean started;
        if (operation[0] instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation[0];
            descriptor.setValue((byte[]) operation[1]);
            started = gatt.writeDescriptor(descriptor);
        } else {
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) operation[0];
            characteristic.setValue((byte[]) operation[1]);
            started = gatt.writeCharacteristic(characteristic);
        }
        // A refused write gets no callback, so the next one is tried at once. For example, with
        // queue [A, B] and A refused, B starts within the same call.
        if (!started) {
            nextOperation();
        }
    }
    //endregion

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores callbacks from a link that was closed or replaced.
            if (this != gattCallback) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mGatt = gatt;
                setState(State.STATE_CONNECTED);
                // If discovery cannot start, the link is dropped and ends in state 4 through the
                // disconnected branch.
                if (!gatt.discoverServices()) {
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The link is closed before state 4 is announced. A listener that reconnects
                // inside setState then gets a new link that this closeGatt cannot tear down.
                closeGatt();
                setState(State.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (this != gattCallback) {
                return;
            }
            // Service lists go to listeners even when discovery reported a failure status.
            BluetoothGattService service = gatt.getService(serviceUuid);
            for (BluetoothLEListener listener : leListeners()) {
                listener.onDiscoveringServices(gatt.getServices());
                if (service != null) {
                    listener.onDiscoveringCharacteristics(service.getCharacteristics());
                }
            }
            // Drops the link when discovery failed or the read characteristic's notification write
            // could not be queued.
            if (status != BluetoothGatt.GATT_SUCCESS || !enableNotification(readCharacteristic, true)) {
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (this != gattCallback) {
                return;
            }
            // Only a read-characteristic descriptor write in state 3 moves to 6. Later
            // switchNormalMode toggles happen in state 6 and skip this. A failed write here
            // disconnects without calling nextOperation; closeGatt then clears the queue.
            if (connectionState == State.STATE_CONNECTED
                    && descriptor.getCharacteristic().getUuid().equals(readCharacteristic)) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                setState(State.STATE_GOT_CHARACTERISTICS);
                for (BluetoothLEListener listener : leListeners()) {
                    listener.onEnableNotificationCharacteristics();
                }
            }
            // Frees the queue so the next pending write starts.
            nextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (this != gattCallback) {
                return;
            }
            // On failure listeners hear nothing, but the queue still moves on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothLEListener listener : leListeners()) {
                    listener.onWriteData(characteristic);
                }
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Newer Android passes the value separately. It is stored in the characteristic so
            // listeners can read it with getValue through the older overload.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (this != gattCallback) {
                return;
            }
            for (BluetoothLEListener listener : leListeners()) {
                listener.onDataChanged(characteristic);
            }
        }
    }
}
