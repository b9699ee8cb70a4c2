/*
 * Shows a single daily reading. It rebuilds a DailyReadings from the four Intent extras sent by
 * the list fragment, then adds DailyReadingContentFragment under ADD_CONTENT_TAG. The screen stays
 * on, and full-screen mode is applied again on each resume. addFragment adds fragments on top of
 * each other on the back stack and skips the add when the tagged fragment already has the same
 * class. The back key is handled according to which fragment class holds the tag, and a broadcast
 * receiver stays registered from onCreate to onDestroy.
 */
package com.ixletix.shared.dailyreading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixletix.R;
import com.ixletix.shared.base.BLEControlActivity;
import com.ixletix.shared.realm.DailyReadings;
import com.ixletix.shared.utilities.Logger;

public class DailyReadingActivity extends BLEControlActivity {

    protected Fragment mAddContent;
    private Handler handler;
    private DailyReadings reading;

    @Override
    protected void BeadConnected() {

    }

    @Override
    protected void BeadDisConnected() {

    }

    @Override
    protected void BeadGetRuntimeBeads() {

    }

    @Override
    protected void BeadGetRuntimeWalk() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_base);

        reading = new DailyReadings();
        handler = new Handler();
        reading.setReading_moment(getIntent().getStringExtra(EXTRA_DAILY_MONENT));
        reading.setReading_date(getIntent().getStringExtra(EXTRA_DAILY_DATE));
        // The count falls back to 0 when the extra is missing.
        reading.setPraying_count(getIntent().getIntExtra(EXTRA_DAILY_COUNT, 0));
        reading.setContent(getIntent().getStringExtra(EXTRA_DAILY_CONTENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With a single argument, Java picks the non-varargs addFragment overload, so this first
        // fragment gets no custom animations.
        addFragment(DailyReadingContentFragment.newInstance(reading));
        Logger.e(" Enter Daily reading page ");

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        setupMainReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume, since coming back to the activity can bring the system
        // bars back.
        fullScreen();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            if (intent.getAction().equalsIgnoreCase("com.ixletix.background")) {

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.foregrounded")) {

            }
        }
    };

    /**
     * Hides the status and navigation bars in sticky immersive mode
     */
    @SuppressLint("NewApi")
    public void fullScreen() {
        Window window = getWindow();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // FLAG_FULLSCREEN hides the status bar at window level. The LAYOUT_STABLE and
        // LAYOUT_HIDE_NAVIGATION flags below keep the content from resizing when the bars appear
        // or hide.
        window.setFlags(flag, flag);


        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The number of animation ids chooses the variant: 2 sets enter and exit, and 4 adds pop enter
     * and pop exit. Any other count, such as 0, 1 or 3, ignores the ids and uses the default slide
     * animations.
     */
    public void addFragment(final Fragment pContent, int... ExitEnterAnimIds) {

        if (pContent == null)
            return;

        String newClassName = pContent.getClass().getSimpleName();

        mAddContent = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);

        String oldClassName = (mAddContent != null) ? mAddContent.getClass().getSimpleName() : "";

        // Compares simple class names only, so adding a second DailyReadingContentFragment while
        // one holds the tag does nothing, even if its reading differs.
        if (newClassName.equals(oldClassName)) {
            return;
        }

        mAddContent = pContent;

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        switch (ExitEnterAnimIds.length) {

            case 2://Enter and exit animations only
                ft.setCustomAnimations(ExitEnterAnimIds[0], ExitEnterAnimIds[1]);
                break;

            case 4://Enter, exit, pop enter and pop exit animations
                ft.setCustomAnimations(ExitEnterAnimIds[0], ExitEnterAnimIds[1], ExitEnterAnimIds[2], ExitEnterAnimIds[3]);
                break;

            default://Default animations
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                break;

        }

        // The fragment is added rather than replaced, so the earlier fragment stays underneath.
        // Each call adds a back stack entry that the back key pops.
        ft.add(R.id.activity_main, mAddContent, ADD_CONTENT_TAG);
        ft.addToBackStack(null);
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the transaction
        // may be lost if state is restored.
        ft.commitAllowingStateLoss();
        // Runs the commit at once, so the fragment is attached by the time the method returns.
        if (!mAddContent.isAdded()) getSupportFragmentManager().executePendingTransactions();
    }



    /**
     * Does the same as the varargs version but sets no animations, so the transaction's defaults
     * apply.
     */
    public void addFragment(final Fragment pContent) {

        if (pContent == null)
            return;

        String newClassName = pContent.getClass().getSimpleName();

        mAddContent = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);

        String oldClassName = (mAddContent != null) ? mAddContent.getClass().getSimpleName() : "";

        if (newClassName.equals(oldClassName)) {
            return;
        }

        mAddContent = pContent;

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();


        ft.add(R.id.activity_main, mAddContent, ADD_CONTENT_TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        if (!mAddContent.isAdded()) getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
            // Takes the fragment at index count minus two in the manager's list, the one the pop
            // reveals, and calls its onResume directly before super pops the back stack.
            Fragment topFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 2);
            if (null != topFragment) topFragment.onResume();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The fragment found under the shared tag decides how the back key is handled.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        //button back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The content fragment handles its own close, and returning true stops onBackPressed
            // from running. The finish fragment ends the activity, and other fragments fall
            // through to the default handling.
            if (fragment instanceof DailyReadingContentFragment) {
                ((DailyReadingContentFragment) fragment).close();
                return true;

            } else if (fragment instanceof DailyReadingFinishFragment) {
                finish();

                return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101) {

            final Fragment fgReceiver = mAddContent;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These extra keys are shared with DailyAllReadingsFragment, which fills them when starting
     * this activity.
     */
    public static final String EXTRA_DAILY_MONENT = "daily_monent";
    public static final String EXTRA_DAILY_DATE = "daily_date";
    public static final String EXTRA_DAILY_COUNT = "daily_count";
    public static final String EXTRA_DAILY_CONTENT = "daily_content";
    /**
     * Every fragment is added under this one tag, which addFragment and onKeyDown use to find the
     * current fragment.
     */
    public static final String ADD_CONTENT_TAG = "activity_main";

}
