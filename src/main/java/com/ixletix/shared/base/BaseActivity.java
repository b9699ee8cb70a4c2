/*
 * Gives the app's activities a shared base that applies the app language to the context, turns
 * bead gesture notifications on and off with the foreground state, and runs server checks for
 * forced logout, bead firmware updates and app updates. onPause and onResume both write flags on
 * the shared BLENotificationManager and decide after a short delay, so a quick pause and resume
 * between two activities doesn't switch gestures off. The check methods send CommManager requests
 * and, on a matching result, post to the main-thread handler to show a dialog on the given
 * fragment, which must be a BaseFragment.
 */
package com.ixletix.shared.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.post.PostsEditFragment;
import com.ixletix.shared.response.AppVersion;
import com.ixletix.shared.response.SWVersionInfo;
import com.ixletix.shared.settings.ProfileNameFragment;
import com.ixletix.shared.settings.SettingsBeadsUpgradeFragment;
import com.ixletix.shared.utilities.LanguageUtils;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.welcome.ProfileHealthFragment;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate on the main thread, so runnables posted from request callbacks run on
     * the UI thread; it is null before onCreate runs.
     */
    public Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by LanguageUtils only on API 24 (N) and later; older versions get
        // the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        BLENotificationManager.shared().setActivityPause(false);
        BLENotificationManager.shared().setActivityResume(true);
        // The 400 ms wait outlasts the 200 ms check posted by the previous activity's onPause. If
        // that check already saw this resume, it enabled gestures and set the pause flag, so this
        // check skips a second enable. On a first launch with no preceding pause, the flag stays
        // false and gestures are enabled here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BLENotificationManager.shared().getActivityPause())
                    enableGesture();
            }
        }, 400L);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the resume flag lets the check 200 ms later tell whether another activity
        // resumed in the meantime. If one did, gestures stay on and the pause flag blocks that
        // activity's own delayed enable. If none did, the app has left the foreground and gestures
        // are turned off.
        BLENotificationManager.shared().setActivityResume(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BLENotificationManager.shared().getActivityResume()) {
                    enableGesture();
                    BLENotificationManager.shared().setActivityPause(true);
                } else {
                    disableGesture();
                }
            }
        }, 200L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }


    /**
     * No request is made when no auth token is stored. Only the failure callback acts, and only
     * for error code 201000, where it shows the forced logout dialog on the UI thread. A non-null
     * fragment that is not a BaseFragment fails the cast.
     */
    public void checkUserInvalid(final Fragment mAddContent) {

        if (DIPreference.getInstance().getUserAuthToken() != null) {
            CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onEnd(Request request) {
                }

                @Override
                public void onSuccess(Request request, Object response) {
                }

                @Override
                public void onFail(Request request, RequestError e) {
                    Logger.d("Get user info fail in pray page " + e.getErrorCode());
                    if (e.getErrorCode().equalsIgnoreCase("201000")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAddContent != null)
                                    ((BaseFragment) mAddContent).showForceLogoutDialogMessage();
                            }
                        });
                    }
                }
            });

        }

    }

    public void checkBeadsUpdate(final Fragment mAddContent) {

        if (!DIPreference.getInstance().isBeadDevicePaired()) {
            return;
        }
        if (!BLEManager.shared().isConnected()) {
            return;
        }
        // The firmware check runs only with a paired, connected bead device, and never on the
        // profile name, post edit, profile health or beads upgrade screens.
        if (mAddContent instanceof ProfileNameFragment || mAddContent instanceof PostsEditFragment || mAddContent instanceof ProfileHealthFragment || mAddContent instanceof SettingsBeadsUpgradeFragment) {

            return;
        }
        CommManager.getInstance().upgradeURL(new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onEnd(Request request) {
            }

            @Override
            public void onSuccess(Request request, Object response) {
                if (response != null && response instanceof SWVersionInfo) {
                    SWVersionInfo SWVersionInfo = (SWVersionInfo) response;
                    final String message;
                    // A missing server version counts as 0, so it can never exceed the device
                    // firmware. Example: server 12 against device firmware 11 shows the dialog,
                    // while 11 against 11 shows nothing.
                    int updateVersion = SWVersionInfo.getVersion() != null ? Integer.valueOf(SWVersionInfo.getVersion()) : 0;
                    int currentVersion = BeadsManager.shared().getDeviceInfo().getFWVersion();
                    if (updateVersion > currentVersion) {
                        // The server version, parsed again, goes through getDisplayFWVersion, and
                        // that result fills the format string.
                        message = String.format(BaseActivity.this.getString(R.string.Settings_newFirmwareToUpdate),
                                BeadsManager.shared().getDeviceInfo().getDisplayFWVersion(Integer.valueOf(SWVersionInfo.getVersion())));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAddContent != null)
                                    ((BaseFragment) mAddContent).showFWUpdateDialogMessage(message);
                            }
                        });
                    }
                }

            }

            @Override
            public void onFail(Request request, RequestError e) {
            }
        });
    }


    public void checkAppUpdate(final Fragment mAddContent) {
        // The same four screens are excluded as in the firmware check, but no device pairing is
        // needed here.
        if (mAddContent instanceof ProfileNameFragment || mAddContent instanceof PostsEditFragment || mAddContent instanceof ProfileHealthFragment || mAddContent instanceof SettingsBeadsUpgradeFragment) {

            return;
        }

        CommManager.getInstance().forceUpdate(new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onEnd(Request request) {
            }

            @Override
            public void onSuccess(Request request, Object response) {
                if (response != null && response instanceof AppVersion) {
                    AppVersion appVersion = (AppVersion) response;
                    String serverInputVerson = appVersion.getVersion();
                    if (serverInputVerson == null || serverInputVerson == "")
                        return;
                    // The server version and the installed versionName must each split into
                    // exactly three integers; otherwise the check ends without a dialog.
                    int[] serverVersion = splitVersionNumbers(serverInputVerson);
                    if (serverVersion == null) {
                        return;
                    }

                    PackageInfo pInfo = null;
                    try {
                        pInfo = BaseActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        String packageVerson = pInfo.versionName;
                        int[] nversions = splitVersionNumbers(packageVerson);
                        if (nversions != null) {
                            // Compare major, then minor, then patch; a lower part only counts when the higher ones match
                            if (serverVersion[0] > nversions[0]) {
                                // Example: server 2.0.0 against installed 1.9.9 triggers on the
                                // major part, 1.3.0 against 1.2.9 on the minor part, 1.2.4 against
                                // 1.2.3 on the patch part, and 1.2.3 against 1.3.0 shows nothing.
                                showUpdate(mAddContent);
                            } else if (serverVersion[0] == nversions[0] && serverVersion[1] > nversions[1]) {
                                showUpdate(mAddContent);
                            } else if (serverVersion[0] == nversions[0] && serverVersion[1] == nversions[1]
                                    && serverVersion[2] > nversions[2]) {
                                showUpdate(mAddContent);
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails, the stack trace is printed and no dialog is
                        // shown.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(Request request, RequestError e) {
            }
        });

    }

    /**
     * The dot is escaped because split takes a regex; the result is major, minor and patch. It
     * returns null for any other part count or a non-numeric part, for example "1.2" or
     * "1.2.3-beta".
     */
    private int[] splitVersionNumbers(String verson) {
        String[] nversion = verson.split("\\.");
        if (nversion.length == 3) {
            try {
                return new int[]{
                        Integer.valueOf(nversion[0]), Integer.valueOf(nversion[1]), Integer.valueOf(nversion[2])
                };

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void showUpdate(final Fragment mAddContent) {
        // The message is built straight away, and only the dialog call is posted to the UI thread.
        final String applicationName = getString(R.string.app_name);
        final String message = String.format(BaseActivity.this.getString(R.string.Settings_newAppToUpdate), applicationName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAddContent != null)
                    ((BaseFragment) mAddContent).showAppUpdateDialogMessage(message);
            }
        });


    }


    protected void enableGesture() {
        // The request flag is set before notifications start, and only when a paired bead device
        // is connected.
        if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
            BLENotificationManager.shared().setRequestStartGestureMode(true);
            BLENotificationManager.shared().startGestureNotification(null);
        }


    }

    protected void disableGesture() {

        // The request flag is cleared even with no device connected, while the stop call goes only
        // to a paired, connected device.
        BLENotificationManager.shared().setRequestStartGestureMode(false);
        if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
            BLENotificationManager.shared().stopGestureNotification();
        }

    }


}
