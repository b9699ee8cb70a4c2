/*
 * Runs one health-data sync against the connected bead device for each intent it handles. It sends
 * four device commands in order: SyncRequest, the requested sync command, SyncSportEnd for sport,
 * then SyncEnd. Each command starts from the previous command's listener callback, and the shared
 * state field drops duplicate callbacks. Packets are collected in CommandController, then turned
 * into WorkoutDay and Workout records and saved through RealmManager on the handler thread. A
 * 15-second timeout, a disconnect broadcast and the last step all lead to finishService, which
 * stops the service and broadcasts timeout, failure or completion.
 */
package com.ixletix.shared.service;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.beads.SyncCommand;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.command.sync.packet.SportHeadPacket;
import jalrivan.com.core.command.sync.packet.SportPacket;
import jalrivan.com.core.controller.CommandController;
import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.BaseSyncResponse;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SynchronizationService extends IntentService {
    /**
     * Created in onCreate, which runs on the main thread, so posted work runs there rather than on
     * the worker thread. That posted work is the timeout and the database saves.
     */
    Handler handler;
    public static final String EXTRA_COMMAND_ID = "EXTRA_COMMAND_ID";
    public static final String EXTRA_RETRY_ID = "EXTRA_RETRY_ID";

    /**
     * Count of one; the worker thread waits on it in onHandleIntent while BLE callbacks drive the
     * sync.
     */
    private CountDownLatch doneSignal = new CountDownLatch(1);
    /**
     * The timeout runnable compares ordinals of this state, so the enum's declaration order
     * matters.
     */
    BodhiCommandState state;
    SyncCommand syncCommandItem;
    /**
     * Counts only packets whose byte at index 2 is 0x01. For sport it is compared with
     * totalHistoryCount, which comes from the SyncRequest response, to decide whether another
     * round is needed.
     */
    int receiveDataCount = 0;
    int totalHistoryCount = 0;
    /**
     * Read from EXTRA_RETRY_ID, -1 when absent. It is passed to SyncCommand.build and echoed in
     * the completion broadcast.
     */
    int resendId = -1;
    /**
     * Held in a field because it is filled while parsing and saved later inside a runnable posted
     * to the handler.
     */
    WorkoutDay workoutDay = null;

    /**
     * Armed in onCreate and re-armed on every counted packet, so it measures silence rather than
     * total sync time.
     */
    private int defaultTimeout = 15000;// milliseconds
    /**
     * finishService checks isTimeoutProcess first, so a timeout outranks a failure when it picks
     * the broadcast.
     */
    private boolean isSyncFail = false;
    private boolean isTimeoutProcess = false;

    public SynchronizationService(String name) {
        super(name);
    }

    public SynchronizationService() {
        this("");
    }

    public static CommandKit getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Static, so other classes can see which command is in progress through getCurrentCommand.
     */
    public static CommandKit currentCommand;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Null when the extra is missing; the check below then ends the service.
        currentCommand = (CommandKit) intent.getSerializableExtra(EXTRA_COMMAND_ID);
        resendId = intent.getIntExtra(EXTRA_RETRY_ID, -1);
        Logger.d("SynchronizationService currentCommand " + currentCommand);
        // Set before the early-exit check because finishService broadcasts only while this flag is
        // true. That way even an immediate exit sends a result.
        BLEManager.shared().setSynchronization(true);

        if (currentCommand == null || !BLEManager.shared().isConnected()) {
            isSyncFail = true;
            finishService();
            return;
        }
        // Periodic runtime timers and queued commands are cleared so no other BLE traffic
        // interleaves with the sync commands.
        BeadsManager.shared().stopAllRuntimeTimer();
        BLEManager.shared().clearCommand();
        // beginRequest's success handler proceeds only from none, so the state must be reset
        // before the first command.
        state = BodhiCommandState.none;
        BLEManager.shared().setSynchronization(true);
        beginRequest();


        try {
            // Blocks the IntentService worker, so the next queued intent is not handled while
            // callbacks for this one are still arriving.
            doneSignal.await();
        } catch (InterruptedException ex) {
            Logger.d("InterruptedException ");
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Not sticky: if the process is killed, the system does not recreate the service to
        // redeliver a sync.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Clears packets left from an earlier run before any new ones arrive.
        CommandController.shared().clearPackets();
        Logger.d("SynchronizationService  onCreate...." + this);

        BeadsManager.shared().stopGetWalkRuntimeTimer();
        BeadsManager.shared().stopGetDeviceRuntimeTimer();
        BeadsManager.shared().stopGetHealthTimer();

        BLEManager.shared().clearCommand();
        setupReceiver();
        receiveDataCount = 0;
        totalHistoryCount = 0;
        // The timeout is armed once per service instance here, not per handled intent.
        handler.postDelayed(timeout, defaultTimeout);

    }

    private void syncRequest() {

        if (!BLEManager.shared().isConnected()) {
            finishService();
            return;
        }
        beginRequest();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("SynchronizationService  onDestroy....");

        if (syncCommandItem != null) {
            // Finishes whichever command is still in flight when the service is torn down.
            syncCommandItem.finish();
        }
        BLEManager.shared().setSynchronization(false);

        // Pending runnables are removed so they cannot run against a destroyed service.
        handler.removeCallbacks(timeout);
        handler.removeCallbacks(beginRunable);

        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // swallowed.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Logger.d("Exception ");
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Logger.d("SynchronizationService  onTaskRemoved");
        finishService();
    }

    /**
     * Marks a timeout only if no counted packet arrived, then chooses a recovery step by state
     * ordinal. From startSync through packetend it calls endSync; for example, packetreceived is
     * ordinal 3, between 1 and 5. From none it calls endRequest. Any other state just finishes the
     * service.
     */
    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (receiveDataCount == 0) {
                isTimeoutProcess = true;
            }
            if (state.ordinal() > BodhiCommandState.startRequest.ordinal()
                    && state.ordinal() < BodhiCommandState.endSync.ordinal()) {

                endSync();
            } else if (state.ordinal() < BodhiCommandState.startRequest.ordinal()
                    && state.ordinal() < BodhiCommandState.endRequest.ordinal()) {
                endRequest();
            } else {
                finishService();
            }
        }
    };


    Runnable beginRunable = new Runnable() {
        @Override
        public void run() {
            syncRequest();

            Logger.d("SynchronizationService  begin...." + this);

        }
    };

    /**
     * Kept in a field so its own listener callbacks can finish it.
     */
    SyncCommand endSyncItem = null;


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("BLE SynchronizationService receiver stopSelf " + intent.getAction());

            // Only the disconnect action is registered, and it ends the sync at once.
            if ("com.ixletix.pairing.disconnected".equals(intent.getAction())) {

                isSyncFail = true;
                finishService();
            }
        }
    };


    private void setupReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.ixletix.pairing.disconnected");

        registerReceiver(receiver, filter);
    }


    /**
     * Lets the sport round-trip continue only after the Realm save has reported back.
     */
    interface onSaveToDBCallback {
        void onFinish();
    }

    /**
     * Chooses the packet handler by the current command type.
     */
    private void saveToDatabase(onSaveToDBCallback callback) {
        try {
            if (currentCommand == CommandKit.SyncSport) {
                handleSportPacketList(callback);
            } else if (currentCommand == CommandKit.SyncSleep || currentCommand == CommandKit.SyncSleepHistory) {
                handleSleepPacketList(callback);
            } else if (currentCommand == CommandKit.SyncBodhiHistory) {
                handleBodhiPacketList(callback);
            }
        } catch (ConcurrentModificationException e) {
            Logger.e("SynchronizationService ConcurrentModificationException ");
        }

    }


    /**
     * Turns the buffered packets into one WorkoutDay from the head packet and one Workout per
     * remaining packet. The saves are then posted to the handler thread. If the head packet is
     * missing or its date is invalid, it returns without saving and without calling the callback.
     */
    private void handleSportPacketList(onSaveToDBCallback callback) {
        Logger.d("SynchronizationService handleSportPacketList ......getHeadPacket: " + CommandController.shared().getHeadPacket());
        if (!(CommandController.shared().getHeadPacket() instanceof SportHeadPacket)) {
            return;
        }
        List<Workout> workoutsResult = new ArrayList<>();


        SportHeadPacket headPacket = (SportHeadPacket) CommandController.shared().getHeadPacket();

        List<SportPacket> packets = (List) CommandController.shared().getPackets();
        Logger.d("SynchronizationService handleSportPacketList ......packets :" + packets.size());

        if (null == headPacket) {
            return;
        }
        int startHour = headPacket.getStartHour();
        int interval = headPacket.getInterval();
        // The base time is the head packet's year, month and day at its start hour, with minutes
        // and seconds set to zero.
        Date date = DateHelper.shared().getDate(headPacket.getYear(), headPacket.getMonth(), headPacket.getDay(), startHour, 0, 0);
        if (!DateHelper.isValidData(date)) {

            return;
        }

        // Zero-based index among non-head packets only; with packets head, p, p, the two workouts
        // get counters 0 and 1. Workout.build receives it together with the interval.
        int counter = 0;
        for (SportPacket packet : packets) {
            try {
                if (packet.isHead()) {
                    workoutDay = WorkoutDay.build(date, packet);
                    continue;
                }

            } catch (NullPointerException e) {

                // A packet that throws NullPointerException from isHead is skipped, and counter
                // does not advance.
                continue;
            }

            Workout workout = Workout.build(date, interval, packet, counter);
            workoutsResult.add(workout);
            Logger.d("SynchronizationService handleSportPacketList save workout date: " + date + ", interval:" + interval + ", counter: " + counter
                    + ", startTime: " + workout.getStart_time() + ", endtime: " + workout.getEnd_time() + "," + workout.getSteps());
            counter++;
        }

        // The list and the day are captured here, and the Realm writes happen later on the handler
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (workoutDay != null) {
                    RealmManager.getInstance().save(workoutDay, true, new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.d("SynchronizationService handleSportPacketList onSuccess workoutDay: " + workoutDay.getSteps() + "," + workoutDay.getDateKey());
                        }

                        @Override
                        public void onFailure(DIException e) {


                        }
                    });


                }

                // The callback runs on both success and failure, so the sync chain continues even
                // when the save fails.
                RealmManager.getInstance().saveOrUpdateWorkoutList(workoutsResult, new RealmManager.OnBasicCallback() {
                    @Override
                    public void onSuccess() {
                        // Tells listeners in the app that new workout data has been stored.
                        DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.beads.save.workout.day.list"));
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(DIException e) {

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    private void handleSleepPacketList(onSaveToDBCallback callback) {

    }

    private void handleBodhiPacketList(onSaveToDBCallback callback) {

    }

    enum BodhiCommandState {
        none, startRequest, startSync, packetreceived, packetend, endSync, endRequest, stop, stopsync

    }

    /**
     * Sends SyncRequest. The first successful response moves state to startRequest. For sport it
     * reads the history count: zero skips straight to endRequest, anything else calls start. Other
     * commands call start directly.
     */
    public void beginRequest() {
        if (!BLEManager.shared().isConnected()) {
            finishService();
            return;
        }


        BLEManager.shared().setSynchronization(true);
        Logger.d("SynchronizationService execute beginRequest command " + currentCommand);

        SyncCommand item = SyncCommand.build(CommandKit.SyncRequest);
        item.setListener(new OnFetchListener<BaseSyncResponse>() {
            @Override
            public void onSuccess(BaseSyncResponse response) {

                // Ignores repeated or late success callbacks once the chain has moved past none.
                if (state != BodhiCommandState.none) return;

                if (response != null) {
                    Logger.d("BLE SynchronizationService beginRequest onSuccess " + currentCommand + "，getSportHistoryCount:" + response.getSportHistoryCount());

                    state = BodhiCommandState.startRequest;

                    if (currentCommand == CommandKit.SyncSport) {
                        totalHistoryCount = response.getSportHistoryCount();
                        receiveDataCount = 0;
                        if (totalHistoryCount == 0) {
                            endRequest();
                        } else {
                            start();
                        }
                    } else {
                        start();

                    }

                }
                item.finish();
            }

            @Override
            public void onFailure(DIException e) {
                // A failure after a successful request is ignored. Before that, the sync is marked
                // failed and ended.
                if (state != BodhiCommandState.startRequest) {
                    Logger.w("SynchronizationService beginRequest onFailure " + currentCommand + ", state: " + state);
                    item.finish();
                    syncCommandItem = null;
                    isSyncFail = true;
                    finishService();
                }

            }
        });
        // Referenced so onDestroy can finish it if the service stops mid-command.
        syncCommandItem = item;
        BLEManager.shared().executeCommandImmediately(item);
    }


    /**
     * Sends the data command with resendId. Its listener buffers packets and decides whether to
     * run another round, end the sync, or fail.
     */
    public void start() {

        if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
            finishService();
            return;
        }

        Logger.d("SynchronizationService execute start sync command " + currentCommand);
        SyncCommand item = SyncCommand.build(currentCommand, resendId);
        item.setSyncListener(new SyncCommand.Listener() {
            @Override
            public void onPacketBegin() {

                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }

                // Only the first begin of a round clears the buffer and tells CommandController
                // which request the packets belong to. Later rounds arrive from packetend, so they
                // clear again after the previous round was handed to saveToDatabase.
                if (state != BodhiCommandState.startSync) {
                    CommandController.shared().clearPackets();
                    CommandController.shared().setCurrentSyncRequest(currentCommand);
                    state = BodhiCommandState.startSync;
                    Logger.d("SynchronizationService onPacketBegin " + currentCommand);
                }

            }

            @Override
            public void onPacketReceived(byte[] packet) {
                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }

                state = BodhiCommandState.packetreceived;
                Logger.d("SynchronizationService onPacketReceived " + currentCommand + ", " + BLEManager.byteArrayToHex(packet));

                // Only packets with 0x01 at index 2 count toward receiveDataCount and push the
                // timeout back; every packet is still buffered.
                if (packet[2] == 0x01) {

                    receiveDataCount++;
                    handler.removeCallbacks(timeout);
                    handler.postDelayed(timeout, defaultTimeout);
                }
                CommandController.shared().addPacket(packet);
            }

            @Override
            public void onPacketEnd() {

                Logger.d("SynchronizationService  onPacketEnd state: " + state);
                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {

                    finishService();
                    return;
                }

                // onPacketEnd and onSyncFail share this guard, so only one of them acts per round.
                if (state == BodhiCommandState.packetend) return;
                state = BodhiCommandState.packetend;

                item.finish();
                syncCommandItem = null;

                Logger.w("SynchronizationService start onPacketEnd  currentCommand: " + currentCommand + ", receiveDataCount: " + receiveDataCount + ", totalHistoryCount: " + totalHistoryCount);

                if (currentCommand == CommandKit.SyncSport) {

                    // Example: total 3, received 1. The buffer is saved, and start runs again for
                    // the next round only after the save callback fires.
                    if (receiveDataCount < totalHistoryCount) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveToDatabase(new onSaveToDBCallback() {
                                    @Override
                                    public void onFinish() {
                                        start();
                                    }
                                });

                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveToDatabase(null);

                            }
                        });

                        // Runs immediately; the save posted above happens later on the handler
                        // thread.
                        endSync();

                    }


                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveToDatabase(null);

                        }
                    });

                    endSync();
                }
            }

            @Override
            public void onSyncFail() {

                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {

                    finishService();
                    return;
                }
                if (state == BodhiCommandState.packetend) return;
                state = BodhiCommandState.packetend;

                item.finish();
                syncCommandItem = null;
                // Makes finishService send the failure broadcast unless a timeout was already
                // recorded.
                isSyncFail = true;
                endSync();
            }
        });
        syncCommandItem = item;
        BLEManager.shared().executeCommandImmediately(item);

    }

    /**
     * Builds the end command only for sport, then moves on to endRequest whether the device
     * accepts or rejects it; other commands go straight to endRequest. Only success advances
     * state to endSync.
     */
    public void endSync() {
        Logger.d("SynchronizationService execute endSync command");

        if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {

            finishService();
            return;
        }

        if (currentCommand == CommandKit.SyncSport) {
            endSyncItem = SyncCommand.build(CommandKit.SyncSportEnd);
        } else {
            endRequest();
            return;
        }


        endSyncItem.setListener(new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }
                if (state == BodhiCommandState.endSync) return;
                Logger.d("SynchronizationService endsync success ");
                endSyncItem.finish();
                syncCommandItem = null;
                state = BodhiCommandState.endSync;
                endRequest();


            }

            @Override
            public void onFailure(DIException e) {
                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }
                if (state == BodhiCommandState.endSync) return;
                Logger.w("SynchronizationService endsync. 失敗再 , " + state);

                endSyncItem.finish();
                syncCommandItem = null;
                // Failure still closes the session with endRequest, but state stays below endSync.
                endRequest();
            }
        });
        syncCommandItem = endSyncItem;
        BLEManager.shared().executeCommandImmediately(endSyncItem);
    }

    /**
     * Sends SyncEnd; success and failure both end the service, and only success records
     * endRequest.
     */
    private void endRequest() {
        if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {

            finishService();
            return;
        }
        Logger.d("SynchronizationService execute endRequest command ");

        SyncCommand item = SyncCommand.build(CommandKit.SyncEnd);
        item.setListener(new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }
                if (state == BodhiCommandState.endRequest) return;

                Logger.d("SynchronizationService endRequest success ");
                item.finish();
                syncCommandItem = null;
                state = BodhiCommandState.endRequest;
                finishService();
            }

            @Override
            public void onFailure(DIException e) {
                if (!BLEManager.shared().isConnected() || !DIPreference.getInstance().isBeadDevicePaired()) {
                    finishService();
                    return;
                }
                if (state == BodhiCommandState.endRequest) return;
                Logger.w("SynchronizationService endRequest onFailure , " + state);

                item.finish();
                syncCommandItem = null;
                finishService();
            }
        });
        syncCommandItem = item;
        BLEManager.shared().executeCommandImmediately(item);
    }

    /**
     * stopSelf always runs, but the broadcast part runs at most once because it clears the
     * synchronization flag that later calls check. A timeout broadcast takes precedence over a
     * failure broadcast, and the completion broadcast carries the command and retry id.
     */
    private void finishService() {
        // Releases the worker waiting in onHandleIntent.
        doneSignal.countDown();
        stopSelf();
        if (!BLEManager.shared().isSynchronization()) return;

        BLEManager.shared().setSynchronization(false);

        // stopsync has the highest ordinal, so a timeout firing afterwards only reaches
        // finishService, which returns early.
        state = BodhiCommandState.stopsync;
        if (isTimeoutProcess) {
            Logger.d("BLE SynchronizationService finish ..BROADCAST_SYNC_HEALTH_TIMEOUT");
            sendBroadcast(new Intent("com.ixletix.ble.sync.health.timeout"));

        } else if (isSyncFail) {
            Logger.d("BLE SynchronizationService finish ..BROADCAST_SYNC_HEALTH_FAIL");
            sendBroadcast(new Intent("com.ixletix.sync.health.fail"));

        } else {
            Logger.d("BLE SynchronizationService finish ..BROADCAST_SYNC_HEALTH_COMPLETE");
            Intent intent = new Intent("com.ixletix.sync.health.compete");
            intent.putExtra(EXTRA_COMMAND_ID, currentCommand);
            intent.putExtra(EXTRA_RETRY_ID, resendId);
            sendBroadcast(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only through intents; binding is not supported.
        return null;
    }
}
