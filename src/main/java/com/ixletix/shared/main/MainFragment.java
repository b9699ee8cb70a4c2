/*
 * Runs the dashboard, which lists rosary types and summarizes the user's prayer activity.
 * onCreateView binds the views and makes the toolbar the action bar. It also fills a horizontal
 * rosary list, where locked items prompt pairing and unlocked items launch PrayActivity, and
 * schedules the first-run guide and the monthly device prompt. Between onResume and onPause the
 * fragment holds an accelerometer listener and a broadcast receiver; each resume reloads monthly
 * prayer time, rosary totals and mystery progress from Realm. Broadcasts trigger the same reloads
 * or start a standard rosary, while shared state lives in FaithManager, DIPreference and
 * BaseFragment members such as menuMain and baseHandler.
 */
package com.ixletix.shared.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.MainDailyReadingAdapter;
import com.ixletix.shared.adapter.MainPrayAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.dailyreading.DailyAllReadingsFragment;
import com.ixletix.shared.dailyreading.DailyReadingActivity;
import com.ixletix.shared.data.PrayData;
import com.ixletix.shared.gesture.GuideCrossDashboardFragment;
import com.ixletix.shared.gesture.GuideCrossPrayingFragment;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.pray.PrayActivity;
import com.ixletix.shared.realm.DailyReadings;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.RosaryProgress;
import com.ixletix.shared.realm.RosaryStatistics;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;

import io.realm.Sort;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements SensorEventListener {
    /**
     * Created in onCreateView on the main thread, so its posts run on the main looper;
     * refreshPrayTime uses it to update text from a Realm callback.
     */
    private Handler handler;
    private View rootView;
    private Toolbar toolbar;
    private MainPrayAdapter paryAdapter;
    private MainDailyReadingAdapter dailyAdapter;
    private ImageView margaritaBg;
    private ProgressBar barCompleteProgress;
    private TextView completeRosaries, txtRemainingMysteries;
    private ImageView beadBg;
    private View runManLayout, pairLayout, unPairedLayout, prayLayout1, prayLayout2;
    private TextView suggestToPairTxv, rosariesPrayed, pray, pray2, txtProgressTitle;

    private Sensor mAccelerometer;
    private Sensor manetic;
    private Sensor gravityType;
    private WebView webview;
    private RecyclerView recyclerViewPary;
    private SensorManager mSensorManager;
    private String dailyReadyLatestDate = "";
    /** True from setupReceiver to onPause: MainActivity calls onResume again by hand in between. */
    private boolean receiverRegistered;
    float[] mGravity;
    float[] mGeomagnetic;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, null, false);

        }


        // Returning true consumes every touch on the root, so touches do not fall through to views
        // behind the dashboard.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The sensor manager is kept so onResume and onPause can register and unregister this
        // listener.
        mSensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        manetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gravityType = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);


        connectingLottieView = (LottieAnimationView) rootView.findViewById(R.id.lottie_animation);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        // Without this flag the fragment would not receive onCreateOptionsMenu, and the battery
        // menu would never be inflated.
        setHasOptionsMenu(true);

        handler = new Handler();

        FaithManager.createPary();
        //initialize variables
        paryAdapter = new MainPrayAdapter(getContext());
        recyclerViewPary = (RecyclerView) rootView.findViewById(R.id.recyclerview_pray);

        rosariesPrayed = (TextView) rootView.findViewById(R.id.rosaries_prayed_value);
        completeRosaries = (TextView) rootView.findViewById(R.id.complete_rosaries_value);
        txtRemainingMysteries = (TextView) rootView.findViewById(R.id.remaining_mysteries);
        txtProgressTitle = (TextView) rootView.findViewById(R.id.progress_title);
        barCompleteProgress = (ProgressBar) rootView.findViewById(R.id.complete_progress);

        webview = (WebView) rootView.findViewById(R.id.webview);
        beadBg = (ImageView) rootView.findViewById(R.id.bead_bg);
        pairLayout = rootView.findViewById(R.id.paired_layout);
        pray = (TextView) rootView.findViewById(R.id.pray_value);
        prayLayout1 = rootView.findViewById(R.id.pray_layout1);

        recyclerViewPary.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // Horizontal and not reversed, so rosary types scroll left to right in adapter order.
        recyclerViewPary.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPary.setAdapter(paryAdapter);


        // Today's readings open one by one; the title opens every stored reading.
        dailyAdapter = new MainDailyReadingAdapter(getContext());
        RecyclerView recyclerViewDaily = (RecyclerView) rootView.findViewById(R.id.recyclerview_daily_reading);
        recyclerViewDaily.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewDaily.setAdapter(dailyAdapter);
        dailyAdapter.setListener(new MainDailyReadingAdapter.Listener() {
            @Override
            public void onItemClick(DailyReadings dailyReadings) {
                startDailyReadings(dailyReadings);
            }
        });
        rootView.findViewById(R.id.daily_readings_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).addFragment(new DailyAllReadingsFragment());
            }
        });

        // Tapping the prayer-time block opens the statistics screen through prayClick.
        prayLayout1.setOnClickListener(prayClick);

        paryAdapter.setListener(new MainPrayAdapter.paryListener() {
            @Override
            public void onItemClick(View view) {

                // items drawn semi-transparent are locked until beads are paired
                if (view.getAlpha() < 1.0f) {
                    showNoPairedDialog(getString(R.string.Pair_alertToPairTitle), getString(R.string.Pair_alertToPairForUnlockingRosaries), getString(R.string.Common_buyHere), getString(R.string.Pair_beads), getString(R.string.Common_notNow));
                } else {
                    // The tapped view's tag is cast to PrayData, so every unlocked item view must
                    // carry one; its name decides the extras built in startPray.
                    PrayData data = (PrayData) view.getTag();

                    startPray(data);
                }
            }
        });


        // Shows zero seconds until refreshPrayTime, run from onResume, posts the month's total.
        pray.setText(Html.fromHtml(StringHelper.formatHtmlTime(0)), TextView.BufferType.SPANNABLE);
        refreshBeadState();
        refreshRuntimeBeads();


        // Posting defers the guide check to a later message, so the guide fragment is added after
        // the dashboard view has been returned.
        handler.post(new Runnable() {
            @Override
            public void run() {

                checkShowCrossPray();
            }
        });


        // May show the try-device dialog, at most once per calendar month.
        checkFirstTimeEveryMonth();
        Logger.e(" Enter Dashboard page ");


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A new Date is created at click time, so statistics always open on the current moment.
     */
    private View.OnClickListener prayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).addFragment(FaithStatisticsFragment.newInstance(new Date()));
        }
    };


    /**
     * Only the four known keys contribute, in the map's iteration order. With Joyful and Glorious
     * false, the builder holds ", Joyful, Glorious" (localized), which becomes "Joyful, Glorious"
     * in the remark.
     */
    private void refreshRemainingMysteries() {
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Boolean> entry : FaithManager.shared().getMysteriesMap().entrySet()) {
            if (!entry.getValue()) {
                if (entry.getKey().equals("Joyful")) {
                    builder.append(", ");
                    builder.append(getString(R.string.Common_joyful));
                } else if (entry.getKey().equals("Luminous")) {
                    builder.append(", ");
                    builder.append(getString(R.string.Common_luminous));
                } else if (entry.getKey().equals("Sorrowful")) {
                    builder.append(", ");
                    builder.append(getString(R.string.Common_sorrowful));
                } else if (entry.getKey().equals("Glorious")) {
                    builder.append(", ");
                    builder.append(getString(R.string.Common_glorious));
                }
            }

        }
        // An empty builder means no known mystery is marked false, so the complete-the-rosary text
        // is shown instead.
        if (builder.toString().length() > 0) {
            // drop the leading ", "
            String remark = String.format(getString(R.string.Main_prayRemains), builder.toString().substring(2));
            txtRemainingMysteries.setText(remark);
        } else {
            txtRemainingMysteries.setText(getString(R.string.Main_completeTheRosary));
        }

        // getCompleteCount is multiplied by 25; a count of 2 sets progress 50 and a count of 4
        // sets 100.
        barCompleteProgress.setProgress(FaithManager.shared().getCompleteCount() * 25);
    }

    private void checkShowCrossPray() {
        // The guide is added while the preference flag is false, with fade animations for enter,
        // exit and back-stack pop.
        if (!DIPreference.getInstance().isFirstShowGuideCrossPray()) {
            ((MainActivity) getActivity()).addFragment(new GuideCrossPrayingFragment(), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Calendar.MONTH is zero-based, so the +1 turns index 0 into 1; a year Y in its first month
     * gives the key Y*100+1.
     */
    private void checkFirstTimeEveryMonth() {
        Calendar calendar = Calendar.getInstance();
        // yyyyMM of the current month
        int checkDate = calendar.get(Calendar.YEAR) * 100 + (calendar.get(Calendar.MONTH) + 1);
        if (checkDate != DIPreference.getInstance().getFirstTimeEveryMonth()) {
            // The key is stored before the dialog is shown, so the prompt is not repeated within
            // the same month even if it is dismissed.
            DIPreference.getInstance().setFirstTimeEveryMonth(checkDate);
            showTryDeviceDialog("", getString(R.string.Common_tryTheDevice), getString(R.string.Common_yes), getString(R.string.Common_notNow));
        }
    }

    /**
     * Maps the localized display name back to a fixed key by comparing it with each localized
     * rosary string; a name that matches none becomes "Standard".
     */
    private void startPray(final PrayData data) {
        Logger.d("startPray PrayActivity ");
        // The launch runs as a later message on baseHandler rather than inline in the click or
        // broadcast callback.
        baseHandler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(getActivity(), PrayActivity.class);
                String name = "Standard";
                if (data.getName().equals(ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative))) {
                    name = "Contemplative";
                } else if (data.getName().equals(ChangeLanguageHelper.getStringById(R.string.Rosary_thematic))) {
                    name = "Thematic";
                } else if (data.getName().equals(ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic))) {
                    name = "Pandemic";
                }

                // pray_name carries the localized name, pray_en_name the fixed key, and pray_r_id
                // the drawable resource.
                intent.putExtra("pray_name", data.getName());
                intent.putExtra("pray_r_id", data.getResourceId());
                intent.putExtra("pray_en_name", name);

                ((MainActivity) getActivity()).clearAppEventFlag();


                getActivity().startActivity(intent);
            }
        });
    }

    private void checkShowShakeCross() {
        if (!DIPreference.getInstance().isFirstShowGuideCross()) {
            ((MainActivity) getActivity()).addFragment(new GuideCrossDashboardFragment(), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
    }


    private void startDailyReadings(final DailyReadings data) {
        Logger.d("startPray PrayActivity ");
        baseHandler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(getActivity(),DailyReadingActivity.class);

                intent.putExtra("daily_monent", data.getReading_moment());
                intent.putExtra("daily_date", data.getReading_date());
                intent.putExtra("daily_count", data.getPraying_count());
                intent.putExtra("daily_content", data.getContent());


                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Called from onResume and balanced by the unregisterReceiver call in onPause; unregistering a
     * receiver that is not registered throws IllegalArgumentException, so the two calls must stay
     * paired. It registers once however often onResume runs before onPause.
     */
    private void setupReceiver() {
        if (receiverRegistered) return;
        receiverRegistered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.battery.change");
        intentFilter.addAction("com.ixletix.beads.runtime.beads");
        intentFilter.addAction("com.ixletix.beads.runtime.work");
        intentFilter.addAction("com.ixletix.pairing.connected");
        intentFilter.addAction("com.ixletix.beads.mindfulnesses");

        intentFilter.addAction("com.ixletix.pray.rosaries");
        intentFilter.addAction("com.ixletix.ble.notification.cross");
        intentFilter.addAction("com.ixletix.ble.notification.end");

        intentFilter.addAction("com.ixletix.beads.save.daily.readings");
        intentFilter.addAction("com.ixletix.pairing.send.onSuccess");

        getActivity().registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void showPairLayout() {
        pairLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void hidePairLayout() {
        pairLayout.setVisibility(View.GONE);

    }


    /**
     * Does nothing while the fragment is not attached to an activity; otherwise it asks
     * BeadsManager for the current bead readings.
     */
    private void refreshRuntimeBeads() {
        if (!isAdded()) {
            return;
        }
        BeadsManager.shared().getRealTimeBeads();
    }

    private void refreshProgress() {
        // Writes the four flags of the user's RosaryProgress into FaithManager's mysteries map and
        // then redraws the remaining-mysteries text. If no row exists, the map keeps its previous
        // values, but the text is still refreshed.
        RealmManager.getInstance().fetchItem(RosaryProgress.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<RosaryProgress>() {
            @Override
            public void onSuccess(RosaryProgress progress) {
                if (progress != null) {
                    RosaryProgress rosaryProgress = progress.cloneData();
                    FaithManager.shared().setMysteriesMap("Joyful", rosaryProgress.getJoyful());
                    FaithManager.shared().setMysteriesMap("Luminous", rosaryProgress.getLuminous());
                    FaithManager.shared().setMysteriesMap("Sorrowful", rosaryProgress.getSorrowful());
                    FaithManager.shared().setMysteriesMap("Glorious", rosaryProgress.getGlorious());
                }
                refreshRemainingMysteries();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void refreshRosaries() {

        // Shows total rosaries prayed and completed from the user's RosaryStatistics row; when no
        // row exists, the text is left unchanged.
        RealmManager.getInstance().fetchItem(RosaryStatistics.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<RosaryStatistics>() {
            @Override
            public void onSuccess(RosaryStatistics rosaryStatics) {
                if (rosaryStatics != null) {
                    RosaryStatistics data = rosaryStatics.cloneData();

                    rosariesPrayed.setText(Html.fromHtml(Integer.toString(data.getTotalRosaries())), TextView.BufferType.SPANNABLE);
                    completeRosaries.setText(Html.fromHtml(Integer.toString(data.getTotalCompletedRosaries())), TextView.BufferType.SPANNABLE);

                }
            }

            @Override
            public void onFailure() {


            }
        });
    }

    private void refreshPrayTime() {
        // The time window comes from DateHelper's month begin and end for the current date, and
        // rows of every mode are counted, not only "pray".
        RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "start_time", DateHelper.shared().getMonthBeginDate(new Date()), DateHelper.shared().getMonthEndDate(new Date()), new RealmManager.OnFetchCallback<Mindfulnesses>() {
            @Override
            public void onSuccess(final List<Mindfulnesses> mindfulnesses) {
                // total praying seconds of the current month
                int totalValue = 0;
                for (Mindfulnesses pray : mindfulnesses) {
                    // Each entry adds its length in whole seconds, truncated; for example,
                    // 10:00:00.000 to 10:15:30.900 adds 930.
                    totalValue += (int) ((pray.getEnd_time().getTime() - pray.getStart_time().getTime()) / 1000);
                }
                final int finalTotalValue = totalValue;
                // The text update is posted through handler so the TextView is changed on the main
                // thread. Inside run, pray refers to the TextView field, because the loop variable
                // is out of scope there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (pray != null) {
                            pray.setText(Html.fromHtml(StringHelper.formatHtmlTime(finalTotalValue)), TextView.BufferType.SPANNABLE);
                        }
                    }
                });

            }

            @Override
            public void onFailure() {


            }
        });


    }


    /**
     * Compares action names case-insensitively and reacts to each one by reloading the matching
     * data, starting a rosary, or rebinding the list.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.battery.change")) {
                refreshBeadState();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.runtime.beads")) {
                refreshRuntimeBeads();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.runtime.work")) {

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.mindfulnesses")) {
                refreshPrayTime();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.rosaries")) {
                // A rosary update refreshes both the totals and the mystery progress.
                refreshRosaries();
                refreshProgress();

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.notification.cross")) {
                // only start praying when the dashboard is on top
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    prayStandardRosary();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.notification.end")) {
                Logger.e("BLE 39 02 BROADCAST_BLE_NOTIFICATION_END call  startNotification");
                BLENotificationManager.shared().startNotification(null);
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.daily.readings")) {

                Logger.e("OkHttpRequest BROADCAST_SAVE_DAILY_READING ");
                refreshDailyReadings();

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.send.onSuccess")) {
                // Rebinds every rosary item after a pairing send succeeds.
                paryAdapter.notifyDataSetChanged();
            }


        }
    };


    @Override
    public void onResume() {
        super.onResume();


        // Registered here and removed in onPause, so accelerometer events arrive only while the
        // fragment is resumed.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        setupReceiver();


        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        final Date endTime = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        final Date beginTime = calendar.getTime();

        // All three summaries are reloaded on every resume, so the dashboard picks up data saved
        // while it was paused.
        refreshPrayTime();
        refreshRosaries();
        refreshProgress();
        refreshDailyReadings();

        // the readings of the week up to today, once a day (in one request: the queue drops a
        // second one of the same class while the first waits)
        String today = DateHelper.getShortKeyString(new Date());
        if (!today.equals(dailyReadyLatestDate)) {
            dailyReadyLatestDate = today;
            CommManager.getInstance().getDailyReadings(DateHelper.getShortKeyString(beginTime), today, null);
        }
    }

    private void refreshDailyReadings() {
        RealmManager.getInstance().fetchItems(DailyReadings.class, "reading_date", DateHelper.getShortKeyString(new Date()), "momentOrder", Sort.ASCENDING, new RealmManager.OnFetchCallback<DailyReadings>() {
            @Override
            public void onSuccess(List<DailyReadings> readings) {
                dailyAdapter.setList(readings);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterListener(this) removes every sensor registration held by this listener.
        mSensorManager.unregisterListener(this);
        getActivity().unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onCreateOptionsMenu(Menu menuMain, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from stacking a second set of items.
        menuMain.clear();
        inflater.inflate(R.menu.battery_menu, menuMain);

        this.menuMain = menuMain;
        refreshBeadState();

        super.onCreateOptionsMenu(menuMain, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menuMain) {
        // Keeps menuMain pointing at the menu instance currently being prepared for display.
        this.menuMain = menuMain;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // the battery item is consumed without further action
        if (id == R.id.battery) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts the standard rosary with fixed data. Its localized name matches none of the names
     * checked in startPray, so pray_en_name becomes "Standard".
     */
    private void prayStandardRosary() {
        Logger.w("prayStandardRosary");
        PrayData prayData = new PrayData();
        prayData.setName(getString(R.string.Rosary_standard));
        prayData.setValue("25 steps");
        prayData.setThumbnailId(R.drawable.photo_standard_sorrowful_bg);
        prayData.setResourceId(R.drawable.photo_standard_sorrowful_bg);
        startPray(prayData);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
