/*
 * Pairs a bead found by a code that the user types or scans from a QR code. The text watcher
 * enables Pair only for valid input. doPair then starts a BLE scan and arms a 10 s timeout.
 * Broadcasts from the BLE layer drive the rest of the flow: a device-found broadcast leads to
 * founcDevice and then doConnect, and a connected broadcast leads to doWriteBondCommand. A
 * send-success broadcast marks the bead paired and replaces the pairing screens with
 * ProfileHealthFragment. The fields device and isFoundBeads carry the state of one attempt between
 * the receiver, the timeout and the connect step.
 */
package com.ixletix.shared.pair;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.base.ScanActivity;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.ixletix.shared.view.ProgressTextView;
import com.ixletix.shared.welcome.ProfileHealthFragment;
import com.ixletix.shared.welcome.WelcomeActivity;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

public class PairCodeFragment extends BaseFragment {
    public static final String TAG_FRAGMENT = "tag.VerifyCodeFragment";

    RelativeLayout btnPair;
    ProgressTextView textPair;
    ImageView cameraView;
    EditText editSNCode;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * Looper; the receiver uses it to run founcDevice there.
     */
    Handler handler;

    /**
     * The device accepted in the current attempt; null means none yet. doPair clears it so that
     * each attempt can accept exactly one device.
     */
    BluetoothDevice device;
    /**
     * Set by the device-found broadcast and cleared by doPair and stopScan; pairTimeout reads it
     * to decide whether the attempt has failed.
     */
    boolean isFoundBeads = false;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit, including the setText from a QR result, so the button state and
        // text colour always match the current text.
        @Override
        public void afterTextChanged(Editable s) {
            checkBtnPairEnable();
        }
    };
    View.OnClickListener onPairClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPair();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(" Enter Pair input code page ");
        View dashboardsView = inflater.inflate(R.layout.fragment_pair_code, container, false);

        // Consumes every touch so that taps do not fall through to views lying beneath this
        // fragment's layout.
        dashboardsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        textPair = (ProgressTextView) dashboardsView.findViewById(R.id.txv_pair);
        btnPair = (RelativeLayout) dashboardsView.findViewById(R.id.btn_pair);
        editSNCode = (EditText) dashboardsView.findViewById(R.id.edit_sn_code);
        cameraView = (ImageView) dashboardsView.findViewById(R.id.camera);

        btnPair.setOnClickListener(onPairClick);
        // Starts disabled because the field is empty; only checkBtnPairEnable enables it.
        btnPair.setEnabled(false);
        editSNCode.addTextChangedListener(textWatcher);
        // Focus and the keyboard are deferred by 300 ms so that they are requested after the newly
        // inflated view has been attached.
        try {
            if (editSNCode != null)
                editSNCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(editSNCode);
                        editSNCode.requestFocus();
                    }
                }, 300);
        } catch (NullPointerException npe) {
        }

        // 初始化Toolbar
        toolbar = dashboardsView.findViewById(R.id.toolbar);
        // Hides the keyboard through whichever of the two known host activities is present, then
        // pops this screen; any other host only pops.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof WelcomeActivity) {
                    ((WelcomeActivity) getActivity()).hideKeyboard(getActivity());
                } else if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        toolbar.setNavigationIcon(getBackIcon());

        // Registration here is paired with unregisterReceiver in onDestroyView, so broadcasts are
        // handled only while the view exists.
        setupReceiver();
        // The boolean result is not used; the call only triggers the permission request (code 29)
        // when either permission is missing.
        checkCameraPermissions();

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQRCode();
            }
        });

        return dashboardsView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the QR code scanner to read the SN code
     */
    private void startQRCode() {
        hideKeyboard(getContext());
        // Request code 99 is the value onActivityResult checks to recognise the scanner's result.
        startActivityForResult(new Intent(getActivity(), ScanActivity.class), Config.ATIVITY_RESULT_CODE_SCAN);
    }

    /**
     * Abandons the current attempt: it stops scanning, re-applies the input validation to
     * re-enable the button, and restores the Pair label if the fragment is still attached.
     */
    private void stopScan() {
        isFoundBeads = false;
        baseHandler.removeCallbacks(pairTimeout);
        BLEManager.shared().stopScan();
        checkBtnPairEnable();
        if (isAdded()) {
            if (textPair != null) {
                textPair.setText(getString(R.string.Pair_pairTitle));
                textPair.stopRotate();
            }
        }
    }

    /**
     * Starts one attempt: it resets the per-attempt state and passes the typed code to
     * BLEManager.startScan. The button stays disabled until stopScan re-validates the input.
     * pairTimeout fires 10000 ms later on baseHandler.
     */
    private void doPair() {
        device = null;
        isFoundBeads = false;
        hideKeyboard(getContext());
        textPair.startRotate();
        textPair.setText(getString(R.string.Pair_pairing));
        BLEManager.shared().startScan(editSNCode.getText().toString());
        btnPair.setEnabled(false);
        baseHandler.removeCallbacks(pairTimeout);
        baseHandler.postDelayed(pairTimeout, Config.BLE_SCAN_BY_CODE_TIMEOUT);
    }

    /**
     * Check button Pair enable or not
     */
    private void checkBtnPairEnable() {
        // The same test drives both the colour and the button: at least 10 characters that pass
        // validNumberEnglishFormat. An empty or 9-character string gives red text and a disabled
        // button. A 10-character string that passes the format check gives black text and an
        // enabled button.
        String code = editSNCode.getText().toString();
        if (code.length() >= 10 && StringHelper.validNumberEnglishFormat(code)) {
            editSNCode.setTextColor(Color.BLACK);
        } else
            editSNCode.setTextColor(Color.RED);

        if (code.length() >= 10 && StringHelper.validNumberEnglishFormat(code))
            btnPair.setEnabled(true);
        else
            btnPair.setEnabled(false);
    }


    /**
     * Runs on the main thread via handler. Scanning stops at the first hit. Only the first device
     * of an attempt triggers doConnect; later found broadcasts see this.device already set and are
     * ignored.
     */
    private void founcDevice(BluetoothDevice device) {
        BLEManager.shared().stopScan();

        Logger.d("BLE founcDevice device: " + this.device);
        if (this.device == null) {
            this.device = device;
            doConnect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any scan still running if the view is torn down in the middle of an attempt.
        BLEManager.shared().stopScan();
        getActivity().unregisterReceiver(receiver);
    }

    public void setupReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.pairing.device.found");
        filter.addAction("com.ixletix.pairing.connected");
        filter.addAction("com.ixletix.pairing.send.onSuccess");
        filter.addAction("com.ixletix.pairing.send.fail");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.device.found")) {
                // Setting the flag before anything else means a pending pairTimeout will not abort
                // an attempt that has already found its bead.
                isFoundBeads = true;
                BluetoothDevice device = intent.getParcelableExtra("DEVICE_FOUND_EXTRA");
                // If the extra is absent, rssi reads as Float.MIN_VALUE; it is only logged.
                float rssi = intent.getFloatExtra("DEVICE_FOUND_RSSI", Float.MIN_VALUE);
                String manufacturerData = intent.getStringExtra("DEVICE_FOUND_MANUFACTURER_DATA");
                String manufacturerId = intent.getStringExtra("DEVICE_FOUND_MANUFACTURER_ID");
                String FSN = intent.getStringExtra("DEVICE_FOUND_FSN");
                // The FSN is stored in preferences before connecting, whether or not this device
                // ends up being the one accepted.
                DIPreference.getInstance().setBeadSN(FSN);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        founcDevice(device);
                    }
                });

                Logger.e("PairCodeFragment 找到裝置" + device.getAddress() + ",rssi: " + rssi + ", manufacturerData: " + manufacturerData + "，manufacturerId: " + manufacturerId + ", FSN: " + FSN);

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.connected")) {
                Logger.e("PairCodeFragment BROADCAST_CONNECTED ");
                // The bond command is written 500 ms after the connected broadcast rather than
                // immediately.
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("PairCodeFragment BROADCAST_CONNECTED doWriteBondCommand ");
                        doWriteBondCommand();
                    }
                }, 500);

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.send.onSuccess")) {
                // On success it tells battery listeners to refresh, records the bead as paired,
                // and clears the save-profile flag before navigating.
                getActivity().sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
                DIPreference.getInstance().setBeadDeviceIsPaired(true);
                DIPreference.getInstance().setBeadSaveProfile(false);

                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pops two back-stack entries, then adds ProfileHealthFragment with bottom
                        // enter and exit animations on either host activity type.
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity())
                                    .addFragment(new ProfileHealthFragment(),
                                            R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                            R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        } else if (getActivity() instanceof WelcomeActivity) {
                            ((WelcomeActivity) getActivity())
                                    .addFragment(new ProfileHealthFragment(),
                                            R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                            R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        }
                    }
                });
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.send.fail")) {
                stopScan();
                showDialogMessage(getString(R.string.Error_pairErrorTitle), getString(R.string.Error_11_10));
            }
        }
    };
    /**
     * Runs 10 s after doPair. If no device-found broadcast arrived by then, it stops the scan and
     * shows the timeout dialog. If one did arrive, it does nothing and the connect flow continues.
     */
    Runnable pairTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isFoundBeads) {
                stopScan();
                showDialogMessage(getString(R.string.Error_pairErrorTitle), getString(R.string.Error_scanTimeoutErrorMessage));
            }
        }
    };

    /**
     * Calls buildBodhiManager before any BLE calls. The MAC address is saved to preferences and
     * set as BLEManager's current device before connectByPairing. With a null device, only the
     * manager build runs.
     */
    private void doConnect() {
        Logger.e("BLE BLEControlActivity doConnect..... ");
        DIApplication.getInstance().buildBodhiManager();

        if (device != null) {
            DIPreference.getInstance().setPairedBeadMacAddress(device.getAddress());
            BLEManager.shared().setCurrentDevice(device.getAddress());
            BLEManager.shared().connectByPairing();
        }
    }

    /**
     * Sends the bond command with true. The listener only broadcasts; the receiver handles
     * success and failure.
     */
    private void doWriteBondCommand() {
        BLEManager.shared().sendBeadBondCommand(true, new OnFetchListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse object) {
                Logger.e("BLE doWriteBondCommand onSuccess..... ");
                //Send write bond succeed broadcast
                DIApplication.getInstance()
                        .sendBroadcast(BLEManager.getSendBondSucceed());
            }

            @Override
            public void onFailure(DIException diError) {
                //Send write bond failed broadcast
                DIApplication.getInstance()
                        .sendBroadcast(BLEManager.getSendBondFailed());

                Logger.e("BLE doWriteBondCommand Error..... " + diError);
            }
        });
    }

    /**
     * Returns true only when both camera and external-storage read are granted. Otherwise it asks
     * for both under request code 29 and returns false.
     */
    public boolean checkCameraPermissions() {
        int perm = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        int read = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (read == PackageManager.PERMISSION_GRANTED && perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 29);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        Logger.e("PairCodeFragment onActivityResult ");
        // Only the scanner result with code 99 is handled. A null intent or a missing QRCode extra
        // leaves the field unchanged.
        if (requestCode == Config.ATIVITY_RESULT_CODE_SCAN) {
            if (dataIntent == null) return;

            if (dataIntent.getStringExtra("QRCode") == null)
                return;

            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    // setText triggers textWatcher, so a scanned code is validated exactly like a
                    // typed one; the cursor is then moved to the end.
                    editSNCode.setText(dataIntent.getStringExtra("QRCode"));
                    editSNCode.setSelection(editSNCode.getText().toString().length());
                }
            });
        }
    }
}
