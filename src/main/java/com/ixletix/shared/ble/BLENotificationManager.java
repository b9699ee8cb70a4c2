/*
 * Keeps the bead device's notification and gesture modes in line with requestStartGestureMode.
 * Starting has two stages, notifitcaionBegin then gestureBegin, and stopping reverses them with
 * gestureEnd then notifitcaionEnd. Each stage records its progress in gestureState, and each
 * callback goes on only if the state still shows its own stage. build must run before any state
 * change, because setGestureState posts through the handler that build creates.
 */
package com.ixletix.shared.ble;

import android.content.Context;
import android.os.Handler;

import com.ixletix.shared.DIPreference;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.Timer;
import java.util.TimerTask;

public class BLENotificationManager {

    private static BLENotificationManager instance;
    private Context context;
    private GESTURE_STATE gestureState = GESTURE_STATE.STOPED;
    /**
     * Target mode. It is true by default, so a connected paired device is driven toward STARTED
     * until this is set to false.
     */
    private boolean requestStartGestureMode = true;

    private static Thread stopNotificationThread;
    private static Thread startNotificationThread;
    private Handler handler;

    private static Timer startNotificationTimer;
    /**
     * The activity resume and pause flags are only stored and returned. Nothing in this class
     * reads them.
     */
    boolean isResume;
    boolean isPause;


    public boolean isRequestStartGestureMode() {
        return requestStartGestureMode;
    }

    public void setRequestStartGestureMode(boolean requestGesture) {
        this.requestStartGestureMode = requestGesture;
    }

    /**
     * Order matters here. The timer compares ordinals against STOPING, so inserting or moving
     * constants changes which states it restarts.
     */
    public enum GESTURE_STATE {
        STARTING, BEGINED, BEGIN_FAIL, GESTER_STARTING, GESTER_START_FAIL, STARTED, STOPING, GESTER_END_FAIL, END_FAIL, STOPED
    }

    //singleton class
    public static BLENotificationManager shared() {
        if (instance == null) {
            synchronized (BLENotificationManager.class) {
                if (instance == null) {
                    instance = new BLENotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's looper, so build must be called from a thread
     * that has one. Repeated calls replace the context and handler but not the timer.
     */
    public BLENotificationManager build(Context context) {

        this.context = context;
        initNotificationTimer();
        handler = new Handler();
        return this;
    }

    public GESTURE_STATE getGestureState() {
        return gestureState;
    }

    /**
     * The write happens later, on the handler's thread, so a getGestureState right after this call
     * can still return the old value.
     */
    public void setGestureState(GESTURE_STATE state) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                gestureState = state;
            }
        });

    }

    //periodically brings the device's gesture notification mode in line with the requested mode
    public void initNotificationTimer() {
        // The timer is created once per process because the field is static. Passing true makes it
        // a daemon timer; it first runs after 5000 ms, then every 2000 ms.
        if (startNotificationTimer == null) {
            startNotificationTimer = new Timer(true);
            startNotificationTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Nothing is retried while the device is unpaired or disconnected. Whatever
                    // state was left behind is acted on once both conditions hold again.
                    if (DIPreference.getInstance().isBeadDevicePaired() && BLEManager.shared().isConnected()) {

                        // In stop mode, only STARTED or a failed gesture end triggers a new stop.
                        // END_FAIL and the in-between states are left alone.
                        if (!isRequestStartGestureMode()) {
                            if (getGestureState() == GESTURE_STATE.STOPED) {
                                return;
                            } else if (getGestureState() == GESTURE_STATE.GESTER_END_FAIL || getGestureState() == GESTURE_STATE.STARTED) {
                                BLENotificationManager.this.stopGestureNotification();
                            }

                        } else {
                            if (getGestureState() == GESTURE_STATE.STARTED) {
                                return;
                            } else if (getGestureState() == GESTURE_STATE.BEGIN_FAIL || (getGestureState().ordinal() >= GESTURE_STATE.STOPING.ordinal())) {
                                BLENotificationManager.this.startNotification(null);
                            } else if (getGestureState() == GESTURE_STATE.GESTER_START_FAIL) {
                                BLENotificationManager.this.startGestureNotification(null);
                            }
                        }

                    }

                }
            }, 5000, 2000);


        }
    }


    /**
     * Runs on a new thread. cb is left uncalled when the link is down or the begin request fails,
     * and it gets onSuccess(null) at once when start mode is off or gesture mode is already
     * STARTED.
     */
    public void startNotification(final OnFetchListener<BaseResponse> cb) {
        Logger.e("BLE BLENotificationManager startNotification...");
        startNotificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!BLEManager.shared().isConnected()) return;
                Logger.e("BLE BLENotificationManager startNotification..." + getGestureState());
                if (!isRequestStartGestureMode()) {
                    if (cb != null) cb.onSuccess(null);
                    return;
                }

                if (getGestureState() == GESTURE_STATE.STARTED) {
                    if (cb != null) cb.onSuccess(null);
                    return;
                }
                setGestureState(GESTURE_STATE.STARTING);
                BLEManager.shared().notifitcaionBegin(true, new OnFetchListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        if (!isRequestStartGestureMode()) {
                            Logger.w("BLE BLENotificationManager startNotification 39 01 success ");
                            if (cb != null) cb.onSuccess(null);
                            return;
                        }
                        // Proceeds only while the state still reads STARTING, so a stop or other
                        // transition in between ends this chain here.
                        if (getGestureState() == GESTURE_STATE.STARTING) {
                            setGestureState(GESTURE_STATE.BEGINED);
                            Logger.w("BLE BLENotificationManager startNotification 39 01 success ");
                            BLENotificationManager.this.startGestureNotification(cb);
                        }
                        startNotificationThread = null;

                    }

                    @Override
                    public void onFailure(DIException e) {
                        // cb is not notified of this failure. BEGIN_FAIL is left for the timer,
                        // which calls startNotification again.
                        if (getGestureState() == GESTURE_STATE.STARTING) {
                            Logger.d("BLE BLENotificationManager startNotification onFailure ");
                            setGestureState(GESTURE_STATE.BEGIN_FAIL);
                        }

                    }
                });


            }
        });
        startNotificationThread.start();

    }

    /**
     * Second start stage, run on the caller's thread. It returns without calling cb when start
     * mode is off or the state is already STARTED.
     */
    public void startGestureNotification(final OnFetchListener<BaseResponse> cb) {

        if (!isRequestStartGestureMode()) return;
        if (getGestureState() == GESTURE_STATE.STARTED) {
            return;
        }

        setGestureState(GESTURE_STATE.GESTER_STARTING);
        BLEManager.shared().gestureBegin(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // A success that arrives after GESTER_START_FAIL still counts and completes the
                // start. The failure is passed to cb with a null exception.
                if (getGestureState() == GESTURE_STATE.GESTER_STARTING || getGestureState() == GESTURE_STATE.GESTER_START_FAIL) {
                    setGestureState(GESTURE_STATE.STARTED);
                    if (cb != null) cb.onSuccess(null);
                    Logger.w("BLE BLENotificationManager startGestureNotification 39 04 01 onSuccess");
                }

            }

            @Override
            public void onFailure(DIException e) {
                if (getGestureState() == GESTURE_STATE.GESTER_STARTING) {
                    Logger.e("BLE BLENotificationManager  startGestureNotification 39 04 01 onFailure");
                    setGestureState(GESTURE_STATE.GESTER_START_FAIL);
                    if (cb != null) cb.onFailure(null);

                }
            }
        });

    }

    /**
     * First stop stage: it ends gesture mode and, on success, calls stopNotification. The body
     * runs on the calling thread because run() is called directly rather than start(). It is
     * skipped while the state is STOPED or while BLEManager reports isSynchronization.
     */
    public void stopGestureNotification() {
        if (isRequestStartGestureMode()) return;
        startNotificationThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (getGestureState() == GESTURE_STATE.STOPED) {
                    Logger.w("BLE BLENotificationManager 39 04 02 onSuccess");
                    return;
                }
                if (BLEManager.shared().isSynchronization()) {
                    Logger.w("BLE BLENotificationManager 39 04 02 onSuccess");
                    return;
                }
                setGestureState(GESTURE_STATE.STOPING);
                BLEManager.shared().gestureEnd(true, new OnFetchListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Only a state still at STOPING moves on to ending notification mode. A
                        // failure records GESTER_END_FAIL, which the timer stops again.
                        if (getGestureState() == GESTURE_STATE.STOPING) {
                            Logger.w("BLE BLENotificationManager 39 04 02 onSuccess");
                            stopNotification();
                        }
                    }

                    @Override
                    public void onFailure(DIException e) {
                        if (getGestureState() == GESTURE_STATE.STOPING) {
                            setGestureState(GESTURE_STATE.GESTER_END_FAIL);
                            Logger.e("BLE BLENotificationManager 39 04 02 onFailure");
                        }
                    }
                });


            }
        });
        startNotificationThread.run();

    }


    /**
     * Second stop stage, reached from the gestureEnd success. It sets STOPED or END_FAIL from the
     * reply without checking the current state first.
     */
    public void stopNotification() {
        //after stop gesture Mode
        if (isRequestStartGestureMode()) return;
        if (getGestureState() == GESTURE_STATE.STOPED) return;
        BLEManager.shared().notifitcaionEnd(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                setGestureState(GESTURE_STATE.STOPED);
                Logger.w("BLE BLENotificationManager 39 02 onSuccess  ");

            }

            @Override
            public void onFailure(DIException e) {
                setGestureState(GESTURE_STATE.END_FAIL);
                Logger.d("BLE BLENotificationManager 39 02 onFailure  ");
            }
        });


    }

    public boolean getActivityResume() {
        return isResume;
    }

    public void setActivityResume(boolean resume) {
        this.isResume = resume;
    }

    public boolean getActivityPause() {
        return isPause;
    }

    public void setActivityPause(boolean pause) {
        this.isPause = pause;
    }

}
