/*
 * Hosts one prayer session. onCreate builds a PrayFragment from the intent's name, resource id and
 * English name extras and adds it under ADD_CONTENT_TAG. It also keeps the screen on and registers
 * a broadcast receiver, which onDestroy unregisters. When the bead connects, BeadConnected starts
 * BLE notifications in gesture mode and, on success, tells every attached PrayFragment to start
 * its BLE command. Every onResume hides the system bars, and every resume except the first one
 * after creation logs an "app_open" event. The Back key is routed by the type of the fragment
 * currently found under ADD_CONTENT_TAG.
 */
package com.ixletix.shared.pray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BLEControlActivity;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.utilities.Logger;

import java.util.List;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class PrayActivity extends BLEControlActivity {
    public static final String EXTRA_PRAY_NAME = "pray_name";
    public static final String EXTRA_PRAY_RESOURCE_ID = "pray_r_id";
    public static final String EXTRA_PRAY_EN_NAME = "pray_en_name";

    /**
     * addFragment, onKeyDown and onBackPressed all use this one tag to find the content fragment,
     * so every fragment added here is stored under it.
     */
    public static final String ADD_CONTENT_TAG = "activity_main";
    /**
     * Holds either the fragment found under ADD_CONTENT_TAG or the fragment just added by
     * addFragment, whichever addFragment set last.
     */
    protected Fragment mAddContent;
    public PrayActivity() {
    }

    /**
     * Set in onCreate and cleared by the first onResume, so the resume that follows creation skips
     * the app_open event and every later resume sends it.
     */
    private boolean isOnCreate = false;


    @Override
    protected void BeadGetRuntimeBeads() {

    }

    @Override
    protected void BeadGetRuntimeWalk() {

    }

    @Override
    protected void BeadConnected() {
        // Notifications start only when the BLE link is up and a bead device is paired; otherwise
        // a connect callback does nothing.
        if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
            // Gesture mode is requested and the gesture state is reset to STOPED before
            // notifications start, so the session begins from a stopped gesture state.
            BLENotificationManager.shared().setRequestStartGestureMode(true);
            BLENotificationManager.shared().setGestureState(BLENotificationManager.GESTURE_STATE.STOPED);
            BLENotificationManager.shared().startNotification(new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Every fragment is scanned rather than only the tagged one, so any
                    // PrayFragment attached to this activity gets startBLECommand once
                    // notifications are running.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof PrayFragment) {
                            ((PrayFragment) fragment).startBLECommand();
                        }
                    }

                }

                @Override
                public void onFailure(DIException diException) {

                }
            });
        }
    }

    @Override
    protected void BeadDisConnected() {

    }

    protected void onCreate(Bundle savedInstanceState) {
        Logger.e("eeeee PrayActivity onCreate");
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        // requestWindowFeature is called before setContentView because Android only accepts window
        // features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        Logger.e(" Enter Pray page ");
        // prevent auto sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If an extra is missing, the name strings arrive as null and the resource id defaults to
        // 0.
        Fragment fragment = PrayFragment.newInstance(getIntent().getStringExtra(EXTRA_PRAY_NAME), getIntent().getIntExtra(EXTRA_PRAY_RESOURCE_ID, 0), getIntent().getStringExtra(EXTRA_PRAY_EN_NAME));
        addFragment(fragment);

        // This registration is paired with the unregisterReceiver call in onDestroy.
        setupMainReceiver();
    }

    @Override
    public void onResume() {
        Logger.e("eeeee PrayActivity onResume ");
        super.onResume();

        // The first resume after onCreate only clears the flag; later resumes, such as returning
        // from another screen, send the app_open event.
        if (isOnCreate) {
            isOnCreate = false;

        } else {
            CommManager.getInstance().addAppEvent("app_open",
                    new Request.RequestListener() {

                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onSuccess(Request request, Object result) {
                            Logger.e("PrayActivity onResume addAppEvent(app_open)");
                        }

                        @Override
                        public void onFail(Request request, RequestError error) {

                        }

                        @Override
                        public void onEnd(Request request) {

                        }
                    });
        }
        // The full-screen flags are reapplied on every resume, not only at creation.
        fullScreen();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("eeeee PrayActivity onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that setupMainReceiver registered in onCreate.
        unregisterReceiver(mainReceiver);
    }

    private void setupMainReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.background");
        filter.addAction("com.ixletix.foregrounded");
        registerReceiver(mainReceiver, filter);
    }

    BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.ixletix.background")) {

            } else if (action.equalsIgnoreCase("com.ixletix.foregrounded")) {

            }
        }
    };

    /**
     * FLAG_FULLSCREEN hides the status bar at the window level. The decor flags hide the
     * navigation bar as well. LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the layout from
     * resizing when the bars appear, and IMMERSIVE_STICKY lets a swipe show the bars briefly
     * before they hide again.
     */
    public void fullScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Adds a fragment with optional animations. Two ids set enter and exit; four ids also set pop
     * enter and pop exit; any other count, including none, uses the default slide set. It does
     * nothing for a null fragment, or when the fragment under ADD_CONTENT_TAG has the same simple
     * class name. For example, a second PrayFragment is ignored while one is showing.
     */
    public void addFragment(Fragment fragment, int... custom_anims) {
        if (fragment == null) {
            return;
        }

        String fragmentClassName = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        mAddContent = fragmentManager.findFragmentByTag(ADD_CONTENT_TAG);
        String currentFragmentClassName = "";
        if (mAddContent != null) {
            currentFragmentClassName = mAddContent.getClass()
                    .getSimpleName();
        }

        // The duplicate check compares only simple class names, so a new instance of the same
        // class is skipped even if its arguments differ.
        if (fragmentClassName != null
                && fragmentClassName.equals(currentFragmentClassName)) {
            return;
        }

        mAddContent = fragment;

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();


        switch (custom_anims.length) {
            case 2:
                transaction.setCustomAnimations(custom_anims[0],
                        custom_anims[1]);
                break;
            case 4:
                transaction.setCustomAnimations(custom_anims[0],
                        custom_anims[1], custom_anims[2],
                        custom_anims[3]);
                break;
            default:
                transaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
                break;
        }

        // The new fragment is added on top of the container rather than replacing the old one, and
        // the back stack entry lets Back remove it.
        transaction.add(R.id.activity_main, fragment, ADD_CONTENT_TAG);
        transaction.addToBackStack(null);

        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the transaction
        // may be lost if state is then restored.
        transaction.commitAllowingStateLoss();

        // Pending transactions are run at once, so the fragment is attached by the time
        // addFragment returns.
        if (!fragment.isAdded()) {
            fragmentManager.executePendingTransactions();
        }
    }


    /**
     * Does the same null check, same-class skip, tagged add and back stack entry as the overload
     * above, but sets no custom animations.
     */
    public void addFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        String fragmentClassName = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        mAddContent = fragmentManager.findFragmentByTag(ADD_CONTENT_TAG);
        String currentFragmentClassName = "";
        if (mAddContent != null) {
            currentFragmentClassName = mAddContent.getClass()
                    .getSimpleName();
        }

        if (fragmentClassName != null
                && fragmentClassName.equals(currentFragmentClassName)) {
            return;
        }

        mAddContent = fragment;

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        transaction.add(R.id.activity_main, fragment, ADD_CONTENT_TAG);
        transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();

        if (!fragment.isAdded()) {
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * For Back, a tagged PrayFragment closes through closePray and a PrayPageFinishFragment ends
     * the activity, and both consume the key. Any other fragment or key falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        int count = getSupportFragmentManager().getBackStackEntryCount();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment instanceof PrayFragment) {
                ((PrayFragment) fragment).closePray();
                return true;
            }
            if (fragment instanceof PrayPageFinishFragment) {
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (mAddContent != null) {
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Logs which fragment is under the tag before the default Back handling runs.
        Logger.d("PrayActivity onBackPressed " + getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG));
        super.onBackPressed();

    }
}
