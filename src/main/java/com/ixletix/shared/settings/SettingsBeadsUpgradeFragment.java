/*
 * Checks whether a newer firmware build exists for the connected bead and, on request, downloads
 * it and flashes it over Bluetooth DFU while driving one 0–100 progress bar. onCreateView wires
 * the views and calls refreshUpgradeInformation, whose server reply goes through refresh to show
 * either an upgrade panel or the current version. The upgrade button leads through
 * showUpdateConfirm and doUpdate to a file download, then doUploadFirmwareProcess hands the zip to
 * DfuService, and dfuProgressListener maps the library's callbacks onto the bar. Finished and
 * failed runs go through completeDfu or failDfu, which cancel the 120-second FWUpgradeTimeout and
 * delete the temp file; a disabled upgrade button is the in-progress marker that failDfu and the
 * timeout check.
 */
package com.ixletix.shared.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.response.SWVersionInfo;
import com.ixletix.shared.service.DfuService;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.ProgressTextView;

import java.io.File;
import java.io.IOException;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class SettingsBeadsUpgradeFragment extends BaseFragment {

    private View rootView;
    private Button btnUpgrade;
    private TextView txvNewVersionHint;
    private View upgradeLayout;
    private ProgressTextView versionTxv;
    /**
     * Read once in onCreateView; doUploadFirmwareProcess uses its address and name as the DFU
     * target and shows an unpair error instead when it is null.
     */
    private BluetoothDevice selectedDevice;
    private ProgressBar updateProgressBar;
    /**
     * One bar covers the whole upgrade with max 100: 5 after download, 10 entering bootloader, 15
     * connecting, 20 started, then 20..100 from the DFU percentage.
     */
    ProgressBar progressDfu;
    /**
     * Set by refresh only when the server version is newer than the device's; doUpdate downloads
     * from it.
     */
    private String fileUrl;
    /**
     * Uri handed back by the download; passed to the DFU starter as the zip.
     */
    private Uri fileStreamUri;
    /**
     * Temp file in the public Downloads folder; deleteFirmwareFile removes it and clears this
     * field after completion or failure.
     */
    private File firmwareFile;
    /**
     * When false, showUpdateConfirm shows a confirmation dialog before doUpdate; with the initial
     * true it calls doUpdate directly.
     */
    boolean isCharging = true;

    /**
     * Milestone positions on the 0–100 bar, set from the download callback and from the DFU
     * listener.
     */
    private static final int PROGRESS_DOWNLOAD_FIRMWARE = 5,
            PROGRESS_DFU_BOOTLOADER = 10,
            PROGRESS_DFU_CONNECTING = 15,
            PROGRESS_DFU_STARTED = 20;



    public SettingsBeadsUpgradeFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base class may supply a view; only when it returns null is the layout inflated here,
        // with no parent.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_settings_beads_update, null, false);

        }

        // Returning true consumes every touch on the root, so touches on empty areas do not pass
        // to the parent views.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        versionTxv = rootView.findViewById(R.id.bead_version);
        btnUpgrade = rootView.findViewById(R.id.btn_update);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().onBackPressed();
            }
        });

        txvNewVersionHint = rootView.findViewById(R.id.txv_new_firmware);
        upgradeLayout = rootView.findViewById(R.id.upgrade_layout);
        progressDfu = (ProgressBar) rootView.findViewById(R.id.progress_dfu);


        toolbar.setNavigationIcon(getBackIcon());

        // Snapshot of the device at view creation; a device connected later is not picked up until
        // the view is recreated.
        selectedDevice = BLEManager.shared().getConnectedDevice();
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showUpdateConfirm();
            }
        });
        progressDfu.setMax(100);
        progressDfu.setProgress(0);
        // Asks for storage permissions up front so the download folder is writable by the time the
        // user taps upgrade; the result is not used here.
        checkExternalStoragePermissions();
        refreshUpgradeInformation();
        // Registered on each view creation and unregistered in onDestroyView, so progress
        // callbacks only reach a live view.
        DfuServiceListenerHelper.registerProgressListener(getActivity(), dfuProgressListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the post-upgrade reconnect poll so it does not run against a destroyed view.
        baseHandler.removeCallbacks(checkBLEconnect);
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), dfuProgressListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Compares the server version, parsed from a string, with the device's FWVersion. Example:
     * server "12" and device 11 show the upgrade panel with the new version formatted; server "11"
     * and device 11 stop the spinner and show the current version as up to date. With null info or
     * no device info nothing changes and the checking spinner keeps rotating.
     */
    private void refresh(SWVersionInfo info) {
        if(!isAdded()) return;
        if (info != null && BeadsManager.shared().getDeviceInfo() != null) {
            int version = 0;
            // A null server version is treated as 0.
            if(info.getVersion() != null) version = Integer.valueOf(info.getVersion());
            Logger.d("swinfo: " + info.getVersion() + ", " +
                    "getDisplayFWVersion: " + BeadsManager.shared().getDeviceInfo().getFWVersion() + ", " + version
            );

            if (version > BeadsManager.shared().getDeviceInfo().getFWVersion()) {
                fileUrl = info.getUrl();
                upgradeLayout.setVisibility(View.VISIBLE);
                versionTxv.setVisibility(View.GONE);
                progressDfu.setProgress(0);
                // Re-enabling matters because failDfu and FWUpgradeTimeout treat a disabled button
                // as an upgrade in progress.
                btnUpgrade.setEnabled(true);
                txvNewVersionHint.setText(String.format(getString(R.string.Settings_newFirmwareToUpdate),
                        BeadsManager.shared().getDeviceInfo().getDisplayFWVersion(Integer.valueOf(info.getVersion()))));
            } else {
                versionTxv.stopRotate();
                if(BeadsManager.shared().getDeviceInfo() != null) {
                    versionTxv.setText(BeadsManager.shared().getDeviceInfo().getDisplayFWVersion() + "\n"
                            + getString(R.string.Settings_deviceIsUpToDate));
                }
            }
        }
    }

    /**
     * Resets the screen to the rotating "checking" state and hides the upgrade panel before asking
     * the server. With no network it skips the request and shows the current version as up to
     * date.
     */
    private void refreshUpgradeInformation() {

        versionTxv.setVisibility(View.VISIBLE);
        versionTxv.startRotate();
        versionTxv.setText(getString(R.string.Settings_checkingUpdate));
        upgradeLayout.setVisibility(View.GONE);
        if(!CommManager.getInstance().checkNetWorkState(getContext())) {
            versionTxv.stopRotate();
            if(BeadsManager.shared().getDeviceInfo() != null) {
                versionTxv.setText(BeadsManager.shared().getDeviceInfo().getDisplayFWVersion() + "\n"
                        + getString(R.string.Settings_deviceIsUpToDate));
            }
            return;
        }

        // Results are posted to baseHandler and rechecked with isAdded, so views are only touched
        // while the fragment is attached.
        CommManager.getInstance().upgradeURL(new Request.RequestListener() {
            @Override
            public void onStart(final Request request) {

            }

            @Override
            public void onEnd(final Request request) {

            }

            @Override
            public void onSuccess(final Request request, final Object obj) {
                // A null or non-SWVersionInfo result is ignored and leaves the spinner rotating.
                if (obj != null && obj instanceof SWVersionInfo) {
                    final SWVersionInfo info = (SWVersionInfo) obj;
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                refresh(info);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(final Request request, final RequestError error) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // On failure an error dialog is shown and the screen falls back to the
                            // current version text.
                            showDialogMessage(null, getString(R.string.Error_2_1));
                            versionTxv.stopRotate();
                            if(BeadsManager.shared().getDeviceInfo() != null) {
                                versionTxv.setText(BeadsManager.shared().getDeviceInfo().getDisplayFWVersion() + "\n"
                                        + getString(R.string.Settings_deviceIsUpToDate));
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * When permissions are missing, the check requests them and returns false, so the user has to
     * tap upgrade again after granting.
     */
    private void showUpdateConfirm() {
        //If checks external storage permissions not granted, request it.
        if (!checkExternalStoragePermissions()) {
            return;
        }
        if(!isCharging) {
            // The dialog's only button proceeds with the update.
            alertDialog =
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.Settings_updateFirmwareConfirmTitle))
                            .setMessage(getString(R.string.Settings_updateFirmwareConfirmMessage))
                            .setNegativeButton(getString(R.string.Common_dismiss), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    doUpdate();
                                }
                            }).create();
            alertDialog.show();
        } else {
            doUpdate();
        }
    }

    /**
     * Requires a live BLE connection. The timeout starts before the download, so its 120 seconds
     * cover both the download and the DFU transfer.
     */
    private void doUpdate() {
        if(!BLEManager.shared().isConnected()) {
            showDisconnectedBeadDialog();
            return;
        }
        startUpgradeTimeout();
        File file;
        // The public Downloads directory is created if missing, so createTempFile has a target
        // folder.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if(!root.exists()) {
            root.mkdirs();
        }
        try{
            // createTempFile adds a unique part between the prefix and the "firmware.zip" suffix,
            // so repeated downloads do not overwrite each other.
            file = File.createTempFile("rosa", "firmware.zip", root);
            firmwareFile = file;
            // Disabling marks the upgrade as in progress for failDfu and FWUpgradeTimeout.
            btnUpgrade.setEnabled(false);
            CommManager.getInstance().downloadFile(fileUrl, file, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {
                }

                @Override
                public void onEnd(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object obj) {
                    // Only a Uri result continues to DFU; any other result leaves the button
                    // disabled until the timeout fails the run.
                    if(obj instanceof Uri) {
                        fileStreamUri = ((Uri) obj);
                        DIApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The animated setProgress(int, boolean) exists only from API 24
                                // (N); older versions use the plain setter.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressDfu.setProgress(PROGRESS_DOWNLOAD_FIRMWARE, true);
                                } else {
                                    progressDfu.setProgress(PROGRESS_DOWNLOAD_FIRMWARE);
                                }
                            }
                        });
                        // Called directly from the download callback rather than posted, while the
                        // bar update is queued on the UI thread.
                        doUploadFirmwareProcess();
                    }
                }

                @Override
                public void onFail(Request request, RequestError error) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showDialogMessage(getString(R.string.Error_updateFirmwareErrorTitle), getString(R.string.Error_2_1));
                            }
                        }
                    });
                    // Cleanup runs at once; only the dialog waits for the handler.
                    failDfu();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks BLEManager as upgrading and clears the cached device info, so checkBLEconnect later
     * waits until the bead reports fresh info.
     */
    private void doUploadFirmwareProcess() {
        Logger.w("BLE Dfu doUploadFirmwareProcess　" + selectedDevice);

        if(selectedDevice == null) {
            showDialogMessage(getString(R.string.Error_unpairErrorTitle), getString(R.string.Error_11_10));
        } else {
            BLEManager.shared().setUpgrading(true);
            BeadsManager.shared().setDeviceInfo(null);

            DfuServiceInitiator starter = new DfuServiceInitiator(selectedDevice.getAddress())
                    .setDeviceName(selectedDevice.getName())
                    .setKeepBond(false)
                    .setForceDfu(false)
                    .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    .setPacketsReceiptNotificationsValue(12)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // The zip is given as the Uri plus its path.
            starter.setZip(fileStreamUri, fileStreamUri.getPath());
            starter.start(getActivity(), DfuService.class);
        }
    }

    /**
     * Below API 23 (M) it returns true, since permissions are granted at install. From M it needs
     * both read and write; if either is missing it requests both with request code 31 and returns
     * false.
     */
    @Override
    public boolean checkExternalStoragePermissions() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        int permissionCheckRead = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWrite = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (!(permissionCheckRead == PackageManager.PERMISSION_GRANTED && permissionCheckWrite == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        31);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Moves the bar to fixed milestones on connect, bootloader and start, scales transfer
     * percentages, and routes completion and errors to completeDfu and failDfu.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Logger.w("BLE Dfu Connecting");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressDfu.setProgress(PROGRESS_DFU_CONNECTING, true);
            } else {
                progressDfu.setProgress(PROGRESS_DFU_CONNECTING);
            }
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Logger.w("BLE Dfu onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Logger.w("BLE Dfu onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Logger.w("BLE Dfu started");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressDfu.setProgress(PROGRESS_DFU_STARTED, true);
            } else {
                progressDfu.setProgress(PROGRESS_DFU_STARTED);
            }
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Logger.w("BLE Dfu bootloader " + deviceAddress);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressDfu.setProgress(PROGRESS_DFU_BOOTLOADER, true);
            } else {
                progressDfu.setProgress(PROGRESS_DFU_BOOTLOADER);
            }
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger.w("BLE Dfu percent: " + percent);
            // Maps the DFU percentage onto the remaining 20..100 range of the bar
            int value = (int) (Float.valueOf(percent) * 0.8f + Float.valueOf(PROGRESS_DFU_STARTED));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressDfu.setProgress(value, true);
            } else {
                progressDfu.setProgress(value);
            }

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger.w("BLE Dfu validating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger.w("BLE Dfu disconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Logger.w("BLE Dfu disconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Logger.w("BLE Dfu completed startRetry");
            // Restarts BLEManager's retry and clears the upgrading flag, so checkBLEconnect can
            // see a connected, non-upgrading bead.
            BLEManager.shared().startRetry();
            BLEManager.shared().setWriteSettingTime(false);
            BLEManager.shared().setUpgrading(false);
            completeDfu();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger.w("BLE Dfu abordted");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger.w("BLE Dfu error: " + message + ", code: " + error + ", errorType: " + errorType);
            // Shows the library's message with its numeric code appended, then runs the shared
            // failure cleanup.
            showDialogMessage(getString(R.string.Error_updateFirmwareErrorTitle), message + "(" + error + ")");
            failDfu();
        }
    };

    /**
     * Polls once a second until BLEManager is not upgrading, is connected and the device info is
     * filled again, then queries the server so the screen shows the new version. completeDfu
     * schedules the first run after 3 seconds, and onDestroyView cancels it.
     */
    Runnable checkBLEconnect = new Runnable() {
        @Override
        public void run() {
            if(BLEManager.shared().isUpgrading() || !BLEManager.shared().isConnected() || BeadsManager.shared().getDeviceInfo() == null) {
                baseHandler.postDelayed(checkBLEconnect, 1000);
                return;
            } else {
                refreshUpgradeInformation();
            }
        }
    };

    /**
     * Clearing the field after deleting makes a second call from another end path a no-op.
     */
    private void deleteFirmwareFile() {
        if (firmwareFile != null) {
            firmwareFile.delete();
            firmwareFile = null;
        }
    }

    /**
     * Cancels the timeout, removes the downloaded file, swaps the panel for the version text, then
     * starts the reconnect poll. The button stays disabled, which blocks a second tap until
     * refresh shows a newer version.
     */
    private void completeDfu() {
        baseHandler.removeCallbacks(FWUpgradeTimeout);
        deleteFirmwareFile();
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    upgradeLayout.setVisibility(View.GONE);
                    versionTxv.setVisibility(View.VISIBLE);
                }
            }
        });
        baseHandler.postDelayed(checkBLEconnect, 3000);
    }

    /**
     * Cancels the timeout, deletes the file and clears the upgrading flag; BLE retry restarts only
     * if the link dropped. The button and bar are reset only if the button was still disabled, so
     * a repeated failure does not reset them twice.
     */
    private void failDfu() {
        baseHandler.removeCallbacks(FWUpgradeTimeout);
        deleteFirmwareFile();
        BLEManager.shared().setUpgrading(false);
        if(!BLEManager.shared().isConnected()) {
            BLEManager.shared().startRetry();
        }
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !btnUpgrade.isEnabled()) {
                    btnUpgrade.setEnabled(true);
                    progressDfu.setProgress(0);
                }
            }
        });
    }

    private void startUpgradeTimeout() {
        // 120000 ms is two minutes counted from doUpdate.
        baseHandler.postDelayed(FWUpgradeTimeout, 120000);
    }

    /**
     * Acts only while the button is still disabled, meaning no completion or failure has ended the
     * run. It then shows a timeout dialog and fails the upgrade.
     */
    Runnable FWUpgradeTimeout = new Runnable() {
        @Override
        public void run() {
            if (!btnUpgrade.isEnabled()) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showDialogMessage(getString(R.string.Error_updateFirmwareErrorTitle),
                                    getString(R.string.Error_updateFirmwareTimeout));
                        }
                    }
                });
                failDfu();
            }
        }
    };

}
