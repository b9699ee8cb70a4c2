/*
 * Pairs a bead that has already been identified. newInstance supplies the BluetoothDevice and the
 * number shown on screen. Pressing the button checks that Bluetooth is on, then connects through
 * BLEManager. A connected broadcast leads, after 500 ms, to the bond command. A send-success
 * broadcast marks the bead paired and opens ProfileHealthFragment. If the bond write fails, the
 * fragment reconnects when the link has dropped, or otherwise shows an error and re-enables the
 * button. A disconnect before pairing completes triggers a BLEManager retry.
 */
package com.ixletix.shared.pair;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.ProgressTextView;
import com.ixletix.shared.welcome.ProfileHealthFragment;
import com.ixletix.shared.welcome.WelcomeActivity;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

public class PairConfirmFragment extends BaseFragment {
    RelativeLayout btnPair;
    ProgressTextView textPair;
    private TextView txvSN;
    String realPin;
    EditText editVerifyCode;
    Handler handler;
    /**
     * Shown in txvSN when the view is created; it stays empty unless set before onCreateView.
     */
    private String snNumber = "";
    /**
     * With a null device, doConnect builds the manager but never connects.
     */
    private BluetoothDevice device;

    View.OnClickListener onVerifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPairConfirm();
        }
    };

    public PairConfirmFragment() {
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Stores the device and number in fields, not in the arguments Bundle.
     */
    public static PairConfirmFragment newInstance(BluetoothDevice device, String number) {
        PairConfirmFragment pairConfirmFragment = new PairConfirmFragment();
        pairConfirmFragment.setSnNumber(number);
        pairConfirmFragment.setDevice(device);
        return pairConfirmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        handler = new Handler();
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("device");
            snNumber = savedInstanceState.getString("sn", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", device);
        outState.putString("sn", snNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dashboardsView = inflater.inflate(R.layout.fragment_pair_confirm, container, false);
        // Swallows all touches so they do not reach views behind this screen.
        dashboardsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        textPair = (ProgressTextView) dashboardsView.findViewById(R.id.txv_pair);
        btnPair = (RelativeLayout) dashboardsView.findViewById(R.id.btn_send);
        txvSN = (TextView) dashboardsView.findViewById(R.id.txv_sn);

        btnPair.setOnClickListener(onVerifyClick);
        Logger.e(" Enter Pair confirm code page ");
        txvSN.setText(snNumber);

        // 初始化Toolbar
        toolbar = dashboardsView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's onBackPressed instead of popping the stack
                // directly.
                getActivity().onBackPressed();
            }
        });

        toolbar.setNavigationIcon(getBackIcon());

        setupReceiver();

        return dashboardsView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in setupReceiver from onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Beyond the bond actions, it also listens for disconnects so that a dropped link can be
     * retried before pairing completes.
     */
    public void setupReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.pairing.connected");
        filter.addAction("com.ixletix.pairing.disconnected");
        filter.addAction("com.ixletix.pairing.send.onSuccess");
        filter.addAction("com.ixletix.pairing.send.fail");
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("BLE PairConfirm BroadcastReceiver getAction: " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.connected")) {
                // Delays the bond write by 500 ms after the link reports connected.
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doWriteBondCommand();
                    }
                }, 500);
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.send.onSuccess")) {
                // Same completion as the code-entry path: battery refresh, the paired flag set,
                // the save-profile flag cleared, two pops, then ProfileHealthFragment.
                getActivity().sendBroadcast(new Intent("com.ixletix.beads.battery.change"));
                DIPreference.getInstance().setBeadDeviceIsPaired(true);
                DIPreference.getInstance().setBeadSaveProfile(false);
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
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
                // Only logged; recovery from a failed write happens in doWriteBondCommand's
                // onFailure.
                Logger.e("BLE Bead bond fail ");
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.disconnected")) {
                // Retries only while the bead is not yet recorded as paired; disconnects after
                // success are ignored here.
                if (!DIPreference.getInstance().isBeadDevicePaired()) {
                    BLEManager.shared().startRetry();
                }
            }
        }
    };

    /**
     * With Bluetooth off, it shows the error and returns before the spinner starts, so the button
     * stays usable. Otherwise it locks the button until stopPair.
     */
    private void doPairConfirm() {
        if (!BLEManager.shared().isBluetoothEnable()) {
            showDialogMessage(getString(R.string.Error_11_3), "");
            return;
        }
        textPair.startRotate();
        textPair.setText(getString(R.string.Pair_pairing));
        btnPair.setEnabled(false);

        doConnect();
    }

    private void doConnect() {
        // Checked again because doConnect is also re-entered from the bond-failure path, not only
        // from doPairConfirm.
        if (!BLEManager.shared().isBluetoothEnable()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialogMessage(getString(R.string.Error_11_3), "");
                    stopPair();
                }
            });
            return;
        }
        Logger.e("BLE BLEControlActivity doConnect..... ");
        DIApplication.getInstance().buildBodhiManager();

        if (device != null) {
            Logger.e("BLE BLEControlActivity doConnect 開始配對: " + device.getAddress());
            DIPreference.getInstance().setPairedBeadMacAddress(device.getAddress());
            BLEManager.shared().setCurrentDevice(device.getAddress());
            BLEManager.shared().connectByPairing();
        }
    }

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
                // If the link dropped, it reconnects; the next connected broadcast then retries
                // the bond write. If the link is still up, it shows the error on the main thread
                // and restores the button through stopPair.
                if (!BLEManager.shared().isConnected()) {
                    doConnect();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showDialogMessage(getString(R.string.Error_pairErrorTitle),
                                    getString(R.string.Error_11_10));
                            stopPair();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the button to its idle state so the user can start another attempt.
     */
    private void stopPair() {
        textPair.stopRotate();
        textPair.setText(getString(R.string.Pair_pairButton));
        btnPair.setEnabled(true);
    }

    private void doOSBond() {
        BLEManager.shared().Bond();
    }
}
