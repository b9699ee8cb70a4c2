/*
 * Hosts the health screen: a swipeable pager of day pages ending at today, with a battery menu and
 * a pairing prompt when no bead device is paired. The pager adapter maps page index to a day
 * offset from the current date, and a DayCallback lets a day page jump the pager by a number of
 * days. A broadcast receiver is registered while the view exists. It refreshes the bead state on
 * battery changes, uploads health data when a sync completes, and asks the activity to fetch
 * workout data again when a sync times out or fails.
 */
package com.ixletix.shared.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import java.util.Date;

public class HealthFragment extends BaseFragment {
    /**
     * Page index for today. getItem uses position minus 10000 as the day offset, so 10000 is today
     * and 9999 is yesterday. With 10001 pages there is no page after today.
     */
    private static final int DEFAULT_POSITION = 10000;
    private View rootView;
    private View unPairedLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView suggestToPairTxv;
    private Button pairbtn;
    private DetailsFragmentPagerAdapter viewPagerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.e(" Enter Health page ");
        // A view supplied by the superclass is reused; the layout is inflated only when it returns
        // null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_health, container, false);
        }
        // Swallow touches so they do not reach the fragment underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        unPairedLayout = rootView.findViewById(R.id.unpaired_layout);
        pairbtn = (Button) rootView.findViewById(R.id.pair_button);
        suggestToPairTxv = (TextView) rootView.findViewById(R.id.txv_pair);
        // connectingLottieView is an inherited field.
        connectingLottieView = (LottieAnimationView) rootView.findViewById(R.id.lottie_animation);

        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);


        // The product name is substituted into the pair suggestion by getString's own formatting.
        suggestToPairTxv.setText(String.format(getString(R.string.Health_suggestToPairNewDevice,
                getString(R.string.App_deviceProductName))));


        viewPagerAdapter = new DetailsFragmentPagerAdapter(getChildFragmentManager(), new DayCallback() {
            @Override
            public void onSelected(int position) {
                // A non-negative position counts days back from today. For example, 3 moves to
                // page 9997, three days ago, and any negative value returns to today.
                if (position >= 0) {
                    viewPager.setCurrentItem(DEFAULT_POSITION - position);
                } else {
                    viewPager.setCurrentItem(DEFAULT_POSITION);
                }
            }
        });
        viewPager.setAdapter(viewPagerAdapter);
        // The starting page is set after the adapter is attached, so the pager has pages to
        // select.
        viewPager.setCurrentItem(DEFAULT_POSITION);
        // Keeps up to three pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((HealthDayFragment) viewPagerAdapter.findFragmentByPosition(viewPager, position)).refreshProgress();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as this view.
        setupReceiver();

        refreshBeadState();

        pairbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPairFeagment();
            }
        });


        // Without a paired bead device the pager is hidden, leaving the unpaired layout with its
        // pair button.
        if (!DIPreference.getInstance().isBeadDevicePaired()){
            viewPager.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from stacking duplicate items.
        menu.clear();
        inflater.inflate(R.menu.battery_menu, menu);
        // The inflated menu is kept in the inherited menuMain field, and the bead state is
        // refreshed so the battery item reflects it.
        menuMain = menu;
        refreshBeadState();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The battery item is consumed without any action.
            case R.id.battery:
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showPairLayout() {
        // The null checks let these toggles run before onCreateView has found the views.
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (unPairedLayout != null) {
            unPairedLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void hidePairLayout() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        if (unPairedLayout != null) {
            unPairedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setupReceiver.
        getActivity().unregisterReceiver(receiver);
    }

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.battery.change");
        intentFilter.addAction("com.ixletix.sync.health.compete");
        intentFilter.addAction("com.ixletix.ble.sync.health.timeout");
        intentFilter.addAction("com.ixletix.sync.health.fail");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared case-insensitively. Timeout and failure share one branch that
            // restarts the workout fetch through MainActivity.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.battery.change")) {
                refreshBeadState();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.sync.health.compete")) {
                RealmManager.getInstance().uploadHealthDataToServer();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.sync.health.timeout") ||
                    intent.getAction().equalsIgnoreCase("com.ixletix.sync.health.fail")
            ) {
                ((MainActivity) getActivity()).startFetchWorkoutData();
            }
        }
    };

    /**
     * Builds one HealthDayFragment per day from its position. FragmentStatePagerAdapter keeps only
     * saved state for pages that are not retained.
     */
    private class DetailsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;

        private boolean scaleToSmall = false;
        private int scaleCurrentPos;
        HealthDayFragment mCurrentDetailsFragment;
        DayCallback listener;

        private int mChildCount = 10001;

        public DetailsFragmentPagerAdapter(FragmentManager fm, DayCallback listener) {
            super(fm);
            this.mFragmentManager = fm;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Positions 0 through 10000, the last being today.
            return 10001;
        }

        @Override
        public Fragment getItem(int position) {
            // The offset is position minus 10000 days from now, so position 9990 gives the day ten
            // days ago. Each page receives the listener so it can ask the pager to jump.
            HealthDayFragment moreWorkFragment = HealthDayFragment.newInstance(DateHelper.shared().addDays(new Date(), position - 10000), listener);

            return moreWorkFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page currently shown as primary.
            mCurrentDetailsFragment = (HealthDayFragment) object;
        }

        // Forces day pages to be recreated whenever the adapter is notified
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof HealthDayFragment) {
                if (mChildCount > 0) {
                    mChildCount--;
                }
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        public Fragment findFragmentByPosition(ViewPager pager, int position) {
            // Reuses the adapter's own instantiateItem to reach the fragment at a position without
            // adding new bookkeeping.
            return (Fragment) this.instantiateItem(pager, position);
        }
    }

    /**
     * The position argument is the number of days before today, with negatives meaning today.
     */
    public interface DayCallback {
        void onSelected(int position);
    }

}
