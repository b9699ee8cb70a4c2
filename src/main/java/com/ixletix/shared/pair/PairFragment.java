/*
 * Runs the Bluetooth pairing screen. When the fragment resumes as the last entry in the activity's
 * fragment list, it registers a receiver and starts a BLE scan through BLEManager. Before scanning
 * it walks the user through turning on Bluetooth, turning on GPS through the Play services
 * settings check, and granting runtime permissions. Each prompt ends the current doScan attempt,
 * and the result callbacks (onActivityResult, onRequestPermissionsResult and the Bluetooth
 * STATE_ON broadcast) call doScan again. A device-found broadcast saves the serial number, stops
 * scanning and pushes PairConfirmFragment, while the buttons lead to manual code entry, closing
 * the screen or starting the app.
 */
package com.ixletix.shared.pair;

import android.Manifest;
import android.app.Activity;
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
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.welcome.WelcomeActivity;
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

/**
 * Implements the GoogleApiClient callbacks so that mEnableGps can pass this fragment as the
 * listener; the callback bodies are empty.
 */
public class PairFragment extends BaseFragment implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    public static final String TAG_FRAGMENT = "tag.VerifyCodeFragment";
    /**
     * Created in onCreate on the thread running it, and used to post UI updates and navigation
     * from broadcast and button callbacks.
     */
    Handler handler;

    TextView txvFinding;
    ProgressBar probFinding;
    TextView btnCanfind;
    Button btnSkip;
    LocationManager locationManager;
    /**
     * Read by onCreateView, so it must be set before the view is built. True (set by newInstance)
     * turns the skip button into a Close button that pops the back stack; false keeps the skip
     * behaviour.
     */
    boolean isShowCloseButton = false;
    /**
     * Set once the enable-Bluetooth prompt is launched, so doScan does not launch it again;
     * onActivityResult clears it on any OK or cancelled result.
     */
    boolean checkBT = false;
    /**
     * Same guard for the location-settings prompt; only onActivityResult with request code 3
     * clears it.
     */
    boolean checkLoc = false;
    /**
     * State for the Play services location-settings check, rebuilt on each mEnableGps call.
     */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    LocationSettingsRequest.Builder locationSettingsRequest;
    PendingResult<LocationSettingsResult> pendingResult;

    public void setShowCloseButton(boolean showCloseButton) {
        isShowCloseButton = showCloseButton;
    }

    /**
     * Factory for opening the pairing screen with a close button; the plain constructor leaves
     * isShowCloseButton false, which gives the skip behaviour.
     */
    public static PairFragment newInstance() {
        PairFragment fragment = new PairFragment();
        fragment.setShowCloseButton(true);
        return fragment;
    }

    public PairFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(" Enter Pair page ");
        View rootView = inflater.inflate(R.layout.fragment_pair, container, false);
        btnSkip = (Button) rootView.findViewById(R.id.btn_skip);
        btnCanfind = (TextView) rootView.findViewById(R.id.txv_cannot_find);
        txvFinding = (TextView) rootView.findViewById(R.id.txv_finding);
        probFinding = (ProgressBar) rootView.findViewById(R.id.progress_finding);
        // Consumes every touch on the root view, so touches are not passed on to views beneath
        // this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        btnCanfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onStop directly to stop the scan and unregister the receiver before the
                // manual pairing-code screen is added. Any activity other than WelcomeActivity is
                // cast to MainActivity.
                PairFragment.this.onStop();
                if (getActivity() instanceof WelcomeActivity) {
                    ((WelcomeActivity)getActivity()).addFragment(new PairCodeFragment());
                } else {
                    ((MainActivity)getActivity()).addFragment(new PairCodeFragment());
                }
            }
        });
        if (isShowCloseButton) {
            btnSkip.setText(getString(R.string.Common_close));
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            // The action is posted through handler, so it runs after the click callback returns.
            // In WelcomeActivity it starts the app; elsewhere it only pops this screen.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 進行啟動Rosary
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (getActivity() instanceof WelcomeActivity) {
                                ((WelcomeActivity)getActivity()).startRosaApp();
                            } else {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                        }
                    });
                }
            });
        }

        // Rebuilds the BLE manager if it has been released, for example by the STATE_OFF branch of
        // the receiver, so that doScan works on a live manager.
        if (BLEManager.shared().isReleased()) {
            DIApplication.getInstance().buildBodhiManager();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded()) {
            return;
        }
        // Starts scanning only when this fragment is the last entry of the fragment list, so a
        // PairFragment resumed beneath another fragment stays idle. With fragments [Main, Pair],
        // the index is 2 - 1 = 1, and Pair matches.
        if (getActivity() != null &&
            getActivity().getSupportFragmentManager() != null &&
            getActivity().getSupportFragmentManager().getFragments().size() > 0) {
            int fragmentSize = getActivity().getSupportFragmentManager().getFragments().size() - 1;
            Fragment lastFragment = getActivity().getSupportFragmentManager().getFragments().get(fragmentSize);
            if (lastFragment instanceof PairFragment) {
                setupReceiver();
                Logger.e("BLE Pair doScan....onResume");
                this.doScan();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Also invoked directly from the cannot-find click and from founcDevice. Unregistering
        // throws IllegalArgumentException when the receiver is not registered, such as after
        // onResume skipped setupReceiver or onStop already ran, and that exception is ignored.
        super.onStop();
        this.doStopScan();
        try {
            this.getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {

        }
    }

    /**
     * One instance handles both the app's device-found broadcast and the system Bluetooth state
     * change; setupReceiver registers it for both actions.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.device.found")) {

                // The extras come from the sender of the device-found broadcast, and rssi defaults
                // to Float.MIN_VALUE when it is missing. The serial number is saved before the UI
                // hop, so it is stored even if founcDevice then returns because the fragment is
                // detached.
                final BluetoothDevice device = intent.getParcelableExtra("DEVICE_FOUND_EXTRA");
                float rssi = intent.getFloatExtra("DEVICE_FOUND_RSSI", Float.MIN_VALUE);
                String manufacturerData = intent.getStringExtra("DEVICE_FOUND_MANUFACTURER_DATA");
                String manufacturerId = intent.getStringExtra("DEVICE_FOUND_MANUFACTURER_ID");
                final String FSN = intent.getStringExtra("DEVICE_FOUND_FSN");
                DIPreference.getInstance().setBeadSN(FSN);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        founcDevice(device, FSN);
                    }
                });
                Logger.e("BLE Pair 找到裝置" + device.getAddress() + ",rssi: " + rssi +
                        ", manufacturerData: " + manufacturerData + "，manufacturerId: " + manufacturerId + ", FSN: " + FSN);
            }
            else if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // A missing state extra defaults to 0, which matches neither case and falls to
                // default. The previous-state value is read and discarded.
                int nCurrentBTState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", 0);
                switch (nCurrentBTState)
                {
                    case BluetoothAdapter.STATE_ON:
                        if (BLEManager.shared().isReleased()) {
                            DIApplication.getInstance().buildBodhiManager();
                        }
                        // Waits 500 ms after the adapter reports on before scanning, using
                        // baseHandler from BaseFragment rather than handler.
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.e("BLE Pair doScan....STATE_TURNING_ON");
                                doScan();
                            }
                        }, 500);
                        break;

                    // When Bluetooth goes off, scanning stops and the manager is released, so a
                    // later STATE_ON or onCreateView rebuilds it. The UI asks for Bluetooth and
                    // disables the cannot-find link until doScan enables it again.
                    case BluetoothAdapter.STATE_OFF:
                        doStopScan();
                        BLEManager.shared().release();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                txvFinding.setText(getString(R.string.Pair_turnOnBluetooth));
                                btnCanfind.setEnabled(false);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * The device-found action is registered as not exported, so only this app can deliver it. The
     * system's Bluetooth state action uses a plain registerReceiver call. Both registrations use
     * the same receiver object, which onStop unregisters.
     */
    public void setupReceiver() {
        // onResume also runs from the activity's back-stack listener: drop an earlier registration,
        // or each device-found broadcast arrives twice and opens two confirm screens
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.pairing.device.found");
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(receiver, stateFilter);
    }

    /**
     * Runs a chain of gates, each of which can return early: fragment attached, no bead already
     * paired, Bluetooth on, GPS on, permissions granted. The first time Bluetooth or GPS is off,
     * it launches a prompt and relies on a result callback to call doScan again. A later call
     * while the setting is still off just returns, because the flag is already set.
     */
    public void doScan() {
        if (!isAdded()) {
            return;
        }
        if (DIPreference.getInstance().isBeadDevicePaired()) {
            return;
        }
        Logger.e("BLE Pair doScan....");
        if (!checkBT && !BLEManager.shared().isBluetoothEnable()) {
            checkBT = true;
            Intent enableAdapter =new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //Intent to enable bluetooth adapter
            startActivityForResult(enableAdapter,1);
            return;
        }
        if (!BLEManager.shared().isBluetoothEnable()) {
            return;
        }
        // The GPS check runs on API 23 and above, and the location manager is fetched here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!checkLoc && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkLoc = true;
                mEnableGps();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }

        // checkBluetoothPermissions also requests any missing permissions, so returning here waits
        // for onRequestPermissionsResult with code 29.
        if (!this.checkBluetoothPermissions()) {
            return;
        }

        // UI changes are posted because doScan can be reached from receiver and result callbacks.
        // The scan starts right away, without waiting for the posted update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                txvFinding.setText(getString(R.string.Pair_scanning));
                probFinding.setVisibility(View.VISIBLE);
                btnCanfind.setEnabled(true);
            }
        });
        BLEManager.shared().startScan();
        Logger.e("BLE Pair 開始掃描");
    }

    /**
     * Called from onStop and the STATE_OFF branch. It hides the spinner but leaves the status text
     * unchanged.
     */
    public void doStopScan() {
        Logger.e("BLE Pair doStopScan");
        probFinding.setVisibility(View.GONE);
        BLEManager.shared().stopScan();
    }

    /**
     * Runs on handler after a device-found broadcast. Calling onStop first stops scanning and
     * unregisters the receiver, so later broadcasts cannot open a second confirm screen. It then
     * adds PairConfirmFragment with the device and serial number; in other activity types nothing
     * is opened.
     */
    private void founcDevice(BluetoothDevice device, String FSN) {
        if (!isAdded()) {
            return;
        }
        this.onStop();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).addFragment(PairConfirmFragment.newInstance(device , FSN));
        } else if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity)getActivity()).addFragment(PairConfirmFragment.newInstance(device , FSN));
        }
    }

    /**
     * Builds and connects a GoogleApiClient, then issues the settings check right after connect();
     * the onConnected callback does nothing.
     */
    public void mEnableGps() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        mLocationSetting();
    }

    /**
     * Describes high-accuracy updates every 1000 ms, so the settings check asks for the location
     * mode that such a request needs.
     */
    public void mLocationSetting() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1 * 1000);
        locationRequest.setFastestInterval(1 * 1000);
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        mResult();
    }

    public void mResult() {
        pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                locationSettingsRequest.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                // Only RESOLUTION_REQUIRED acts: it shows the system dialog to turn on location
                // under request code 3, so onActivityResult later clears checkLoc. SUCCESS and
                // SETTINGS_CHANGE_UNAVAILABLE do nothing, and a SendIntentException is ignored, so
                // checkLoc stays true and doScan will not prompt again.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            startIntentSenderForResult(status.getResolution().getIntentSender(), 3, null, 0, 0, 0, null);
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
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //判斷是否開放權限
    public boolean checkBluetoothPermissions() {

        // Returns true only when fine location, coarse location, BLUETOOTH and BLUETOOTH_ADMIN are
        // all granted. Otherwise it requests all four under code 29 and returns false.
        int hasCheckLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCheckCoarseLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasCheckBluetooth = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH);
        int hasCheckBluetoothAdmin = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_ADMIN);

        Logger.d("BLE Pair checkBluetoothPermissions locationPermission: " + hasCheckLocation + ", coarseLocationPermission: " + hasCheckCoarseLocation +
                ", bluetoothPermission: " + hasCheckBluetooth + ", bluetoothAdminPermission: " + hasCheckBluetoothAdmin);

        if( hasCheckLocation != PackageManager.PERMISSION_GRANTED ||
                hasCheckCoarseLocation != PackageManager.PERMISSION_GRANTED ||
                hasCheckBluetooth != PackageManager.PERMISSION_GRANTED ||
                hasCheckBluetoothAdmin != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN}, 29);
            return false;
        }
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is handled the same way for the Bluetooth request (code 1) and the
        // location dialog (code 3). On cancel, doScan runs while checkBT is still true, so it does
        // not relaunch the Bluetooth prompt; clearing checkBT afterwards lets a later call prompt
        // again. On OK no rescan starts here, and scanning resumes through onResume or the
        // STATE_ON broadcast.
        if( resultCode == Activity.RESULT_OK) {
            checkBT = false;
        } else if ( resultCode == Activity.RESULT_CANCELED) {
            doScan();
            checkBT = false;
        }
        if (requestCode == 3) {
            checkLoc = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which for code 29 is ACCESS_FINE_LOCATION. A
        // grant reruns doScan, which passes its permission gate only if all four permissions are
        // granted.
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Logger.e("BLE Pair doScan....REQUEST_ENABLE_BT PERMISSION_GRANTED");
                    doScan();
                }
                break;
            case 29:
                if(grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Logger.e("BLE Pair doScan....PERMISSION_REQUEST PERMISSION_GRANTED");
                    doScan();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
