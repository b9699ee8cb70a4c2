/*
 * Base activity that links a bead BLE device to the screen. While started, it listens for the
 * app's pairing, connection and data broadcasts and for Bluetooth adapter state changes. It turns
 * these into BLEManager calls and into the abstract Bead* hooks that subclasses implement. After a
 * connect or a successful pair send, it switches the device into synchronization mode, reads
 * device info, runs a pair or connect command sequence and then calls BeadConnected(). doScan()
 * checks, in order: Bluetooth feature, adapter on, the GPS provider (on M and later) and
 * permissions. The enable-Bluetooth and permission requests it starts call doScan() again from
 * their result callbacks.
 */
package com.ixletix.shared.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.beads.ConnectSequenceCommand;
import com.ixletix.shared.beads.PairSequenceCommand;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.service.SynchronizationService;
import com.ixletix.shared.utilities.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.response.DeviceInfoResponse;
import jalrivan.com.core.response.DeviceTimeResponse;
import jalrivan.com.core.util.DIException;

import java.util.Collections;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Implements the Google API client callbacks so that mEnableGps() can pass this activity as their
 * listener; every callback body is empty.
 */
public abstract class BLEControlActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes: REQUEST_ENABLE_BT goes with the enable-Bluetooth activity, PERMISSION_REQUEST
     * with the permission prompt and REQUEST_LOCATION with the location-settings resolution.
     */
    public static final int REQUEST_ENABLE_BT = 1;


    public static final int PERMISSION_REQUEST = 2;
    public static final int REQUEST_LOCATION = 3;

    /**
     * Maps each device to a float; getNearestDevice() returns the key with the smallest value, so
     * an empty map yields no device.
     */
    HashMap<BluetoothDevice, Float> map = new HashMap<>();
    LocationManager locationManager;

    LocationRequest locationRequest;
    LocationSettingsRequest.Builder locationSettingsRequest;
    PendingResult<LocationSettingsResult> pendingResult;
    GoogleApiClient googleApiClient;
    private boolean isBonded = false;
    /**
     * Records which post-connection path ran last: true after doAfterPairedCommand(), false after
     * doAfterConnectCommand().
     */
    private boolean isAfterPaired = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Rebuilds the manager only when a bead is stored as paired and BLEManager reports that it
        // was released; otherwise the existing manager is kept.
        if (DIPreference.getInstance().isBeadDevicePaired() && BLEManager.shared().isReleased()) {
            DIApplication.getInstance().buildBodhiManager();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the action string, compared without regard to case; actions not listed in
     * setupReceiver() never reach it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.connected")) {

                // On connect, queued commands are cleared and the log and synchronization flags
                // are turned off first. The post-connect sequence turns synchronization mode on
                // again 500 ms later, and only if a bead is stored as paired.
                BLEManager.shared().clearCommand();
                BLEManager.shared().setLogMode(false);
                BLEManager.shared().setSynchronization(false);

                if (DIPreference.getInstance().isBeadDevicePaired()) {
                    doAfterConnectCommand();
                }

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.send.onSuccess")) {
                Logger.e("BLE Activity 34 28 succrss...");
                // A successful pair send runs the pair path instead of the connect path; both end
                // in BeadConnected().
                doAfterPairedCommand();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.disconnected")) {

                // While BLEManager reports an upgrade, disconnects are ignored entirely: no
                // broadcast, no hook call and no retry.
                if (BLEManager.shared().isUpgrading()) {
                    return;
                }

                // Listeners refresh first, then the subclass is told. A retry starts only when a
                // bead is stored as paired, so an unpaired device is left disconnected.
                sendBroadcast(new Intent("com.ixletix.beads.battery.change"));

                BeadDisConnected();


                if (DIPreference.getInstance().isBeadDevicePaired()) {
                    BLEManager.shared().startRetry();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.get.device.info")) {

                // New device info only tells listeners to refresh the battery state.
                sendBroadcast(new Intent("com.ixletix.beads.battery.change"));

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.get.realtime.beads")) {


                BeadGetRuntimeBeads();

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.get.realtime.walk")) {

                BeadGetRuntimeWalk();

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.enable.notification")) {


            } else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // Adapter on and off transitions are handled in actionStateChange().
                actionStateChange(intent);

            }
        }
    };

    /**
     * The four hooks are called from the receiver and from the command sequences' onComplete();
     * subclasses update their own screens in them.
     */
    protected abstract void BeadGetRuntimeBeads();

    protected abstract void BeadGetRuntimeWalk();

    protected abstract void BeadConnected();

    protected abstract void BeadDisConnected();

    /**
     * Missing extras read as 0, which matches no state case, so nothing happens. Only the
     * transitions TURNING_OFF to OFF and TURNING_ON to ON act; a direct jump, such as OFF reported
     * with a previous state of ON, is only logged.
     */
    public void actionStateChange(Intent intent) {
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        final int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                Logger.e("BLE State Changed state STATE_OFF ");
                if (preState == BluetoothAdapter.STATE_TURNING_OFF)
                    sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Logger.e("BLE State Changed state STATE_TURNING_OFF ");
                break;
            case BluetoothAdapter.STATE_ON:
                Logger.e("BLE State Changed state STATE_ON ");
                // When Bluetooth comes back on with a bead stored as paired, the device is treated
                // as disconnected and a reconnection retry begins.
                if (DIPreference.getInstance().isBeadDevicePaired()) {
                    if (preState == BluetoothAdapter.STATE_TURNING_ON) {
                        sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
                        BeadDisConnected();
                        if (DIPreference.getInstance().isBeadDevicePaired()) {
                            BLEManager.shared().startRetry();
                        }
                    }
                }
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Logger.e("BLE State Changed state STATE_TURNING_ON ");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart() and unregistered in onStop(), so broadcasts are handled only
        // between these two calls.
        setupReceiver();
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // A retry starts only when the adapter is on, a bead is stored as paired, and BLEManager
        // is neither connected nor connecting, so no second attempt is stacked on a running one.
        if (BLEManager.shared().isBluetoothEnable() && DIPreference.getInstance().isBeadDevicePaired()) {
            if (!BLEManager.shared().isConnected() && !BLEManager.shared().isConnecting()) {
                BLEManager.shared().startRetry();
            }

        }

        // Posted rather than sent directly, so the battery broadcast goes out after onRestart()
        // returns.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver isn't registered;
            // any RuntimeException here is swallowed.
            unregisterReceiver(receiver);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Each action that the receiver tests must be added here. The receiver is not exported, so the
     * custom actions are received only from this app, while the system's adapter-state broadcast
     * still arrives.
     */
    public void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.pairing.connected");
        intentFilter.addAction("com.ixletix.pairing.disconnected");
        intentFilter.addAction("com.ixletix.get.device.info");
        intentFilter.addAction("com.ixletix.get.realtime.beads");
        intentFilter.addAction("com.ixletix.get.realtime.walk");
        intentFilter.addAction("com.ixletix.ble.enable.notification");
        intentFilter.addAction("com.ixletix.pairing.send.onSuccess");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Asks SynchronizationService for a sport sync through its command extra. startService may
     * throw IllegalStateException when the app is in the background; the request is then dropped.
     */
    private void getHealthData() {
        Intent intent = new Intent(DIApplication.getInstance(), SynchronizationService.class);
        intent.putExtra("EXTRA_COMMAND_ID", CommandKit.SyncSport);
        try {
            DIApplication.getInstance().startService(intent);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Timeline from the call: gesture state stopped at once, synchronization mode at 500 ms,
     * device-info fetch at 1000 ms. The success callback posts to the handler, starts
     * PairSequenceCommand, and stores the info and broadcasts without waiting for onComplete(). On
     * failure BeadDisConnected() is posted to the handler instead of BeadConnected().
     */
    private void doAfterPairedCommand() {

        this.isAfterPaired = true;
        BLENotificationManager.shared().setGestureState(BLENotificationManager.GESTURE_STATE.STOPED);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEManager.shared().switchSynchronizationMode(true);
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                BLEManager.shared().fetchDeviceInfo(true, new OnFetchListener<DeviceInfoResponse>() {
                    @Override
                    public void onSuccess(final DeviceInfoResponse t) {

                        Logger.e("BLE Activity PairSequenceCommand start...");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PairSequenceCommand pairSequenceCommand = new PairSequenceCommand();
                                pairSequenceCommand.setListener(new PairSequenceCommand.Listener() {
                                    @Override
                                    public void onComplete() {

                                        Logger.e("BLE Activity PairSequenceCommand onComplete");

                                        BeadConnected();

                                    }
                                });

                                pairSequenceCommand.start();

                                BeadsManager.shared().setDeviceInfo(t);
                                sendBroadcast(new Intent("com.ixletix.beads.battery.change"));

                            }
                        });
                    }

                    @Override
                    public void onFailure(DIException exception) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BeadDisConnected();
                            }
                        });
                    }
                });

            }
        }, 1000);
    }

    /**
     * Same timeline and order as doAfterPairedCommand(), but it runs ConnectSequenceCommand and
     * clears isAfterPaired.
     */
    private void doAfterConnectCommand() {

        this.isAfterPaired = false;

        BLENotificationManager.shared().setGestureState(BLENotificationManager.GESTURE_STATE.STOPED);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEManager.shared().switchSynchronizationMode(true);
            }
        }, 500);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                BLEManager.shared().fetchDeviceInfo(true, new OnFetchListener<DeviceInfoResponse>() {
                    @Override
                    public void onSuccess(final DeviceInfoResponse t) {

                        Logger.e("BLE Activity ConnectSequenceCommand start...");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConnectSequenceCommand connectSequenceCommand = new ConnectSequenceCommand();
                                connectSequenceCommand.setListener(new ConnectSequenceCommand.Listener() {
                                    @Override
                                    public void onComplete() {

                                        Logger.e("BLE Activity ConnectSequenceCommand onComplete");

                                        BeadConnected();

                                    }
                                });

                                connectSequenceCommand.start();

                                BeadsManager.shared().setDeviceInfo(t);
                                sendBroadcast(new Intent("com.ixletix.beads.battery.change"));

                            }
                        });

                    }

                    @Override
                    public void onFailure(DIException exception) {

                    }
                });


            }
        }, 1000);
    }

    /**
     * Returns true only when all four permissions are granted. Otherwise it asks for all four
     * together and returns false; the answer arrives in onRequestPermissionsResult() under
     * PERMISSION_REQUEST.
     */
    public boolean checkBluetoothPermissions() {

        final int checkLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        final int checkCoarseLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        final int checkBluetoothPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH);
        final int checkBluetoothAdminPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN);

        Logger.d("BLE Activity checkBluetoothPermissions locationPermission: " + checkLocationPermission +
                ", coarseLocationPermission: " + checkCoarseLocationPermission +
                ", bluetoothPermission: " + checkBluetoothPermissionCheck +
                ", bluetoothAdminPermission: " + checkBluetoothAdminPermissionCheck);

        if ((checkLocationPermission == PackageManager.PERMISSION_GRANTED) &&
                (checkCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) &&
                (checkBluetoothPermissionCheck == PackageManager.PERMISSION_GRANTED) &&
                (checkBluetoothAdminPermissionCheck == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.BLUETOOTH,
                            android.Manifest.permission.BLUETOOTH_ADMIN},
                    PERMISSION_REQUEST);
            return false;
        }
    }


    /**
     * Each failed precondition returns without scanning. Devices without Bluetooth fail silently,
     * while the other checks start a request for the user.
     */
    public void doScan() {
        Logger.e("BLE Activity doScan....");

        Context context = this;

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            return;
        }

        if (!BLEManager.shared().isBluetoothEnable()) {
            // 要求開啟手機藍芽
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }


        // On M and later a scan also needs the GPS provider. If it is off, the location-settings
        // flow starts; its REQUEST_LOCATION result goes to the superclass, so the scan is not
        // resumed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mEnableGps();
                return;
            }
        }

        // 如沒權限會要求授權
        if (!checkBluetoothPermissions()) {
            return;
        }


        // Whether the scan started is checked afterwards, but only to log it.
        BLEManager.shared().startScan();

        if (BLEManager.shared().isStartScan()) {
            Logger.e("BLE Activity 開始掃描");
        }
    }


    /**
     * Does nothing without the Bluetooth feature or with the adapter off, so it can be called in
     * any state.
     */
    public void doStopScan() {
        Logger.e("BLE Activity doStopScan  ");
        Context context = this;

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            return;
        }

        if (!BLEManager.shared().isBluetoothEnable()) {
            return;
        }

        BLEManager.shared().stopScan();

    }

    // mark: connect
    private void doPairing() {
        // Scanning stops before connecting, and the nearest device is then taken from the results
        // gathered so far.
        doStopScan();
        Logger.e("BLE Activity doPairing");
        doConnect();
    }

    private void doConnect() {
        Logger.e("BLE Activity doConnect..... ");
        // The manager is built before the device is chosen; if no device is found, nothing else
        // happens.
        DIApplication.getInstance().buildBodhiManager();
        BluetoothDevice device = getNearestDevice();
        if (device != null) {
            Logger.e("BLE Activity doConnect 開始配對: " + device.getAddress());
            // The address is stored as the current device before connectByPairing(), which
            // connects to the current device.
            BLEManager.shared().setCurrentDevice(device.getAddress());
            BLEManager.shared().connectByPairing();
        }
    }

    @Nullable
    private BluetoothDevice getNearestDevice() {
        // Collections.min with a null comparator uses natural ordering and throws
        // NoSuchElementException on an empty map, which returns null. min() returns one of the
        // map's own Float objects, so the identity test finds the entry it came from. For example,
        // {A: 2.5, B: 1.0} gives B.
        Float nearestDistance;
        try {
            nearestDistance = Collections.min(map.values(), null);
            for (BluetoothDevice device : map.keySet()) {
                if (map.get(device) == nearestDistance) {
                    return device;
                }
            }
        } catch (NoSuchElementException ignored) {
        }
        return null;
    }

    /**
     * Reads the device clock and only logs the result or the failure.
     */
    private void fetchTime() {
        BLEManager.shared().fetchTimeInfo(new OnFetchListener<DeviceTimeResponse>() {
            @Override
            public void onSuccess(DeviceTimeResponse t) {
                Logger.d("BLE Activity fetchTime " + t.toString());
            }

            @Override
            public void onFailure(DIException exception) {

                Logger.d("BLE Activity  fetchTime fail ");
            }
        });
    }

    /**
     * Sets the device time first and reads it back only after that call succeeds; a failed set
     * skips the read.
     */
    private final Runnable sendGetInfoRunnnable = new Runnable() {
        @Override
        public void run() {
            BLEManager.shared().settingTime(true, new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse t) {
                    fetchTime();
                }

                @Override
                public void onFailure(DIException exception) {
                }
            });
        }
    };
    // 配對
    private final Runnable pairingRunnable = new Runnable() {
        // Runs doPairing(), which stops scanning and connects to the nearest device.
        @Override
        public void run() {
            doPairing();
        }
    };

    /**
     * connect() is asynchronous and the settings check starts right after it. The client must be
     * built first because mResult() passes it to the Settings API.
     */
    public void mEnableGps() {
        Logger.e("BLE Activity mEnableGps....");
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        mLocationSetting();
    }

    /**
     * Describes a high-accuracy request every 1000 ms; the builder is kept in a field and built by
     * mResult().
     */
    public void mLocationSetting() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        mResult();
    }

    /**
     * RESOLUTION_REQUIRED shows the system dialog, whose answer returns under REQUEST_LOCATION.
     * SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do nothing, and a failure to send the dialog is
     * swallowed.
     */
    public void mResult() {
        pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(BLEControlActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("BLE Activity onActivityResult requestCode");
        // Only REQUEST_ENABLE_BT is handled here; every other code, including REQUEST_LOCATION,
        // goes to the superclass.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    doScan();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, which for PERMISSION_REQUEST is
        // ACCESS_FINE_LOCATION. For example, if fine location is granted but Bluetooth is denied,
        // doScan() runs again, fails the permission check and asks once more.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    doScan();
                }
                break;
            case PERMISSION_REQUEST:

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    doScan();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

}
