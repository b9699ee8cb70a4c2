/*
 * Manages one bead device over BLE on top of a shared controller: scanning, connecting, bonding,
 * automatic reconnection and sending device commands. It also turns controller callbacks into
 * app-wide broadcast intents. The many setting and fetch methods build commands and pass them to
 * addCommand, executeCommand or executeCommandImmediately. The first two go through a queue that
 * polling drains at most one command per 800 ms window onto a single-thread executor, and the
 * third runs a command at once. Incoming notifications and write confirmations reach bleListener,
 * which routes gesture, shake and bulk-log packets and forwards every packet to CommandController.
 * build must run before any connection or command call, and a disconnection clears the queue and
 * schedules a reconnect cycle.
 */
package com.ixletix.shared.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.bluetooth.BlueConfig;
import com.ixletix.bluetooth.base.ScanRecordUtil;
import com.ixletix.bluetooth.controller.BluetoothLEController;
import com.ixletix.bluetooth.interfaces.BluetoothLEListener;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BaseCommand;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.beads.BindUnBindCommand;
import com.ixletix.shared.beads.GetCommand;
import com.ixletix.shared.beads.LogCommand;
import com.ixletix.shared.beads.NotificationCommand;
import com.ixletix.shared.beads.PhoneCallCommand;
import com.ixletix.shared.beads.SettingCommand;
import com.ixletix.shared.beads.SyncCommand;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.DfuCommand;
import jalrivan.com.core.command.log.LogBulkKit;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.enumeration.DeviceState;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.LogResponse;
import jalrivan.com.core.util.DIConverter;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two lazily created instances exist, shared() and getReceiverInstance(). They keep separate
 * flags, queues, MAC, executor and handler, so state set on one is not seen by the other, although
 * connect, forceStopSync, startScanAndAutoConnect and several callbacks reach back to shared()
 * explicitly.
 */
public class BLEManager {

    private static final int RETRY_TIMES_LIMIT = 12;
    /**
     * Milliseconds between startRetry and reconnectTimer running; the timer adds its own 500 ms
     * before reconnecting, so a new attempt starts about 2.5 s after a disconnection is handled.
     */
    private static final int RETRY_DELAY = 2000;
    private static final String TAG = "jalrivan.rosa";

    public static final boolean ENABLE_CLEAR_BODHI_DATA = true;
    /**
     * Starts equal to ENABLE_CLEAR_BODHI_DATA but, unlike that constant, can be reassigned at run
     * time.
     */
    public static boolean Config_Clear_Data = ENABLE_CLEAR_BODHI_DATA;
    /**
     * Keys of the extras on the device-found broadcast built in onActionDeviceFound: the device
     * parcelable, its RSSI stored as a float, the manufacturer key as text and the manufacturer
     * bytes as uppercase hex.
     */
    public final static String DEVICE_FOUND_EXTRA = "DEVICE_FOUND_EXTRA";
    public final static String DEVICE_FOUND_RSSI = "DEVICE_FOUND_RSSI";
    public final static String DEVICE_FOUND_MANUFACTURER_ID = "DEVICE_FOUND_MANUFACTURER_ID";
    public final static String DEVICE_FOUND_MANUFACTURER_DATA = "DEVICE_FOUND_MANUFACTURER_DATA";

    /**
     * FSN and PID are strings that stay empty unless the advertised type byte selects one of them;
     * PV is put as an int.
     */
    public static final String DEVICE_FOUND_FSN = "DEVICE_FOUND_FSN";
    public static final String DEVICE_FOUND_PID = "DEVICE_FOUND_PID";
    public static final String DEVICE_FOUND_PV = "DEVICE_FOUND_PV";

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLEController bleController;

    /**
     * While true, fetchTimeInfo queues instead of executing and fetchSNNumber does nothing; the
     * disconnection branch of onBluetoothServiceStateChanged resets it to false.
     */
    private boolean isSynchronization = false;
    private boolean syncHealthyBodhi = false;

    private boolean isPairing = false;
    private boolean isUpgrading = false;

    private boolean isFWUpgradRebooting = false;

    /**
     * Set by setLogMode and cleared by onWriteData when a written packet matches the LogEnd
     * command id and key.
     */
    private boolean isLogMode;
    /**
     * MAC that connect and connectByPairing use. build loads it from preferences when a bead is
     * paired, setCurrentDevice replaces it and release sets it to null.
     */
    private String currentMac;
    /**
     * Names of devices connected over A2DP when the profile proxy connects. Entries are appended
     * and never removed, so every initBluetooth call, including those from reconnectTimer, can add
     * the same names again.
     */
    private List<String> speakerList;

    private int retryTimes = 0;
    /**
     * Last state handled by onBluetoothServiceStateChanged. The initial -1 matches none of the
     * handled states, so the first disconnection is never mistaken for a repeat.
     */
    private int onBluetoothServiceStateChangedOldState = -1;

    /**
     * Created in build with new Handler(), which binds to the calling thread's Looper, so
     * reconnect timers and deferred polling calls run on that thread.
     */
    private Handler handler;

    /* 上次執行 Command 的時間 */
    private long executeCommandTime = 0;

    private static BLEManager instance;
    private static BLEManager receiverInstance;

    private boolean isStartScan = false;

    /**
     * Set to true by setTimeCallbace when a time-setting command reports success.
     */
    private boolean isWriteSettingTime = false;

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public boolean isFWUpgradRebooting() {
        return isFWUpgradRebooting;
    }

    public void setFWUpgradRebooting(boolean FWUpgradRebooting) {
        isFWUpgradRebooting = FWUpgradRebooting;
    }

    public boolean isLogMode() {
        return isLogMode;
    }

    public void setLogMode(boolean logMode) {
        isLogMode = logMode;
    }

    public boolean isWriteSettingTime() {
        return isWriteSettingTime;
    }

    public void setWriteSettingTime(boolean writeSettingTime) {
        isWriteSettingTime = writeSettingTime;
    }

    /**
     * Creates the primary instance on first use under the class lock. It cannot connect or send
     * commands until build has been called on it.
     */
    public static BLEManager shared() {
        if (instance == null) {
            synchronized (BLEManager.class) {
                if (instance == null) {
                    instance = new BLEManager();
                }
            }
        }
        return instance;
    }

    /**
     * Second instance, created the same way but distinct from shared(). Its queue, executor and
     * handler exist only after build is called on it.
     */
    public static BLEManager getReceiverInstance() {
        if (receiverInstance == null) {
            synchronized (BLEManager.class) {
                if (receiverInstance == null) {
                    receiverInstance = new BLEManager();
                }
            }
        }
        return receiverInstance;
    }

    public boolean isStartScan() {
        return isStartScan;
    }

    public void setStartScan(boolean startScan) {
        isStartScan = startScan;
    }

    /**
     * Commands waiting for polling. Being a PriorityQueue, it hands them out in BaseCommand's
     * ordering rather than strictly in insertion order.
     */
    private Queue<BaseCommand> commandQueue = new PriorityQueue<>();
    /**
     * Starts true so that release before build does nothing; build clears it and release sets it
     * again.
     */
    private boolean isReleased = true;

    /**
     * 取得藍芽是否開啟
     *
     * @return
     */
    public boolean isBluetoothEnable() {
        // The adapter stays null until initBluetooth runs, and getDefaultAdapter also returns null
        // on hardware without Bluetooth; both cases report disabled.
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 設定目前連線的 MAC
     *
     * @param mac
     */
    public void setCurrentDevice(@Nullable String mac) {
        // A null MAC is ignored, so this method can never clear the current device; release does
        // that.
        if (mac == null) {
            return;
        }
        currentMac = mac;
        // Persisted so that a later build restores the same MAC through getPairedBeadMacAddress.
        DIPreference.getInstance().setPairedBeadMacAddress(mac);
    }

    /**
     * Prepares everything the other methods rely on: controller and adapter, speaker list,
     * restored MAC, command executor and handler. new Handler() needs a Looper, so call this on a
     * thread that has one, normally the main thread.
     */
    public BLEManager build(Context context) {
        this.context = context;

        initBluetooth();

        speakerList = new ArrayList<>();
        // The MAC is only restored when preferences say a bead is paired; otherwise currentMac
        // keeps whatever value it already had.
        if (DIPreference.getInstance().isBeadDevicePaired()) {
            currentMac = DIPreference.getInstance().getPairedBeadMacAddress();
        }

        isReleased = false;

        // A single worker thread means commands from polling and executeCommandImmediately run one
        // after another, never in parallel.
        commandExecutor = Executors.newSingleThreadExecutor();
        handler = new Handler();

        return this;
    }

    /**
     * Registers bleListener on the shared BluetoothLEController and tells it which service and
     * characteristic UUIDs to use for normal and sync traffic. reconnectTimer also calls it after
     * releaseBleController to rebuild the link from scratch.
     */
    public void initBluetooth() {
        // Initialize BLE controller
        bleController = BluetoothLEController.shared().build(context);
        bleController.addListener(BluetoothLEListener.class, bleListener);

        bleController.setServiceUuid("00000b10-0000-1000-8000-00805f9b34fb");
        bleController.setReadCharacteristic("00000b17-0000-1000-8000-00805f9b34fb");
        bleController.setWriteCharacteristic("00000b16-0000-1000-8000-00805f9b34fb");
        bleController.setSyncReadCharacteristic("00000b12-0000-1000-8000-00805f9b34fb");
        bleController.setSyncWriteCharacteristic("00000b11-0000-1000-8000-00805f9b34fb");
        bleController.setConfigUuid("00002902-0000-1000-8000-00805f9b34fb");

        // Hands the controller the last paired MAC stored in preferences.
        bleController.setLastPairDeviceMac(DIPreference.getInstance().getPairedBeadMacAddress());

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // Stops any classic discovery still running before the A2DP profile proxy is
            // requested.
            bluetoothAdapter.cancelDiscovery();

            // 使用藍芽 A2DP profile
            bluetoothAdapter.getProfileProxy(context, bluetoothProfileListener,
                    BluetoothProfile.A2DP);
        }
    }

    /**
     * A second call returns early. It removes the controller listener, releases the controller and
     * forgets the MAC, so connect returns without connecting until setCurrentDevice or build
     * provides a MAC again.
     */
    public void release() {
        if (isReleased) {
            return;
        }

        Logger.d("BLE release ");

        handler.removeCallbacks(reconnectTimer);
        releaseBleController();

        isReleased = true;
        currentMac = null;
    }

    /**
     * Shared by release and reconnectTimer. Any exception, including the one raised when no
     * controller was built yet, is only logged.
     */
    public void releaseBleController() {
        try {
            bleController.removeListener(BluetoothLEListener.class, bleListener);
            bleController.release();
        } catch (Exception e) {
            Logger.d("BLE releaseBleController Exception");
        }
    }

    public boolean isReleased() {
        return isReleased;
    }

    /**
     * 取得目前連接的手環是否在同步資料中
     *
     * @return
     */
    public boolean isSynchronization() {
        return isSynchronization;
    }

    /**
     * 設定目前同不同歩資料狀態
     *
     * @param synch
     */
    public void setSynchronization(boolean synch) {
        isSynchronization = synch;
    }

    public boolean isSyncHealthyBodhi() {
        return syncHealthyBodhi;
    }

    public void setSyncHealthyBodhi(boolean syncHealthyBodhi) {
        this.syncHealthyBodhi = syncHealthyBodhi;
    }

    public boolean isPairing() {
        return isPairing;
    }

    public void setPairing(boolean pairing) {
        isPairing = pairing;
    }

    /**
     * 開始掃描藍芽裝置
     *
     * @return
     */
    public boolean startScan() {
        // Mirrors the controller's scan result in isStartScan. A NullPointerException, as happens
        // before build creates the controller, yields false and leaves the flag untouched.
        boolean status;
        try {
            status = bleController.startScan();
            isStartScan = status;
            return status;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * 掃描指定 MAC 的裝置
     *
     * @param mac
     * @return
     */
    public boolean startScan(boolean flag, String mac) {
        // Scans only for the given MAC through startScanByMac, with the same flag handling and
        // null handling as startScan().
        boolean status;
        try {
            status = bleController.startScanByMac(mac);
            isStartScan = status;
            return status;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Scans by serial number through startScanBySN, with the same flag handling and null handling
     * as the other startScan overloads.
     */
    public boolean startScan(String sn) {
        boolean status;
        try {
            status = bleController.startScanBySN(sn);
            isStartScan = status;
            return status;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * 停止掃描藍芽裝置
     *
     * @return
     */
    public boolean stopScan() {
        // The flag is cleared first, so it reads false even when no controller exists and false is
        // returned.
        isStartScan = false;
        if (bleController != null) {
            return bleController.cancelScan();
        }
        return false;
    }

    /* 開始斷線後重新連線 */
    public void startRetry() {
        Logger.d("jalrivan.rosa", "BLE BLEControlActivity startRetry");

        // Removing before posting keeps at most one pending reconnectTimer, so repeated calls push
        // the attempt back instead of stacking attempts.
        handler.removeCallbacks(reconnectTimer);
        handler.postDelayed(reconnectTimer, RETRY_DELAY);
    }

    public void stopRetry() {
        // Cancels any pending reconnectTimer; onBluetoothServiceStateChanged calls this when state
        // 6 arrives.
        retryTimes = 0;
        handler.removeCallbacks(reconnectTimer);
    }

    /**
     * 連接至指定的 MAC 位址
     *
     * @throws RuntimeException
     */
    public void connect() throws RuntimeException {
        // Bluetooth availability is read from the shared() instance's adapter even when this
        // method runs on the receiver instance.
        Logger.w("BLE Cnnect to mac : " + this.currentMac + ",isBluetoothEnable: " + BLEManager.shared().isBluetoothEnable());

        // The guards run in order: Bluetooth off, no MAC, already connected (state 6), then
        // already connecting (state 2 or 3). Each returns silently, so a caller cannot tell a
        // skipped call from a started one.
        if (!BLEManager.shared().isBluetoothEnable()) {
            return;
        }
        if (currentMac == null || currentMac.isEmpty()) {
            return;
        }
        if (isConnected()) {
            return;
        }
        if (isConnecting()) {
            return;
        }

        // The connecting broadcast goes out before the controller begins, so receivers hear of the
        // attempt even if it fails at once.
        context.sendBroadcast(new Intent("com.ixletix.connecting"));
        bleController.connect(currentMac);
    }

    public void startScanAndAutoConnect() {
        // Always scans through shared(), using this instance's MAC, so calling it on the receiver
        // instance still scans on the primary one.
        BLEManager.shared().startScan(true, currentMac);
    }

    /**
     * Unlike connect, this throws when no MAC is set and does not check Bluetooth state or an
     * attempt already in progress, so it may start a second attempt while one is running.
     */
    public void connectByPairing() {
        if (currentMac == null) {
            throw new RuntimeException("尚未設定藍芽裝置");
        }
        if (isConnected()) {

            return;
        }

        context.sendBroadcast(new Intent("com.ixletix.connecting"));
        bleController.connect(currentMac);
    }

    /**
     * Clears CommandController's listeners before dropping the link. A NullPointerException, as
     * before build, is swallowed and nothing is reported.
     */
    public void disconnect() {
        try {
            CommandController.shared().clearListeners();
            bleController.disconnect();
        } catch (NullPointerException e) {

        }
    }

    /**
     * connect runs right after disconnect with all its guards. If the controller still reports
     * state 6 or a connecting state at that moment, connect returns without connecting.
     */
    public void reConnect() {
        try {
            disconnect();
            connect();

        } catch (NullPointerException e) {

        }
    }

    public boolean isConnected() {
        if (bleController == null) {
            return false;
        }
        // 6 is the only state treated as connected, both here and in
        // onBluetoothServiceStateChanged.
        return (bleController.getConnectionState() == 6);
    }

    public boolean isConnecting() {
        if (bleController == null) {
            return false;
        }

        int state = bleController.getConnectionState();
        // States 2 and 3 count as an attempt in progress; connect, executeCommand and
        // executeCommandImmediately use this to avoid sending a connection-lost broadcast.
        return (state == 2 || state == 3);
    }

    public int getConnectionState() {
        if (bleController == null) {
            // -1 means no controller has been built yet, which no controller state returned here
            // uses.
            return -1;
        }
        return bleController.getConnectionState();
    }

    public BluetoothDevice getConnectedDevice() {
        return bleController.getConnectedDevice();
    }

    public void switchNormalMode(boolean isSwitch) {
        bleController.switchNormalMode(isSwitch);
    }

    public void switchSynchronizationMode(boolean isSwitch) {
        if (bleController != null) {
            bleController.switchSynchronizationMode(isSwitch);
        }
    }

    /**
     * Writes raw bytes through the controller's normal write path and logs them as hex. It
     * bypasses the command queue and returns false without writing when not connected.
     */
    public boolean sendCommand(byte[] command) {
        if (!isConnected()) {
            return false;
        }

        if (bleController == null) {
            return false;
        }

        boolean status = bleController.write(command);

        Logger.d("BLE sendCommand: " + byteArrayToHex(command) + ", status: " + status);
        return status;
    }

    /**
     * Same as sendCommand, but uses the controller's writeSync path tied to the sync
     * characteristics set in initBluetooth.
     */
    public boolean sendSyncCommand(byte[] command) {
        if (!isConnected()) {
            return false;
        }

        if (bleController == null) {
            return false;
        }

        boolean status = bleController.writeSync(command);

        Logger.d("BLE sendSyncCommand: " + byteArrayToHex(command) + ", status: " + status);
        return status;
    }

    public void settingUserInfo(User user, boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        // The birthday string is parsed with the pattern yyyy-MM-dd. The (int) casts drop any
        // fractional part, so a height of 170.9 becomes 170.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingUserInfo)
                .setBirthdate(DateHelper.shared().getDateFromStr(user.getBirthday(), "yyyy-MM-dd"))
                .setGender(user.getGender())
                .setHeight((int) user.getHeight())
                .setWeight((int) user.getWeight());

        settingCommand.setListener(onFetchListener);

        // isImmediately picks executeCommand, which queues and polls at once when connected, over
        // addCommand, which polls only if the queue was empty.
        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * Asks the OS to bond only when a device is connected and isBonedeDevice does not find its
     * address among bonded devices.
     */
    public void Bond() {
        BluetoothDevice device = getConnectedDevice();

        Logger.d("jalrivan.rosa", "BLE BLEControlActivity device: " + device);
        if (device == null) {
            return;
        }

        if (!isBonedeDevice()) {
            bleController.bond();
        }
    }

    /**
     * Unbonds only when a device is connected and its address is already in the bonded set.
     */
    public void UnBond() {
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            return;
        }
        if (isBonedeDevice()) {
            bleController.unBond();
        }
    }

    /**
     * 送出進入 DFU 模式指令
     *
     * @return
     */
    public boolean sendDfuCommand() {
        // The DFU bytes go straight to sendCommand, so no listener, queue or 800 ms spacing
        // applies, and false means not connected or a failed write.
        return sendCommand(DfuCommand.getCommand());
    }

    /**
     * JALRIVAN LOW ENERGY 指令
     */

    /**
     * 綁定配對
     */
    public void sendBeadBondCommand(boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        // Builds a BindUnBindCommand with the Bind kit; the unbind method below differs only in
        // using UnBind.
        BindUnBindCommand bindCommand = BindUnBindCommand.build(CommandKit.Bind);

        bindCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(bindCommand);
        } else {
            addCommand(bindCommand);
        }
    }

    /**
     * 解除綁定
     *
     * @param isImmediately
     * @param onFetchListener
     */
    public void sendUnBonDcommand(boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        BindUnBindCommand unbindCommand = BindUnBindCommand.build(CommandKit.UnBind);

        unbindCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(unbindCommand);
        } else {
            addCommand(unbindCommand);
        }
    }

    public void fetchDeviceInfo(boolean isImmediately, OnFetchListener<DeviceInfoResponse> onFetchListener) {
        // When disconnected it returns before any command is built, so onFetchListener receives
        // nothing from this call.
        if (!isConnected()) {
            return;
        }

        GetCommand getDeviceInfo = GetCommand.build(CommandKit.GetDeviceInfo);

        getDeviceInfo.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(getDeviceInfo);
        } else {
            addCommand(getDeviceInfo);
        }
    }

    public void fetchTimeInfo(OnFetchListener onFetchListener) {
        if (!isConnected()) {
            return;
        }

        GetCommand getDeviceInfo = GetCommand.build(CommandKit.InfoTime);

        getDeviceInfo.setListener(onFetchListener);
        // During synchronization the request waits in the queue; otherwise executeCommand still
        // queues it but polls at once when connected.
        if (isSynchronization())
            addCommand(getDeviceInfo);
        else
            executeCommand(getDeviceInfo);
    }

    public void resetData(boolean isImmediately, OnFetchListener onFetchListener) {
        if (!isConnected()) {
            return;
        }

        SettingCommand settingCommand = SettingCommand.build(CommandKit.ResetData);

        settingCommand.setListener(onFetchListener);
        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 更新韌體時指令停止
     *
     * @param onFetchListener
     */
    public void fetchSNNumber(OnFetchListener onFetchListener) {
        // It returns during synchronization or an upgrade and when no bead is paired. That means
        // the isSynchronization branch below always ends in executeCommand.
        if (isSynchronization || isUpgrading)
            return;

        if(!DIPreference.getInstance().isBeadDevicePaired())
            return;

        GetCommand snNumberCommand = GetCommand.build(CommandKit.SNNumber);

        snNumberCommand.setListener(onFetchListener);
        if (isSynchronization()) {
            addCommand(snNumberCommand);
        } else {
            executeCommand(snNumberCommand);
        }
    }

    /**
     * 取得今日步數
     *
     * @param isImmediately
     * @param onFetchListener
     */
    public void fetchWalkToday(boolean isImmediately, @Nullable OnFetchListener onFetchListener) {
        // There is no connection check, unlike fetchDeviceInfo. When disconnected the command
        // stays queued and executeCommand may broadcast connection lost.
        GetCommand getTodayCommand = GetCommand.build(CommandKit.InfoWalk);

        getTodayCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(getTodayCommand);
        } else {
            addCommand(getTodayCommand);
        }
    }

    /**
     * 取得今日念珠
     *
     * @param isImmediately
     * @param onFetchListener
     */
    public void fetchBeadsToday(boolean isImmediately, @Nullable OnFetchListener onFetchListener) {
        GetCommand getTodayCommand = GetCommand.build(CommandKit.InfoTotalLaps);

        getTodayCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(getTodayCommand);
        } else {
            addCommand(getTodayCommand);
        }
    }

    /**
     * 取消同步資料
     */
    public void forceStopSync() {
        // Always goes through shared() with a null listener, so the caller gets no result from the
        // sync-end command.
        SyncCommand syncCommand = SyncCommand.build(CommandKit.SyncEnd);
        syncCommand.setListener(null);
        shared().executeCommand(syncCommand);
    }

    /**
     * 設定日志状态
     */
    public void settingEnableLog(boolean executeNow, boolean isEnable, OnFetchListener<BaseResponse> onFetchListener) {
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingLogEnable);
        // The enable flag is the only parameter this command carries besides the listener.
        settingCommand.setEnableLog(isEnable);

        settingCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 設定時間
     */
    public void settingTime(boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        // No time value is passed here; the command is built from the SettingTime kit alone.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingTime);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 設定坐式提醒
     */
    public void settingSitAlarm(boolean isImmediately, Date start, Date end, int interval, boolean on, OnFetchListener<BaseResponse> onFetchListener) {
        // Sets start, end, interval and on state together; removeSettingSitAlarm sends the same
        // kit with only the on state set to false.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingSitAlarm)
                .setSitAlarmStart(start)
                .setSitAlarmEnd(end)
                .setSitAlarmInterval(interval)
                .setSitAlarmOn(on);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 移除指令久坐提醒
     */
    public void removeSettingSitAlarm(boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingSitAlarm)
                .setSitAlarmOn(false);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 設定走路目標
     */
    public void settingWalkGoal(boolean isImmediately, long stepGoal, long kcalGoal,
                                long disGoal, long activityGoal, OnFetchListener<BaseResponse> onFetchListener) {
        // Always switches the walk goal on with all four targets; removeWalkGoal sends the same
        // kit with the goal switched off.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingWalkGoal)
                .setWalkGoalOn(true)
                .setStepGoal(stepGoal)
                .setKcalGoal(kcalGoal)
                .setDisGoal(disGoal)
                .setActivityGoal(activityGoal);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 設定念珠數
     */
public void settingBeadCount(boolean isImmediately, int beadType, int beadCount, OnFetchListener<BaseResponse> onFetchListener) {
    SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingBeadCount);

    settingCommand.setBeadType(beadType);
    settingCommand.setBeadCount(beadCount);

    settingCommand.setListener(onFetchListener);
    if (isImmediately) {
        executeCommand(settingCommand);
    } else {
        addCommand(settingCommand);
    }
}

    /**
     * 移除走路目標
     */
    public void removeWalkGoal(boolean isImmediately, OnFetchListener<BaseResponse> onFetchListener) {
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingWalkGoal)
                .setWalkGoalOn(false);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 開始菩提
     */
    public void settingBodhiStart(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        // With isImmediately it uses executeCommandImmediately, which skips the queue and the 800
        // ms spacing when connected. When disconnected the command is queued, and connection lost
        // is broadcast only if a bead is paired.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingBodhiStart);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 結束菩提
     */
    public void settingBodhiStop(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingBodhiStop);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 清除資料
     */
    public void settingClearData(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        // Sends the same ResetData kit as resetData but without a connection check, and takes the
        // immediate executor path when requested.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.ResetData);

        settingCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 提醒設定
     */
    public void settingDrinkNotify(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        // SettingDrinkNotify carries no parameters besides the listener.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingDrinkNotify);

        settingCommand.setListener(onFetchListener);
        if (isImmediately) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 來電訊號
     */
    public void phoneCall(byte isCalling, OnFetchListener<BaseResponse> onFetchListener) {
        // Always goes through executeCommand. The isCalling byte is passed unchanged to setStatus.
        PhoneCallCommand phoneCallCommand =
                PhoneCallCommand.build(CommandKit.PhoneCalls).setStatus(isCalling);

        phoneCallCommand.setListener(onFetchListener);

        executeCommand(phoneCallCommand);
    }


//<============================ 接通訊號 --start --->

    /**
     * 開始接通訊號
     */
    public void notifitcaionBegin(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        // Notification start and end, and gesture begin and end, all take the immediate path when
        // requested, so they are not held behind queued commands or the polling window.
        NotificationCommand notificationCommand = NotificationCommand.build(CommandKit.NotificationStart);

        notificationCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(notificationCommand);
        } else {
            addCommand(notificationCommand);
        }
    }

    /**
     * 開始手勢訊號給罱
     */
    public void gestureBegin(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        NotificationCommand notificationCommand = NotificationCommand.build(CommandKit.NotificationGestureBegin);

        notificationCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(notificationCommand);
        } else {
            addCommand(notificationCommand);
        }
    }

    /**
     * 結束接通訊號
     */
    public void notifitcaionEnd(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        NotificationCommand notificationCommand = NotificationCommand.build(CommandKit.NotificationEnd);

        notificationCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(notificationCommand);
        } else {
            addCommand(notificationCommand);
        }
    }

    /**
     * 結束接通手勢訊號給罱
     */
    public void gestureEnd(boolean isImmediately, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        NotificationCommand notificationCommand = NotificationCommand.build(CommandKit.NotificationGestureEnd);

        notificationCommand.setListener(onFetchListener);

        if (isImmediately) {
            executeCommandImmediately(notificationCommand);
        } else {
            addCommand(notificationCommand);
        }
    }

//<============================ 接通訊號 --end --->

    /**
     * 設定 beadCount 狀態
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void settingBeadCountingMode(boolean executeNow, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        // Switches the device state to beadCounting; settingAutoMode sends the same kit with the
        // auto state.
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingDeviceState);
        settingCommand.setDeviceState(DeviceState.beadCounting);

        settingCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 設定 auto 狀態
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void settingAutoMode(boolean executeNow, @Nullable OnFetchListener<BaseResponse> onFetchListener) {
        SettingCommand settingCommand = SettingCommand.build(CommandKit.SettingDeviceState);
        settingCommand.setDeviceState(DeviceState.auto);

        settingCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(settingCommand);
        } else {
            addCommand(settingCommand);
        }
    }

    /**
     * 開始寫錯誤日志給裝置
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void logBegin(boolean executeNow, OnFetchListener<BaseResponse> onFetchListener) {
        // Starts device logging with the LogBegin kit; logEnd below sends LogEnd, after which
        // onWriteData clears log mode once that packet is written.
        LogCommand logBeginCommand = LogCommand.build(CommandKit.LogBegin);

        logBeginCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(logBeginCommand);
        } else {
            addCommand(logBeginCommand);
        }
    }

    /**
     * 結束寫錯誤日志給裝置
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void logEnd(boolean executeNow, OnFetchListener<BaseResponse> onFetchListener) {
        LogCommand logBeginCommand = LogCommand.build(CommandKit.LogEnd);

        logBeginCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(logBeginCommand);
        } else {
            addCommand(logBeginCommand);
        }
    }

    /**
     * Starts a bulk log transfer, and its listener is typed for LogResponse. The reply packets
     * starting with the LogBulkBegin id and key are parsed in onDataChanged and handed to
     * BLELogManager.
     */
    public void bulklogCommand(boolean executeNow, OnFetchListener<LogResponse> onFetchListener) {
        LogCommand logBeginCommand = LogCommand.build(CommandKit.LogBulkBegin);

        logBeginCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(logBeginCommand);
        } else {
            addCommand(logBeginCommand);
        }
    }

    public void bulklogEndCommand(boolean executeNow, OnFetchListener<BaseResponse> onFetchListener) {
        LogCommand logBeginCommand = LogCommand.build(CommandKit.LogBulkEnd);

        logBeginCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(logBeginCommand);
        } else {
            addCommand(logBeginCommand);
        }
    }

    /**
     * 運動日報傳輸結束完成時送出指令
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void healthSyncEnd(boolean executeNow, OnFetchListener<BaseResponse> onFetchListener) {
        // Sends the SyncEnd kit wrapped in a LogCommand; forceStopSync sends the same kit through
        // a SyncCommand instead.
        LogCommand syncEndCommand = LogCommand.build(CommandKit.SyncEnd);

        syncEndCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(syncEndCommand);
        } else {
            addCommand(syncEndCommand);
        }
    }

    /**
     * 運動日報傳輸結束完成時送出指令
     *
     * @param executeNow
     * @param onFetchListener
     */
    public void healthSyncSportEnd(boolean executeNow, OnFetchListener<BaseResponse> onFetchListener) {
        // Same pattern as healthSyncEnd, using the SyncSportEnd kit.
        LogCommand syncEndCommand = LogCommand.build(CommandKit.SyncSportEnd);

        syncEndCommand.setListener(onFetchListener);

        if (executeNow) {
            executeCommand(syncEndCommand);
        } else {
            addCommand(syncEndCommand);
        }
    }

    /**
     * Drops the reference to the current command and every queued one. A command already handed to
     * the executor keeps running.
     */
    public void clearCommand() {
        currentCommandItem = null;
        commandQueue.clear();
    }

    /**
     * Polling starts only when the queue goes from empty to one entry; otherwise the new command
     * waits for a later polling call. There is no connection check, so a queued command can be
     * dispatched while disconnected.
     */
    public void addCommand(BaseCommand command) {
        commandQueue.offer(command);

        if (commandQueue.size() == 1) {
            polling();
        }
    }

    public void executeCommand(BaseCommand command) {

        // A null command is ignored. commandQueue is initialized with the field, so that check
        // never fires.
        if (commandQueue == null || command == null) {
            return;
        }

        commandQueue.offer(command);

        // When disconnected the command stays queued until a later polling call sends it or a
        // disconnection or state 2 clears the queue.
        if (isConnected()) {
            polling();
        } else {
            // Connection lost is broadcast only when no attempt is already in progress.
            if (!isConnecting())
                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.connection.lost"));
        }
    }

    /**
     * When connected, the command runs on the executor at once, skipping the queue and the 800 ms
     * window, and it never becomes currentCommandItem. When disconnected it is queued instead.
     */
    public void executeCommandImmediately(BaseCommand command) {

        if (isConnected()) {
            if (commandExecutor != null) {
                commandExecutor.execute(command);
            }
        } else {
            if (commandQueue != null) {
                commandQueue.offer(command);
            }

            // Unlike executeCommand, the connection-lost broadcast here also requires a paired
            // bead.
            if (DIPreference.getInstance().isBeadDevicePaired()
                    && !isConnecting()) {
                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.connection.lost"));
            }
        }
    }

    /**
     * Created by build; polling and executeCommandImmediately submit commands to it.
     */
    ExecutorService commandExecutor;
    /**
     * Most recently dispatched queued command. It is cleared when it reports isFinished, when
     * clearCommand runs, or when the next poll replaces it.
     */
    BaseCommand currentCommandItem;

    /**
     * Dispatches at most one queued command per call, spacing dispatches by more than 800 ms. A
     * call inside the window reschedules itself 600 ms later. Example: dispatch at t=0, call at
     * t=300, retry at t=900, where 900 > 800, so the next command runs. The initial
     * executeCommandTime of 0 makes the first call always dispatch.
     */
    public void polling() {

        if (currentCommandItem != null && currentCommandItem.isFinished()) {
            currentCommandItem = null;
        }

        // The absolute difference also counts time as elapsed when the clock has been set back.
        if (Math.abs(executeCommandTime - System.currentTimeMillis()) > 800) {

            if (currentCommandItem != null && currentCommandItem.isFinished()) {
                currentCommandItem = null;
            }

            if (commandQueue != null) {
                // poll replaces currentCommandItem whether or not the previous command has
                // finished, so spacing comes only from the time window. An empty queue sets it to
                // null.
                currentCommandItem = commandQueue.poll();

                if (currentCommandItem != null) {
                    commandExecutor.execute(currentCommandItem);
                }
            }

            // The time is stamped even when nothing was dispatched, so a command added within 800
            // ms of an empty poll still waits.
            executeCommandTime = System.currentTimeMillis();
        } else {

            // Each deferred call re-runs the whole check; overlapping calls each post their own
            // retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    polling();
                }
            }, 600);
        }
    }

    /**
     * 監聽 A2DP profile 事件
     */
    public final BluetoothProfile.ServiceListener bluetoothProfileListener
            = new BluetoothProfile.ServiceListener() {
        // Runs some time after getProfileProxy in initBluetooth. It records the names of devices
        // connected over A2DP at that moment.
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Bluetooth A2DP Connected
            List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
            for (BluetoothDevice device : connectedDevices) {
                speakerList.add(device.getName());
            }
            bluetoothAdapter.closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Bluetooth A2DP Disconnected
        }
    };

    /**
     * True when any recorded A2DP device name contains the fixed marker text checked here; an
     * empty list gives false.
     */
    public boolean isConnectedBodhoSpeaker() {

        for (String deviceName : speakerList) {
            if (deviceName != null && deviceName.contains("CSR")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first bonded device whose whole name equals one of BlueConfig's peripheral
     * names, ignoring case. It matches by equality, not prefix. Any exception, such as no
     * controller, yields null.
     */
    public @Nullable
    BluetoothDevice getBonedeDevice() {

        try {
            Set<BluetoothDevice> bondedeList = bleController.getBondedDevices();

            for (BluetoothDevice bluetoothDevice : bondedeList) {

                for (String name : BlueConfig.getPeripheralPrefixNames()) {

                    if (name.equalsIgnoreCase(bluetoothDevice.getName())) {
                        return bluetoothDevice;
                    }
                }
            }

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * True when the connected device's address is in the bonded set. With no connected device,
     * getAddress throws, and the catch turns that into false.
     */
    public @Nullable
    boolean isBonedeDevice() {

        try {
            BluetoothDevice connectedDevice = getConnectedDevice();
            Set<BluetoothDevice> bondedeList = bleController.getBondedDevices();

            for (BluetoothDevice bluetoothDevice : bondedeList) {
                Logger.d("jalrivan.rosa", "BLE BLEControlActivity bondedeList BluetoothDevice: " + bluetoothDevice);
                if (bluetoothDevice.getAddress().equals(connectedDevice.getAddress())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Receives controller callbacks. Service and characteristic discovery only iterate without
     * acting, and state, scan-mode, bond and discovery callbacks are ignored.
     */
    private BluetoothLEListener bleListener = new BluetoothLEListener() {
        @Override
        public void onDiscoveringServices(List<BluetoothGattService> gattServices) {
            for (BluetoothGattService gattService : gattServices) {
            }
        }

        @Override
        public void onDiscoveringCharacteristics(
                List<BluetoothGattCharacteristic> gattCharacteristics) {

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

            }
        }

        // Announces that notifications are on and persists the flag; the disconnection branch of
        // onBluetoothServiceStateChanged sets it back to false.
        @Override
        public void onEnableNotificationCharacteristics() {
            Intent intent = new Intent("com.ixletix.ble.enable.notification");
            DIApplication.getInstance().sendBroadcast(intent);

            DIPreference.getInstance().setBeadEnableNorification(true);
        }

        // Inspects the first bytes of the value just written to update gesture or log state, then
        // passes the value to CommandController.getWriteResult. Only DIException is caught there.
        @Override
        public void onWriteData(BluetoothGattCharacteristic characteristic) {

            byte[] data = characteristic.getValue();
            Logger.e("BLE onWriteData " + byteArrayToHex(data));

            if (data[0] == CommandKit.NotificationGestureEnd.getCommandId() &&
                    data[1] == CommandKit.NotificationGestureEnd.getCommandKey() &&
                    data[2] == CommandKit.NotificationGestureEnd.getCommandThird()
                    ) {

                // A written gesture-end command marks BLENotificationManager's gesture state as
                // stopped.
                BLENotificationManager.shared().setGestureState(BLENotificationManager.GESTURE_STATE.STOPED);

            } else if (data[0] == CommandKit.NotificationGestureBegin.getCommandId() &&
                    data[1] == CommandKit.NotificationGestureBegin.getCommandKey() &&
                    data[2] == CommandKit.NotificationGestureBegin.getCommandThird()
                    ) {
            } else if (data[0] == CommandKit.LogEnd.getCommandId() &&
                    data[1] == CommandKit.LogEnd.getCommandKey()) {

                // Log mode is cleared on shared() even when this listener belongs to the receiver
                // instance.
                shared().setLogMode(false);
            }

            try {
                CommandController.shared().getWriteResult(data);
            } catch (DIException e) {
                Log.d("Exception", "onWriteData DIException ");
            }
        }

        @Override
        public void onReadData(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onDataChanged(BluetoothGattCharacteristic characteristic) {

            // The value is matched against known command prefixes and then always forwarded. Any
            // failure, including a packet shorter than three bytes, is caught below and only
            // logged.
            byte[] data = characteristic.getValue();
            Logger.e("BLE OnData Received " + byteArrayToHex(data));

            try {
                // Cross and shake gestures are recognized by all three leading bytes and announced
                // as broadcasts.
                if (data[0] == CommandKit.NotificationGesture.getCommandId() &&
                        data[1] == CommandKit.NotificationGesture.getCommandKey() &&
                        data[2] == CommandKit.NotificationGesture.getCommandThird()
                        ) {
                    Logger.e("BLE onDataChanged BROADCAST_BLE_NOTIFICATION_CROSS");

                    Intent intent = new Intent("com.ixletix.ble.notification.cross");
                    DIApplication.getInstance().sendBroadcast(intent);

                } else if (data[0] == CommandKit.NotificationShake.getCommandId() &&
                        data[1] == CommandKit.NotificationShake.getCommandKey() &&
                        data[2] == CommandKit.NotificationShake.getCommandThird()
                        ) {
                    Logger.e("BLE onDataChanged BROADCAST_BLE_NOTIFICATION_SHAKE");

                    Intent intent = new Intent("com.ixletix.ble.notification.shake");
                    DIApplication.getInstance().sendBroadcast(intent);
                } else if (data[0] == CommandKit.LogBulkBegin.getCommandId() &&
                        data[1] == CommandKit.LogBulkBegin.getCommandKey() &&
                        data[2] == CommandKit.LogBulkBegin.getCommandThird()) {

                    // Order matters: the three-byte test catches the first bulk-log packet for
                    // getFirstPacketResponse. Later packets share only the id and key, so they
                    // fall to the next branch and getResponse. Swapping the tests would send the
                    // first packet to the wrong parser.
                    LogResponse logResponse = LogBulkKit.getFirstPacketResponse(data);
                    BLELogManager.shared().processResponse(logResponse);
                } else if (data[0] == CommandKit.LogBulkBegin.getCommandId() &&
                        data[1] == CommandKit.LogBulkBegin.getCommandKey()) {
                    LogResponse logResponse = LogBulkKit.getResponse(data);
                    BLELogManager.shared().processResponse(logResponse);
                }

                // Every packet, matched above or not, also reaches CommandController so pending
                // command listeners can get their replies.
                CommandController.shared().getResult(data);


            } catch (DIException e) {
                Log.d("Exception", "onDataChanged DIException ");
            } catch (Exception e) {
                Log.d("Exception", "onDataChanged Exception ");
            }
        }


        /* Callback when bluetooth adapter state changed */
        @Override
        public void onActionStateChanged(int oldState, int newState) {
        }

        /* Callback when ble scan mode changed */
        @Override
        public void onActionScanModeChanged(int oldMode, int newMode) {
        }

        /* Callback when ble state changed */
        @Override
        public void onBluetoothServiceStateChanged(int state) {
            Logger.d(TAG, "BLE BLEControlActivity onBluetoothServiceStateChanged: " + state + ", oldState: " + onBluetoothServiceStateChangedOldState);
            // State 6, connected: broadcast connected, cancel pending reconnects and record the
            // bead as bonded at OS level.
            if (state == 6) {
                Intent intent = getConnectedIntent();
                context.sendBroadcast(intent);

                stopRetry();
                DIPreference.getInstance().setOSBeadBonded(true);
            } else if (state == 4) {

                // Disconnections during an upgrade are ignored. Returning here skips the old-state
                // update, so the first state 4 after the upgrade is handled in full.
                if (isUpgrading) {
                    return;
                }

                // Runs before the repeat check, so the notification flag is cleared on every
                // disconnection callback.
                DIPreference.getInstance().setBeadEnableNorification(false);

                // Ignore repeated disconnected notifications
                if (onBluetoothServiceStateChangedOldState == state) {
                    return;
                }
                // First disconnection only: stop synchronization, drop queued commands and
                // CommandController listeners, broadcast disconnected, then schedule a reconnect
                // through startRetry.
                shared().setSynchronization(false);
                clearCommand();
                CommandController.shared().clearListeners();

                Intent intent = getDisconnectedIntent();
                context.sendBroadcast(intent);

                startRetry();

            } else if (state == 2) {
                // State 2 counts as connecting in isConnecting. Commands queued while the link was
                // down are dropped when a new attempt begins.
                clearCommand();
            }

            onBluetoothServiceStateChangedOldState = state;
        }

        /* Callback when a usable ble device found */
        @Override
        public void onActionDeviceFound(BluetoothDevice device, short rssi, byte[] scanRecord, boolean isPairing) {
            // Devices with no name are ignored, as are those without a scan record or
            // manufacturer-specific data.
            String peripheralName = device.getName();

            if (peripheralName != null) {
                if (scanRecord == null) {
                    return;
                }

                String UUID = "";
                // Needs at least 41 bytes. It formats bytes 39 and 40 as hex without padding, so
                // 0x0B and 0x10 give "B10".
                if (scanRecord.length > 40) {
                    UUID = String.format(Locale.getDefault(), "%X%X",
                            scanRecord[39],
                            scanRecord[40]
                            );
                }

                StringBuffer sb = new StringBuffer();
                SparseArray<byte[]> data = ScanRecordUtil.parseFromBytes(scanRecord).getManufacturerSpecificData();

                if (data == null || data.size() == 0) {
                    return;
                }

                // Only the first manufacturer key and its data are used.
                int manKey = data.keyAt(0);
                byte[] manufacturerData = data.get(manKey);

                String fsn = "";
                String pid = "";
                int pv = 0;
                int tp = 0;

                if (manufacturerData != null) {

                    // Each pass appends one byte as two uppercase hex digits. The offset-based
                    // fields are recomputed each pass with the same result.
                    for (int x = 0; x < manufacturerData.length; x++) {

                        String haxStr = String.format(Locale.getDefault(), "%02X", manufacturerData[x]);
                        sb.append(haxStr);

                        if (manufacturerData.length > 2) {
                            // Byte 2 is formatted as two hex digits by getString and converted by
                            // DIConverter.convertToInt to give pv.
                            pv = DIConverter.convertToInt(BLEManager.getString(manufacturerData[2]));
                        }

                        if (manufacturerData.length > 3) {
                            // Byte 3 becomes tp, which decides whether bytes from offset 4 on give
                            // a PID or an FSN.
                            tp = DIConverter.convertToInt(BLEManager.getString(manufacturerData[3]));
                        }

                        if (manufacturerData.length > 4) {
                            StringBuilder pidBuilder = new StringBuilder();
                            // Bytes from offset 4 are joined as hex, so 0x0A, 0x1F give "0A1F". tp
                            // 1 keeps that as pid, tp 2 takes fsn from getDisplayFSN on the whole
                            // array, and other tp values leave both empty.
                            for (int y = 4; y < manufacturerData.length; y++) {

                                String pidStr = String.format("%02X", manufacturerData[y]);
                                pidBuilder.append(pidStr);
                            }

                            if (tp == 1) {
                                pid = pidBuilder.toString();
                            } else if (tp == 2) {
                                fsn = BluetoothLEController.getDisplayFSN(manufacturerData);
                            }
                        }
                    }
                }

                // During pairing scans a found device triggers connectByPairing to currentMac, not
                // to the found device's address, and no device-found broadcast is sent.
                if (isPairing) {
                    connectByPairing();
                } else {

                    Logger.d(TAG, "BLE  onActionDeviceFound manufacturerData: " + sb.toString() + "," +
                            "MAC: " + device + ",Name: " + device.getName() +
                            ", manKey: " + manKey + ", PID: " + pid + ", FSN: " + fsn + ", PV: " + pv + ",TP: " + tp);
                    // The short RSSI is widened to float by getDeviceFoundIntent.
                    Intent intent = getDeviceFoundIntent(device, DEVICE_FOUND_EXTRA, rssi, DEVICE_FOUND_RSSI);
                    intent.putExtra(DEVICE_FOUND_MANUFACTURER_ID, manKey + "");
                    intent.putExtra(DEVICE_FOUND_MANUFACTURER_DATA, sb.toString());
                    intent.putExtra(DEVICE_FOUND_FSN, fsn);
                    intent.putExtra(DEVICE_FOUND_PID, pid);
                    intent.putExtra(DEVICE_FOUND_PV, pv);
                    context.sendBroadcast(intent);
                }
            }

        }

        @Override
        public void onUnBond() {

        }

        @Override
        public void onBond() {

        }

        @Override
        public void onActionDiscoveryStateChanged(String discoveryState) {
        }

        @Override
        public void onScanDeviceFoundTimeout(String mac) {
        }
    };

    /**
     * On success it marks shared() as having written the time setting; failures change nothing.
     */
    private OnFetchListener<BaseResponse> setTimeCallbace = new OnFetchListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {
            shared().setWriteSettingTime(true);
        }

        @Override
        public void onFailure(DIException exception) {

        }
    };

    /**
     * Tears down the controller, waits 500 ms, rebuilds it and connects. connect's guards may
     * still make the attempt do nothing, for example with no MAC or Bluetooth off. This timer does
     * not reschedule itself.
     */
    Runnable reconnectTimer = new Runnable() {
        @Override
        public void run() {
            releaseBleController();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isReleased) {
                        return;
                    }
                    initBluetooth();
                    connect();
                }
            }, 500);
        }
    };

    /**
     * Only logs LE devices that BluetoothManager reports as GATT-connected; nothing is returned.
     */
    public void getBLEConnectedDeviceList() {

        BluetoothManager bluetoothManager = (BluetoothManager) DIApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);

        for (BluetoothDevice deviceItem : bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {

            if (deviceItem.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                Logger.w("BLE Connected: " + deviceItem.getName() + ", " + deviceItem + "," + deviceItem.toString());
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, so {0x0A, -1} gives "0a ff ". A null
     * array gives "".
     */
    public static String byteArrayToHex(byte[] a) {
        if (a == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(a.length * 2);

        for (byte b : a) {
            sb.append(String.format("%02x ", b));
        }
        return sb.toString();
    }


    /* bluetooth action */
    public static Intent getDeviceFoundIntent(BluetoothDevice btDevice, String intentExtra,
                                              float rssi, String rssiExtra) {

        // The device is stored as a parcelable and the RSSI as a float under the given keys.
        Bundle bundle = new Bundle();

        Intent intent = new Intent("com.ixletix.pairing.device.found");
        bundle.putParcelable(intentExtra, btDevice);
        bundle.putFloat(rssiExtra, rssi);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Action strings for connection-state broadcasts; receivers must match them exactly.
     */
    public static Intent getConnectedIntent() {

        return new Intent("com.ixletix.pairing.connected");
    }

    public static Intent getDisconnectedIntent() {

        return new Intent("com.ixletix.pairing.disconnected");
    }

    public static Intent getSendBondSucceed() {

        return new Intent("com.ixletix.pairing.send.onSuccess");
    }

    public static Intent getSendBondFailed() {

        return new Intent("com.ixletix.pairing.send.fail");
    }

    public static Intent getSendUnBondSucceed() {

        return new Intent("com.ixletix.un.pairing.send.onSuccess");
    }

    /**
     * Reports connected only when the link is up and BeadsManager has device info. With Bluetooth
     * on but either missing, the label is connecting, even when no attempt is running.
     */
    public static String getBLEConnectStatus() {
        if (!shared().isBluetoothEnable()) {
            return ChangeLanguageHelper.getStringById(R.string.Settings_disconnected);
        } else if (shared().isConnected() && BeadsManager.shared().getDeviceInfo() != null) {
            return ChangeLanguageHelper.getStringById(R.string.Settings_connected);
        }
        return ChangeLanguageHelper.getStringById(R.string.Settings_connecting);
    }

    /**
     * Formats one byte as two uppercase hex digits, so 0x0A gives "0A" and -1 gives "FF".
     */
    private static String getString(byte b) {
        return "" + String.format("%02X", b);
    }
}
