/*
 * Shows the screens seen before the main app: an intro pager, or the email login screen when the
 * launching intent sets isLogin to true. onCreate places the first screen. addFragment then stacks
 * further screens onto main_layout under ADD_MAIN_TAG, each with its own back-stack entry, and
 * records the newest one in mAddContent. Back presses, key events and activity results are routed
 * by checking that field's type. Back is blocked while a PairFragment is current. With nothing
 * stacked, the back key offers an exit dialog. startRosaApp opens MainActivity and closes this
 * activity.
 */
package com.ixletix.shared.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixletix.R;
import com.ixletix.shared.base.BLEControlActivity;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.pair.PairFragment;
import com.ixletix.shared.settings.ProfileNameFragment;
import com.ixletix.shared.utilities.Logger;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import java.util.ArrayList;

public class WelcomeActivity extends BLEControlActivity implements BottomNavigationBar.OnTabSelectedListener, FragmentManager.OnBackStackChangedListener {

    public static final int RESULT_LOAD_AVATOR_IMAGE = 11;
    private Button startBtn;

    /**
     * Tag given to every fragment that addFragment stacks, so several fragments can carry it at
     * once.
     */
    public static final String ADD_MAIN_TAG = "add_main_frame";
    /**
     * Used only for the login fragment placed in login mode by onCreate. Fragments stacked by
     * addFragment never carry this tag, so lookups by it cannot find them.
     */
    public static final String ADD_CONTENT_TAG = "add_content_frame";

    private Handler handler;
    /**
     * Keeps the last dialog built by either showDialogMessage overload, so a new request is
     * ignored while it is still on screen.
     */
    protected AlertDialog messageDialog;
    /**
     * The fragment treated as current when routing back presses, key events and activity results.
     * It is set in addFragment and updated in onBackStackChanged when the back stack changes.
     */
    protected Fragment mAddContent;

    /**
     * The start button stacks the email login screen through addFragment with the default slide
     * animations.
     */
    View.OnClickListener startAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFragment(new LoginEmailFragment());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
       handler = new Handler();

        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(startAction);

        // isLogin stays false when the intent has no extras, and Bundle.getBoolean also gives
        // false when the key is absent.
        Bundle bundle = getIntent().getExtras();
        boolean isLogin=false;
        if(bundle!=null)
            isLogin = bundle.getBoolean("isLogin");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Login mode puts the login fragment straight into main_layout with ADD_CONTENT_TAG and no
        // back-stack entry. Otherwise the intro pager fills content_layout.
        if(isLogin) {
            transaction.replace(R.id.main_layout, new LoginEmailFragment(), ADD_CONTENT_TAG);
            // Commits even if the activity state was already saved; such a transaction may be lost
            // if the activity is restored later.
            transaction.commitAllowingStateLoss();
        }
        else {
            transaction.replace(R.id.content_layout, new WelcomeFragment());
            transaction.commitAllowingStateLoss();
        }
        // Lets onBackStackChanged react to the entries that addFragment pushes and that back
        // presses pop.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }


    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_MAIN_TAG);
        mAddContent = fragment;
        if (fragment != null) {
            fragment.onResume();
        }
    }

    /**
     * The tab callbacks are required by the listener interface and take no action on this screen.
     */
    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed currfragment:" + mAddContent);
        if (mAddContent != null && mAddContent instanceof ProfileHealthFragment) {
            Logger.d("onBackPressed checkField:" + ((ProfileHealthFragment) mAddContent).checkField());
            if (!((ProfileHealthFragment) mAddContent).checkField()) {
                Toast.makeText(this, getString(R.string.Health_profileBackMsg), Toast.LENGTH_SHORT).show();
            }
        } else if (mAddContent!=null && (mAddContent instanceof PairFragment)) {
            return;
        } else {
            super.onBackPressed();
        }
    }


    /**
     * finish removes this activity, so back from MainActivity does not return to the welcome flow.
     */
    public void startRosaApp(){
        Intent main = new Intent(WelcomeActivity.this,  MainActivity.class);
        startActivity(main);
        finish();
    }

    /**
     * Builds a titled dialog with the app icon, the given positive button and a cancel button. A
     * null listener makes that button just dismiss the dialog. Returns at once while a dialog from
     * either overload is still showing.
     */
    public void showDialogMessage(String title, String message,  String positiveBtnName, @Nullable final DialogInterface.OnClickListener onPositiveClick, @Nullable final DialogInterface.OnClickListener onNegativeClick){
        if(messageDialog !=null && messageDialog.isShowing())
            return;

        messageDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(positiveBtnName, onPositiveClick)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setNegativeButton(getString(R.string.Common_cancel), onNegativeClick)
                .create();

        messageDialog.show();
    }

    /**
     * Works like the titled overload but shows only the message and no icon, and uses the same
     * messageDialog guard.
     */
    public void showDialogMessage(String message, String positiveBtnName, @Nullable final DialogInterface.OnClickListener onPositiveClick, @Nullable final DialogInterface.OnClickListener onNegativeClick){
        if(messageDialog !=null && messageDialog.isShowing())
            return;

        messageDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveBtnName, onPositiveClick)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setNegativeButton(getString(R.string.Common_cancel), onNegativeClick)
                .create();

        messageDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mAddContent instanceof LoginEmailFragment) {
                ((LoginEmailFragment) mAddContent).onKeyEventHandler(event);
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Pushes fragment onto main_layout as a new back-stack entry; null input is ignored. animId
     * takes 2 values (enter, exit) or 4 (enter, exit, popEnter, popExit). Any other count,
     * including none, falls back to the slide-from-right set.
     */
    public void addFragment(Fragment fragment, int... animId) {
        if (fragment == null) {
            return;
        }

        String newFragmentName = fragment.getClass().getSimpleName();

        // The duplicate check compares simple class names only against the ADD_CONTENT_TAG
        // fragment. For example, adding a LoginEmailFragment while the login-mode fragment is
        // present returns without adding anything. Fragments stacked with ADD_MAIN_TAG are not
        // seen by this check.
        mAddContent = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        String oldFragmentName = mAddContent != null ? mAddContent.getClass().getSimpleName() : "";
        if (newFragmentName.equals(oldFragmentName)) {
            return;
        }

        // Set before the commit, so the routing methods treat the new screen as current right
        // away.
        mAddContent = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (animId.length) {
            case 2:
                transaction.setCustomAnimations(animId[0], animId[1]);
                break;
            case 4:
                transaction.setCustomAnimations(animId[0], animId[1], animId[2], animId[3]);
                break;
            default:
                transaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
                break;
        }
        transaction.add(R.id.main_layout, fragment, ADD_MAIN_TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        // If the commit has not run yet, it is run now, so the fragment is attached by the time
        // this method returns.
        if (fragment.isAdded() == false) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // fg is the newest fragment tagged ADD_MAIN_TAG. A null fg means nothing stacked is left,
        // so back shows the exit dialog instead of closing. Returning true consumes back while a
        // PairFragment is on top.
        Fragment fg = getSupportFragmentManager().findFragmentByTag(ADD_MAIN_TAG);
        int counts = getSupportFragmentManager().getBackStackEntryCount();
        Log.d("onKeyDown", "onKeyDown fragment: " + fg );
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if( fg == null) {
                showExitDialog();
                return true;
            }
            else if(fg instanceof PairFragment)
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Confirm opens the home screen with a HOME intent instead of finishing, so this activity
     * stays in its task. Cancel has no callback attached.
     */
    public void showExitDialog(){
        new BottomDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setContent(getString(R.string.Common_sureLeaveApplication))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveText(getString(R.string.Common_confirm))
                .setPositiveTextColorResource(R.color.appBarTintColor)
                .setPositiveBackgroundColorResource(R.color.transparent_70_white)
                .setNegativeText(getString(R.string.Common_cancel))
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull BottomDialog dialog) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                })
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("onActivityResult " + resultCode + ",requestCode " + requestCode + ", fragment: " + mAddContent);
        // Request code 101 carries a photo selection. The first entry of EXTRA_RESULT_SELECTION is
        // parsed as a Uri and given to the current fragment, cast to ProfileNameFragment. A
        // missing or empty list is ignored. Every other request code is passed to mAddContent as
        // is.
        if (requestCode == 101) {

            if (mAddContent instanceof ProfileNameFragment && data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (photos != null && photos.size() > 0) {
                    boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
                    Logger.w(photos.toString());
                    Logger.d("onActivityResult fragment " + mAddContent + ", mAddContent: " + mAddContent);
                    ((ProfileNameFragment) mAddContent).refreshImage(Uri.parse(photos.get(0)));
                }
            }
        } else {
            if (mAddContent != null)
                mAddContent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed only to the ADD_CONTENT_TAG fragment, which is the
        // login-mode screen. Without that fragment, nothing here receives them.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void hideKeyboard(Context mContext) {
        // mContext must be an Activity, because it is cast to one to find the focused view. With
        // no focused view there is no window token, so the method returns.
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ((Activity) mContext).getCurrentFocus();

        if (v == null)
            return;
        else
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard through the view's window token using SHOW_FORCED. A
            // NullPointerException, for example from a null view, is swallowed.
            imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (NullPointerException e) {
        }
    }

    /**
     * The connection and runtime callbacks from the BLE base class are required overrides and take
     * no action on this screen.
     */
    @Override
    protected void BeadDisConnected() {

    }

    @Override
    protected void BeadConnected() {

    }

    @Override
    protected void BeadGetRuntimeBeads() {

    }

    @Override
    protected void BeadGetRuntimeWalk() {

    }
}
