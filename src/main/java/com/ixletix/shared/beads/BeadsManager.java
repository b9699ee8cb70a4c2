/*
 * Keeps the last values read from the prayer-bead BLE device and drives the timed loops that poll
 * it, all through one shared Handler. Each loop has a start method that clears any pending post
 * and posts a runnable at once. The runnable issues a BLEManager request and then posts itself
 * again, and a boolean tag lets a stop end the loop. The results are stored in fields, today's
 * walk totals are saved to a Realm WorkoutDay, and each change is announced with an app-wide
 * broadcast. A second pair of delayed runnables moves the Battery_State display state between
 * Connecting and ConnectingTimeout while the paired device stays disconnected.
 */
package com.ixletix.shared.beads;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.core.app.TaskStackBuilder;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.notifications.BeadsNotifyManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.service.SynchronizationService;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.RealTimeBeadsResponse;
import jalrivan.com.core.response.RealTimeWalkResponse;
import jalrivan.com.core.util.DIException;

import java.util.Date;
import java.util.Locale;

/**
 * Used as a process-wide singleton through shared(); its fields are read and written by the
 * handler callbacks and the BLE listeners.
 */
public class BeadsManager {

    private static BeadsManager instance;
    /**
     * Static and created once, beside the instance, in shared(); every loop and timeout in this
     * class posts to it, so they all run on its thread and do not overlap.
     */
    private static Handler handler;

    /**
     * Becomes true only after the device accepts the counting-mode command in
     * setDeviceStateAutoModeRunnablePart; while it is false, that loop resends the command every
     * minute.
     */
    private boolean isDeviceStateAutoMode = false;
    /**
     * Latch for the low-battery toast, so it shows once per drop to 20 or below rather than on
     * every device-info poll.
     */
    private boolean hasAlertLowBatteryLevelWarning = false;
    /**
     * Connection display state: Connecting and ConnectingTimeout are set by the timeout runnables
     * below, and the other values only through setBatteryState.
     */
    public enum Battery_State{
        None,
        NoPaired,
        BluetoothClose,
        Connecting,
        ConnectingTimeout,
        Connected
    }

    public static long getCurrentTime() {
        return currentTime;
    }

    public static void setCurrentTime(long currentTime) {
        BeadsManager.currentTime = currentTime;
    }

    public boolean isHasAlertLowBatteryLevelWarning() {
        return hasAlertLowBatteryLevelWarning;
    }

    public void setHasAlertLowBatteryLevelWarning(boolean hasAlertLowBatteryLevelWarning) {
        this.hasAlertLowBatteryLevelWarning = hasAlertLowBatteryLevelWarning;
    }
    private Battery_State batteryState = Battery_State.None;
    private static long currentTime;


    public boolean isDeviceStateAutoMode() {
        return isDeviceStateAutoMode;
    }

    public void setDeviceStateAutoMode(boolean deviceStateAutoMode) {
        isDeviceStateAutoMode = deviceStateAutoMode;
    }

    private DeviceInfoResponse deviceInfo;
    private RealTimeBeadsResponse realTimeBeads;
    private RealTimeWalkResponse realTimeWalk;


    /**
     * Every stored reading is checked at once for the low-battery warning, so the 60-second device
     * poll is also what triggers that toast.
     */
    public void setDeviceInfo(DeviceInfoResponse deviceInfo) {
        this.deviceInfo = deviceInfo;
        checkAlertLowBatteryLevelWarning();
    }

    public DeviceInfoResponse getDeviceInfo() {
        return deviceInfo;
    }



    public RealTimeBeadsResponse getRealTimeBeads() {
        return realTimeBeads;
    }

    public void setRealTimeBeads(RealTimeBeadsResponse realTimeBeads) {
        this.realTimeBeads = realTimeBeads;
    }

    public Battery_State getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(Battery_State batteryState) {
        this.batteryState = batteryState;
    }

    /**
     * Restarts the connecting display early, but only from ConnectingTimeout; it cancels the
     * pending five-minute retry first so the retry cannot fire on top of it.
     */
    public void reConnectBattery(){
        if (getBatteryState() == Battery_State.ConnectingTimeout) {//每5分鐘重連藍芽
            removeUIDisReConnecting();
            // Must run before the state becomes Connecting, because startUIConnecting does nothing
            // while the state is already Connecting.
            startUIConnecting();
            setBatteryState(Battery_State.Connecting);
            Logger.d("refreshBeadState Reconnect...");
            Intent intent = new Intent("com.ixletix.beads.battery.change");
            DIApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Posts the 15-second connecting timeout when a device is paired but not connected; it does
     * not change batteryState itself.
     */
    public void startUIConnecting(){
        if (DIPreference.getInstance().isBeadDevicePaired() && !BLEManager.shared().isConnected()) {
            if (getBatteryState()!=Battery_State.Connecting) {
                //先移除所有狀態, 才設定新的狀態
                removeUIConnecting();
                removeUIDisReConnecting();
                Logger.d("refreshBeadState start UI Connecting");
                // After 15000 ms connectingTimeout runs and, if the link is still down, moves the
                // state to ConnectingTimeout.
                handler.postDelayed(connectingTimeout, Config.CONNETING_TIMEOUT);
            }
        }
    }

    /**
     * Only acts in ConnectingTimeout; clearing the pending retry first keeps at most one
     * five-minute retry queued.
     */
    public void startUIDisReConnecting(){
        if (getBatteryState()==Battery_State.ConnectingTimeout) {
            removeUIDisReConnecting();
            Logger.d("refreshBeadState UI Disconnted and reconnect it.");
            handler.postDelayed(disConnectingTimeout, Config.DISCONNECTED_TIMEOUT);//300秒 5分鐘
        }
    }

/**
 * Fires 15 s after startUIConnecting; if the device has connected in the meantime it does nothing
 * and leaves the state as it was.
 */
Runnable connectingTimeout = new Runnable() {
    @Override
    public void run() {
        if (DIPreference.getInstance().isBeadDevicePaired() && !BLEManager.shared().isConnected()){//還沒連線上
            setBatteryState(Battery_State.ConnectingTimeout);
            // Runs after the state change, since startUIDisReConnecting only posts the retry when
            // the state is ConnectingTimeout.
            startUIDisReConnecting();
            Intent intent = new Intent("com.ixletix.beads.battery.change");
            DIApplication.getInstance().sendBroadcast(intent);
        }
    }
};

/**
 * Fires five minutes after the timeout; the state is still ConnectingTimeout, so the
 * startUIConnecting call here does post a new 15 s timeout, and the two runnables alternate until
 * the device connects.
 */
Runnable disConnectingTimeout = new Runnable() {
    @Override
    public void run() {
        if (DIPreference.getInstance().isBeadDevicePaired() && !BLEManager.shared().isConnected()){//還是沒連線上
            startUIConnecting();
            setBatteryState(Battery_State.Connecting);
            Intent intent = new Intent("com.ixletix.beads.battery.change");
            DIApplication.getInstance().sendBroadcast(intent);
        }
    }
};

    public void removeUIConnecting(){
        handler.removeCallbacks(connectingTimeout);
    }

    // 5分鐘重連
    public void removeUIDisReConnecting(){
        handler.removeCallbacks(disConnectingTimeout);
    }


    public RealTimeWalkResponse getRealTimeWalk() {
        return realTimeWalk;
    }

    /**
     * Stores the latest walk reading and copies its step, distance and calorie totals into the
     * WorkoutDay keyed by today's short date key.
     */
    public void setRealTimeWalk(RealTimeWalkResponse realTimeWalk) {
        this.realTimeWalk = realTimeWalk;

        // The callback reads the realTimeWalk parameter, not the field, so a newer reading stored
        // before the fetch returns does not change what this call saves.
        RealmManager.getInstance().fetchFirstItem(WorkoutDay.class,
                "dateKey",
                DateHelper.shared().getShortKeyString(new Date()),
                new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
                    @Override
                    public void onSuccess(WorkoutDay obj) {
                        // The totals are written to the copy from cloneData and that copy is
                        // saved, rather than editing the fetched object.
                        WorkoutDay clonedObj = obj.cloneData();
                        clonedObj.setSteps(realTimeWalk.getTotalSteps());
                        clonedObj.setDistance(realTimeWalk.getTotalDistance());
                        clonedObj.setKilocalories(realTimeWalk.getTotalCal());
                        RealmManager.getInstance().saveObjOrUpdate(clonedObj);

                        Intent intent = new Intent("com.ixletix.beads.save.workout");
                        DIApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure() {
                        // No record for today yet: a new one is built with the date key, the start
                        // of today and both timestamps, and, unlike the success path, no
                        // save.workout broadcast is sent.
                        WorkoutDay workoutDay = new WorkoutDay();
                        workoutDay.setDateKey(DateHelper.shared().getShortKeyString(new Date()));
                        workoutDay.setCurrentDate(DateHelper.shared().getDateBegin(new Date()));
                        workoutDay.setSteps(realTimeWalk.getTotalSteps());
                        workoutDay.setDistance(realTimeWalk.getTotalDistance());
                        workoutDay.setKilocalories(realTimeWalk.getTotalCal());
                        workoutDay.setUpdated_at(new Date());
                        workoutDay.setCreated_at(new Date());
                        RealmManager.getInstance().saveObjOrUpdate(workoutDay);
                    }
                });
    }



    /**
     * Double-checked lazy creation; the handler is made in the same locked block, so the first
     * call decides which thread's Looper all posts use.
     */
    public static BeadsManager shared() {
        if (instance == null) {
            synchronized (BeadsManager.class) {
                if (instance == null) {
                    instance = new BeadsManager();
                }
                if (handler == null) {
                    // The no-argument Handler binds to the Looper of the calling thread, so the
                    // first shared() call has to come from a thread that has one, such as the main
                    // thread.
                    handler = new Handler();
                }
            }
        }
        return instance;
    }

    /**
     * isNeedRead is passed to fetchDeviceInfo unchanged; on success the reading is stored, which
     * also runs the low-battery check, and then a get.device.info broadcast is sent.
     */
    public void getDeviceInfoCommand(boolean isNeedRead) {
        BLEManager.shared().fetchDeviceInfo(isNeedRead, new OnFetchListener<DeviceInfoResponse>() {
                    @Override
                    public void onSuccess(DeviceInfoResponse resultResponse) {
                        setDeviceInfo(resultResponse);
                        Intent intent = new Intent("com.ixletix.get.device.info");
                        DIApplication.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(DIException error) {

                    }
                }
        );
    }

    public interface fetchCallback {
        void onComplete();
    }


    /* Start set synchronization timer*/

    public void stopAllRuntimeTimer() {
        // Stops the walk, beads, device, health and upload loops; the 60-second walk loop and the
        // auto-mode loop have their own stop methods and are not cleared here.
        stopGetWalkRuntimeTimer();
        stopGetBeadsRuntimeTimer();
        stopGetDeviceRuntimeTimer();
        stopGetHealthTimer();
        stopUploadHealthTimer();
    }

    public void stopSetAutoModeTimer() {
        if (handler != null) {
            handler.removeCallbacks(setDeviceStateAutoMode);
        }
    }

    /**
     * Does nothing while disconnected; the loop stops itself once isDeviceStateAutoMode is already
     * true.
     */
    public void startSetAutoModeTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (handler != null) {
            stopSetAutoModeTimer();
            // Removing the pending run first and then posting with delay 0 keeps a single copy of
            // the loop queued even if start is called several times.
            handler.postDelayed(setDeviceStateAutoMode, 0);
        }
    }


    /**
     * The loop runs only while this tag is true; removeCallbacks drops a queued run, and the tag
     * also stops a run that is already in progress from posting itself again.
     */
    private boolean isFetchRuntimeWalkTag = false;

    public void stopGetWalkRuntimeTimer() {
        if (handler != null) {
            isFetchRuntimeWalkTag = false;
            handler.removeCallbacks(fetchWalkRunnable);
        }
    }

    public void startGetWalkRuntimeTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (handler != null) {
            stopGetWalkRuntimeTimer();
            // The tag is set after the stop, which clears it, so the run posted next finds it
            // true.
            isFetchRuntimeWalkTag = true;
            handler.postDelayed(fetchWalkRunnable, 0);
        }
    }

    private boolean isFetchRuntimeWalk60Tag = false;

    public void stopGetWalk60RuntimeTimer() {
        if (handler != null) {
            isFetchRuntimeWalk60Tag = false;
            handler.removeCallbacks(fetchWalk60Runnable);
        }
    }

    /**
     * Same pattern as the 2-second walk loop but with a 60 s period and no log-mode check, so it
     * keeps polling while BLEManager is in log mode.
     */
    public void startGetWalk60RuntimeTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (handler != null) {
            stopGetWalk60RuntimeTimer();
            isFetchRuntimeWalk60Tag = true;
            handler.postDelayed(fetchWalk60Runnable, 0);
        }
    }


    private boolean isFetchRuntimeBeadsTag = false;

    public void stopGetBeadsRuntimeTimer() {
        if (handler != null) {
            isFetchRuntimeBeadsTag = false;
            handler.removeCallbacks(fetchBeadsRunnable);
        }
    }

    public void startGetBeadsRuntimeTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        // Beads polling is not started in log mode, and its runnable ends the loop if log mode
        // begins later.
        if (BLEManager.shared().isLogMode()) {
            return;
        }

        if (handler != null) {
            stopGetBeadsRuntimeTimer();
            isFetchRuntimeBeadsTag = true;
            handler.postDelayed(fetchBeadsRunnable, 0);
        }
    }

    private boolean isFetchDeviceTag = false;

    public void stopGetDeviceRuntimeTimer() {
        if (handler != null) {
            isFetchDeviceTag = false;
            handler.removeCallbacks(fetchDeviceRunnable);
        }
    }

    /**
     * Polls device info every 60 s; no loop starts while disconnected or in log mode.
     */
    public void startGetDeviceRuntimeTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (BLEManager.shared().isLogMode()) {
            return;
        }

        if (handler != null) {
            stopGetDeviceRuntimeTimer();
            isFetchDeviceTag = true;
            handler.postDelayed(fetchDeviceRunnable, 0);
        }
    }

    public void stopGetHealthTimer() {
        if (handler != null) {
            handler.removeCallbacks(fetchHealthRunnable);
        }
    }

    /**
     * The first health sync happens only after 5 * 60 * 1000 ms = 300000 ms, not at once as with
     * the other loops.
     */
    public void startGetHealthTimer() {
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (BLEManager.shared().isLogMode()) {
            return;
        }

        if (handler != null) {
            stopGetHealthTimer();
            handler.postDelayed(fetchHealthRunnable, Config.HEALTH_DATA_TIME);
        }
    }

    //上傳 health log to server
    public void stopUploadHealthTimer() {
        if (handler != null) {
            handler.removeCallbacks(uploadHealthRunnable);
        }
    }

    /**
     * Needs no BLE connection; the first upload runs one hour after the call, and the loop only
     * checks for a network connection when it runs.
     */
    public void startUploadHealthTimer() {
        if (handler != null) {
            stopUploadHealthTimer();
            handler.postDelayed(uploadHealthRunnable, Config.UPLOAD_SERVER_TIME);
        }
    }

    Runnable fetchBeadsRunnable = new Runnable() {
        @Override
        public void run() {
            fetchBeadsRuntimeRunnable();
        }
    };

    Runnable fetchWalk60Runnable = new Runnable() {
        @Override
        public void run() {
            fetchWalkRuntimeRunnable60Part();
        }
    };


    Runnable fetchWalkRunnable = new Runnable() {
        @Override
        public void run() {
            fetchWalkRuntimeRunnablePart();
        }
    };


    Runnable fetchDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            fetchDeviceRunnablePart();
        }
    };

    Runnable fetchHealthRunnable = new Runnable() {
        @Override
        public void run() {
            fetchHealthRunnablePart();
        }
    };

    Runnable uploadHealthRunnable = new Runnable() {
        @Override
        public void run() {
            uploadHealthRunnablePart();
        }
    };


    /**
     * Sends the request and reposts every 2000 ms without waiting for the reply, so replies arrive
     * independently of the period.
     */
    private void fetchBeadsRuntimeRunnable() {
        if (!isFetchRuntimeBeadsTag) {
            return;
        }

        // Returns without reposting, so log mode ends this loop until startGetBeadsRuntimeTimer is
        // called again.
        if (BLEManager.shared().isLogMode()) {
            return;
        }

        BLEManager.shared().fetchBeadsToday(false, new OnFetchListener<RealTimeBeadsResponse>() {
            @Override
            public void onSuccess(RealTimeBeadsResponse resultResponse) {
                setRealTimeBeads(resultResponse);

                Intent intent = new Intent("com.ixletix.get.realtime.beads");
                DIApplication.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onFailure(DIException error) {

            }
        });

        // Re-reading the tag after the request keeps a stop made during the request from being
        // undone by a new post.
        if (isFetchRuntimeBeadsTag) {
            handler.postDelayed(fetchBeadsRunnable, Config.BEADS_RUN_TIME);
        }
    }

    /**
     * Each successful reply goes through setRealTimeWalk, so it also saves today's WorkoutDay and
     * runs the goal check once a minute.
     */
    private void fetchWalkRuntimeRunnable60Part() {
        if (!isFetchRuntimeWalk60Tag) {
            return;
        }

        BLEManager.shared().fetchWalkToday(false, new OnFetchListener<RealTimeWalkResponse>() {
            @Override
            public void onSuccess(RealTimeWalkResponse resultResponse) {
                setRealTimeWalk(resultResponse);
                checkGoal(resultResponse);
                Intent intent = new Intent("com.ixletix.get.realtime.walk");
                DIApplication.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onFailure(DIException error) {
            }
        });
        // Reposts even when the request fails, since failures are only reported to the empty
        // onFailure.
        if (isFetchRuntimeWalk60Tag) {
            handler.postDelayed(fetchWalk60Runnable, Config.WALK_RUN_BACKGROUND_TIME);
        }
    }


    /**
     * Same reply handling as the 60-second loop, but every 2000 ms, so today's WorkoutDay is
     * rewritten and the goal check runs on each reply.
     */
    private void fetchWalkRuntimeRunnablePart() {
        Logger.d( "BLE fetchWalkRuntimeRunnablePart isFetchRuntimeWalkTag: " + isFetchRuntimeWalkTag + ", isLogMode: " + BLEManager.shared().isLogMode());
        if (!isFetchRuntimeWalkTag) {
            return;
        }

        // In log mode the loop stays alive and retries every 3000 ms instead of ending as the
        // beads loop does.
        if (BLEManager.shared().isLogMode()) {
            handler.postDelayed(fetchWalkRunnable, 3000);
            return;
        }

        BLEManager.shared().fetchWalkToday(false, new OnFetchListener<RealTimeWalkResponse>() {
            @Override
            public void onSuccess(RealTimeWalkResponse resultResponse) {
                setRealTimeWalk(resultResponse);
                checkGoal(resultResponse);
                Intent intent = new Intent("com.ixletix.get.realtime.walk");
                DIApplication.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onFailure(DIException error) {
            }
        });
        if (isFetchRuntimeWalkTag) {
            handler.postDelayed(fetchWalkRunnable, Config.WALK_RUN_TIME);
        }
    }

    /**
     * Each run requests device info; the reply lands in deviceInfo through getDeviceInfoCommand.
     */
    private void fetchDeviceRunnablePart() {
        if (!isFetchDeviceTag) {
            return;
        }

        if (BLEManager.shared().isLogMode()) {
            handler.postDelayed(fetchDeviceRunnable, 3000);
            //log mode 時每3秒重試
            return;
        }

        Logger.d("fetchDeviceRunnablePart isFetchDeviceTag: " + isFetchDeviceTag);

        // false is passed as isNeedRead for every periodic request.
        getDeviceInfoCommand(false);

        if (isFetchDeviceTag) {
            handler.postDelayed(fetchDeviceRunnable, Config.DEVICE_INFO_TIME);
        }
    }


    /**
     * Hands the sync to SynchronizationService every five minutes instead of reading health data
     * here.
     */
    private void fetchHealthRunnablePart() {
        // Returns without reposting, so a disconnect ends this loop until startGetHealthTimer is
        // called again.
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        if (BLEManager.shared().isLogMode()) {
            handler.postDelayed(fetchHealthRunnable, 3000);
            //log mode 時每3秒重試
            return;
        }
        Logger.d( "BLE fetchHealthRunnablePart" );
        // The device, beads and 2-second walk polls are stopped before the sync starts and are not
        // restarted here.
        stopGetDeviceRuntimeTimer();
        stopGetBeadsRuntimeTimer();
        stopGetWalkRuntimeTimer();

        Intent SynchronizationServiceIntent = new Intent(DIApplication.getInstance(), SynchronizationService.class);
        SynchronizationServiceIntent.putExtra("EXTRA_COMMAND_ID", CommandKit.SyncSport);
        // On Android 8 and later, startService throws IllegalStateException while the app is in
        // the background; it is caught, and that round's sync is skipped, while the loop still
        // reposts below.
        try {
            DIApplication.getInstance().startService(SynchronizationServiceIntent);
        } catch (IllegalStateException e) {
        }
        // Repeats every 300000 ms for as long as the device stays connected.
        handler.postDelayed(fetchHealthRunnable, Config.HEALTH_DATA_TIME);
    }

    //上傳 health log to server
    private void uploadHealthRunnablePart() {
        // With no network the upload is skipped and tried again an hour later.
        if (!DIApplication.getInstance().getNetworkConnectivity()) {
            handler.postDelayed(uploadHealthRunnable, Config.UPLOAD_SERVER_TIME);
            return;
        }
        Logger.d( "Comm uploadHealthRunnablePart" );
        RealmManager.getInstance().uploadHealthDataToServer();
        RealmManager.getInstance().uploadUserInfoToServer();
        // Posts the next upload 3600000 ms later.
        handler.postDelayed(uploadHealthRunnable, Config.UPLOAD_SERVER_TIME);
    }


    Runnable setDeviceStateAutoMode = new Runnable() {
        @Override
        public void run() {
            setDeviceStateAutoModeRunnablePart();
        }
    };


    /**
     * Resends the counting-mode command every 60 s until one reply succeeds; the flag is set
     * inside the callback, so the loop ends on the first run that sees it true.
     */
    private void setDeviceStateAutoModeRunnablePart() {
        // Also true at start if it was set earlier, in which case the loop stops on its first run
        // without sending anything.
        if (isDeviceStateAutoMode) {
            stopSetAutoModeTimer();
        } else {
            if (BLEManager.shared().isConnected()) {
                BLEManager.shared().settingBeadCountingMode(true, new OnFetchListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse resultResponse) {
                        isDeviceStateAutoMode = true;
                    }

                    @Override
                    public void onFailure(DIException error) {
                        isDeviceStateAutoMode = false;
                    }
                });
            }
            // Posted whether or not the device is connected, so the loop keeps running while
            // disconnected and sends again once the link is back.
            handler.postDelayed(setDeviceStateAutoMode, Config.SET_AUTO_TIME);
        }
    }
    /* End */

    public void settingBeadProfile() {
        // The saved-profile flag makes this a one-time upload; it is cleared only when the upload
        // fails.
        if (DIPreference.getInstance().isBeadSaveProfile()) {
            return;
        }

        // Looks up the User whose id matches the stored user id and sends a copy from cloneData to
        // the device; if the lookup fails, nothing is sent and the flag stays unset.
        RealmManager.getInstance().fetchFirstItem(
                User.class,
                "id",
                DIPreference.getInstance().getUserId(),
                new RealmManager.OnSingleFetchCallback<User>() {
                    @Override
                    public void onSuccess(User resultObj) {
                        User user = resultObj.cloneData();

                        BLEManager.shared().settingUserInfo(user, false, new OnFetchListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse resultResponse) {
                                DIPreference.getInstance().setBeadSaveProfile(true);
                            }

                            @Override
                            public void onFailure(DIException error) {
                                // Leaving the flag false lets the next call try the upload again.
                                DIPreference.getInstance().setBeadSaveProfile(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    // 檢查有沒有達目標 發notification
    private void checkGoal(RealTimeWalkResponse realTimeWalkResponse) {
        Logger.d("checkGoal getBeadGoalSendDate " + DIPreference.getInstance().getBeadGoalStepSendDate());
        // Each goal has a date stamp and a gate flag in DIPreference: a stamp other than today's
        // short key opens the gate, and notifying closes it and writes today's stamp, so each goal
        // notifies at most once per day.
        String title = null;
        if (realTimeWalkResponse.getTotalSteps() >= DIPreference.getInstance().getBeadGoalStep()) {
            // Example: step goal 5000, total 6000, stamp from yesterday: the gate opens, a title
            // is set, the stamp becomes today and the gate closes; 2 s later the stamp equals
            // today, so no title is set.
            if (DIPreference.getInstance().getBeadGoalStepSendDate() == null || !DIPreference.getInstance().getBeadGoalStepSendDate().equals(DateHelper.shared().getShortKeyString(new Date()))) { //如果沒有發過notification，就打開發送閘門
                DIPreference.getInstance().setNotifyBeadStepGoal(true);
            }
            if (DIPreference.getInstance().isNotifyBeadStepGoal()) {// 打開閘門，如果發過notification，就下一個
                title = ChangeLanguageHelper.getStringById(R.string.Notification_achieveStepsGoalTitle);
                DIPreference.getInstance().setBeadGoalStepSendDate(DateHelper.shared().getShortKeyString(new Date())); //設發送日期
                DIPreference.getInstance().setNotifyBeadStepGoal(false);
            }
        }
        // When more than one goal is met in the same call, each later branch overwrites title, so
        // distance wins over calories and calories over steps; all the stamps are still written.
        if (realTimeWalkResponse.getTotalCal() >= DIPreference.getInstance().getBeadGoalKcalCalories()) {
            if (DIPreference.getInstance().getBeadGoalKcalSendDate() == null || !DIPreference.getInstance().getBeadGoalKcalSendDate().equals(DateHelper.shared().getShortKeyString(new Date()))) { //如果沒有發過notification，就打開發送閘門
                DIPreference.getInstance().setNotifyBeadKcalGoal(true);
            }
            if (DIPreference.getInstance().isNotifyBeadKcalGoal()) {
                title = ChangeLanguageHelper.getStringById(R.string.Notification_achieveCaloriesGoalTitle);
                DIPreference.getInstance().setBeadGoalKcalSendDate(DateHelper.shared().getShortKeyString(new Date()));
                DIPreference.getInstance().setNotifyBeadKcalGoal(false);
            }

        }
        if (realTimeWalkResponse.getTotalDistance() >= DIPreference.getInstance().getBeadGoalDistance()) {
            if (DIPreference.getInstance().getBeadGoalDistanceSendDate() == null || !DIPreference.getInstance().getBeadGoalDistanceSendDate().equals(DateHelper.shared().getShortKeyString(new Date()))) { //如果沒有發過notification，就打開發送閘門
                DIPreference.getInstance().setNotifyBeadDistanceGoal(true);
            }
            if (DIPreference.getInstance().isNotifyBeadDistanceGoal()) {
                title = ChangeLanguageHelper.getStringById(R.string.Notification_achieveDistanceGoalTitle);
                DIPreference.getInstance().setBeadGoalDistanceSendDate(DateHelper.shared().getShortKeyString(new Date()));
                DIPreference.getInstance().setNotifyBeadDistanceGoal(false);
            }

        }

        // Only one notification is built per call, and its body always gives all three totals,
        // whichever goal set the title.
        if (title != null) {

            // The step count is cast to int to choose the plural form, and the same total,
            // formatted by displayNumber, fills the text.
            String steps = DIApplication.getAppContext().getResources().getQuantityString(R.plurals.Notification_stepsWithValue,
                    (int) realTimeWalkResponse.getTotalSteps(),
                    StringHelper.displayNumber(Long.valueOf(realTimeWalkResponse.getTotalSteps())));

            String kcal = String.format(ChangeLanguageHelper.getStringById(R.string.Notification_kcalWithValue),
                    StringHelper.displayNumber(Integer.valueOf((int) realTimeWalkResponse.getTotalCal())));
            String distance = StringHelper.formatNotificationDistance((int) realTimeWalkResponse.getTotalDistance()).toString();

            String reportBodyFormat = ChangeLanguageHelper.getStringById(R.string.Notification_dailyReportBody);
            String reportBody = String.format(Locale.getDefault(), reportBodyFormat, steps, distance, kcal);
                Intent resultIntent = new Intent(DIApplication.getAppContext(), MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(DIApplication.getAppContext());
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // The fixed request code 991 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
                // and the back stack built above opens MainActivity with its parent stack when the
                // notification is tapped.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(991, PendingIntent.FLAG_UPDATE_CURRENT);
                BeadsNotifyManager.makeNotify(BeadsNotifyManager.DAILY_REPORT_NOTIFICATION_ID, title, reportBody,
                        BitmapFactory.decodeResource(DIApplication.getAppContext().getResources(), R.drawable.icon),
                        resultPendingIntent);

        }
    }

    /**
     * Acts only while the device is both paired and connected; otherwise the latch is left as it
     * was.
     */
    private void checkAlertLowBatteryLevelWarning(){
        if(DIPreference.getInstance().isBeadDevicePaired()&&BLEManager.shared().isConnected()){
            // Example: 25 clears the latch, 18 shows the toast and sets it, 15 shows nothing, and
            // 30 clears it again, so the next drop to 20 or below warns again.
            if(getDeviceInfo()!=null&&getDeviceInfo().getBatteryPower()<=20){
                if(!isHasAlertLowBatteryLevelWarning()){//只提醒一次，所以要有Flag
                    DIApplication.showToastMsg(ChangeLanguageHelper.getStringById(R.string.Common_lowBatteryLevelWarning),true);
                    setHasAlertLowBatteryLevelWarning(true);
                }
            }else {
                // Also reached when deviceInfo is null, which clears the latch.
                setHasAlertLowBatteryLevelWarning(false);
            }
        }
    }
}
