/*
 * Hosts the app's four bottom tabs and the fragments stacked over them, and keeps the bead's
 * Bluetooth polling in step with whichever tab is showing. Lifecycle callbacks, tab changes, bead
 * connection events and app broadcasts all end in executeRoutine. That method restarts the
 * BeadsManager timers for the current tab and throttles news fetching. Fragments go into three
 * containers: the tab content area, a body overlay and a full-screen overlay, each found again by
 * its fixed tag. The state these paths share is the selected tab position, mAddTabContent, and the
 * isLife and isAppEvent flags. It also starts and follows the expansion-file download when the
 * files are not yet delivered.
 */
package com.ixletix.shared.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BLEControlActivity;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.beads.notifications.BeadsNotifyManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.ble.BLENotificationManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.gesture.GuideCrossDashboardFragment;
import com.ixletix.shared.health.HealthFragment;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.manager.ExpansionFilesManager;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.news.NewsFragment;
import com.ixletix.shared.news.NewsManager;
import com.ixletix.shared.news.NewsSearchResultFragment;
import com.ixletix.shared.post.PostsEditFragment;
import com.ixletix.shared.post.PostsFragment;
import com.ixletix.shared.post.PostsManager;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.service.SynchronizationService;
import com.ixletix.shared.settings.SettingsFragment;
import com.ixletix.shared.settings.SettingsLanguageFragment;
import com.ixletix.shared.settings.SettingsProfileHealthFragment;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.SystemHelper;
import com.ixletix.shared.welcome.ProfileHealthFragment;
import com.example.google.play.apkx.SampleDownloaderService;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import io.realm.Realm;

import java.util.ArrayList;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * The activity is its own tab listener, back-stack listener and expansion downloader client, so
 * all of those callbacks arrive here.
 */
public class MainActivity extends BLEControlActivity implements BottomNavigationBar.OnTabSelectedListener, FragmentManager.OnBackStackChangedListener, IDownloaderClient {
    /**
     * Proxy to the download service; it is built only in onServiceConnected.
     */
    private IDownloaderService remoteService;

    private Handler handler;
    private BottomNavigationBar tabBar;

    protected Fragment mAddMain;
    /**
     * The fragment currently in content_layout, as last found or set by replaceTabFragment; it is
     * read as the current tab page throughout the class.
     */
    protected Fragment mAddTabContent;
    /**
     * The last fragment placed in body_layout; addBodyFragment re-reads it by tag before
     * comparing.
     */
    protected Fragment mAddBody;
    /**
     * These values must match the order in which onCreate adds tab items: dashboard, message,
     * health, me.
     */
    private final int POSITION_MAIN = 0;
    private final int POSITION_NEWS = 1;
    private final int POSITION_HEALTH = 2;
    private final int POSITION_SETTING = 3;
    protected AlertDialog messageDialog;
    /**
     * True from onResume until onPause or onStop; while false, the foregrounded broadcast is
     * ignored.
     */
    private boolean isLife = false;

    /**
     * Gates the app_open and app_close events. onCreate sets it, clearAppEventFlag clears it, and
     * onResume sets it again after skipping one open event.
     */
    private boolean isAppEvent = false;

    /**
     * Time and tab of the last executeRoutine pass that got past its 60-second check. Both start
     * at zero, so the first call always gets through.
     */
    private long preProcessServerTime = 0;
    private int preTab = 0;

    /**
     * A fixed tag for each container, so fragments can be found again with findFragmentByTag.
     */
    public static final String ADD_MAIN_TAG           = "add_main_frame";
    public static final String ADD_BODY_TAG           = "add_body_frame";
    public static final String ADD_CONTENT_TAG        = "add_content_frame";

    public Fragment getTabFragment() { return mAddTabContent; }

    /**
     * Registered in setupMainReceiver during onCreate and unregistered in onDestroy; it reacts
     * only to the actions added there.
     */
    BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a health sync completes, the timers are restarted at once. The health page
            // refresh is posted to the handler, so it runs after this receive returns, and only if
            // the health tab is still selected.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.sync.health.compete")) {

                executeRoutine();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tabBar.getCurrentSelectedPosition() == POSITION_HEALTH) {
                            if (mAddTabContent != null) {
                                if (mAddTabContent instanceof HealthFragment) {
                                    ((HealthFragment) mAddTabContent).refreshView();
                                }
                            }
                        }
                    }
                });

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.sync.health.timeout") ||
                            intent.getAction().equalsIgnoreCase("com.ixletix.sync.health.fail")) {

                // After a sync timeout or failure, the timers are restarted only when the health
                // tab is not showing; on the health tab they are left as they are.
                if (tabBar.getCurrentSelectedPosition() != POSITION_HEALTH) {
                    executeRoutine();
                }

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.background")) {
                // nothing to do when going to background
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.foregrounded")) {
                // Foreground checks run only while the activity is resumed, so a broadcast that
                // arrives while paused or stopped does nothing.
                if (!isLife) {
                    return;
                }
                // Checks run against the current tab page, or against mAddMain when there is none.
                checkUserInvalid(mAddTabContent!=null?mAddTabContent: mAddMain);
                //check beads count
                checkBeadsUpdate(mAddTabContent!=null?mAddTabContent: mAddMain);
                //check App Info
                checkAppUpdate(mAddTabContent!=null?mAddTabContent: mAddMain);

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.enable.notification")) {
                // Re-sends the foregrounded action, so enabling notifications leads to the same
                // user, beads and app checks, still subject to isLife.
                sendBroadcast(new Intent("com.ixletix.foregrounded"));
            }
        }
    };

    /**
     * After a paired bead connects, the work waits three seconds and then re-checks both the
     * connection and the pairing, because either may have changed in the meantime.
     */
    @Override
    protected void BeadConnected() {
        Logger.d("BLE MainActivity refreshBeadState BeadConnected..executeRoutine isBeadDevicePaired:"
                +DIPreference.getInstance().isBeadDevicePaired());

        if (DIPreference.getInstance().isBeadDevicePaired()) {
            // Wait a while after connecting before starting notifications or sync
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("BLE MainActivity refreshBeadState BeadConnected..executeRoutine:");

                    if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                        if (tabBar != null && tabBar.getCurrentSelectedPosition() == POSITION_MAIN) {
                            // On the dashboard, gesture mode is requested and the gesture state is
                            // reset before notifications start. Workout data is fetched only once
                            // notifications start successfully.
                            BLENotificationManager.shared().setRequestStartGestureMode(true);
                            BLENotificationManager.shared().setGestureState(BLENotificationManager.GESTURE_STATE.STOPED);
                            BLENotificationManager.shared().startNotification(new OnFetchListener<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse byteBaseResponse) {
                                    // sync workout data once notifications are started
                                    startFetchWorkoutData();
                                }

                                @Override
                                public void onFailure(DIException e) {
                                }
                            });
                        } else if (tabBar != null && tabBar.getCurrentSelectedPosition() == POSITION_HEALTH) {
                            // The health tab needs fresh workout data, so it syncs right away
                            // without starting notifications.
                            startFetchWorkoutData();
                        } else {
                            // Other tabs just have their polling timers rebuilt.
                            executeRoutine();
                        }
                    }
                }
            }, 3000/*3 sec*/);
        }
    }

    @Override
    protected void BeadDisConnected() {
    }

    @Override
    protected void BeadGetRuntimeBeads() {
        // Runtime bead updates are passed on as app broadcasts for whichever screens listen for
        // them.
        sendBroadcast(new Intent("com.ixletix.beads.runtime.beads"));
    }

    @Override
    protected void BeadGetRuntimeWalk() {
        sendBroadcast(new Intent("com.ixletix.beads.runtime.work"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only on first creation.
        checkAppUpdate(mAddTabContent!=null?mAddTabContent: mAddMain);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the expansion files are missing, the downloader service is started with a
        // notification intent that reopens this activity.
        if (!ExpansionFilesManager.shared().expansionFilesDelivered()) {
            try {
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(MainActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK brings back an existing instance of this activity
                // instead of stacking a new one on top.
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SampleDownloaderService.class);

                // A stub is created only while a download is actually running. onResume and onStop
                // connect and disconnect it, and skip it when it is null.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files
                    downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Armed here so the first onResume reports app_open.
        isAppEvent = true;

        ChangeLanguageHelper.init(this);

        setContentView(R.layout.activity_main);
        handler = new Handler();

        tabBar = findViewById(R.id.bottom_navigation_bar);
        // Fixed mode with a static background keeps all four tabs the same width and colour. The
        // order of addItem calls defines the POSITION_ values.
        tabBar.setMode(BottomNavigationBar.MODE_FIXED);
        tabBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        tabBar.addItem(new BottomNavigationItem(R.drawable.icon_tab_dashboard_highlighted, "").setInactiveIconResource(R.drawable.icon_tab_dashboard))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_message_highlighted, "").setInactiveIconResource(R.drawable.icon_tab_message))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_health_highlighted, "").setInactiveIconResource(R.drawable.icon_tab_health))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_me_highlighted, "").setInactiveIconResource(R.drawable.icon_tab_me))
                .setFirstSelectedPosition(0)
                .initialise();

        // The dashboard is placed directly because the tab listener is attached only afterwards.
        replaceTabFragment(new MainFragment());
        tabBar.setTabSelectedListener(this);

        // Subscribe News(all)
        FirebaseMessaging.getInstance().subscribeToTopic("news");

        // DeviceToken
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.d("FCM token: " + token);
        // Only a non-null, non-empty token is sent to the server.
        if (token != null && !token.equals("")) {
            CommManager.getInstance().updateDeviceToken(token, null);
        }

        // This may overlay the profile form at once if the stored user lacks a height or weight.
        checkProfileHealthField();

        BeadsNotifyManager.shared().setupPrayMorningNotifyAlarm();
        BeadsNotifyManager.shared().setupPrayEveningNotifyAlarm();
        BeadsNotifyManager.shared().setupDailyReportNotifyAlarm();

        CommManager.getInstance().getMindfulnesses(1000, 1, null);
        CommManager.getInstance().getRosaryStatistics();
        CommManager.getInstance().getRosaryProgress();

        // 注册app广播信息
        setupMainReceiver();

        // check phone permission
        checkPhoneCallPermissions();

        // From now on, every back-stack change re-resumes the fragment in the full-screen overlay;
        // see onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Logger.e(SystemHelper.shared().getAPPInfo());

        // Records that the app has been opened, for code that reads this preference.
        DIPreference.getInstance().setFirstOpenApp(false);

        checkUserInvalid(mAddTabContent!=null?mAddTabContent: mAddMain);

        FaithManager.shared().initMysteriesMap();
    }

    /**
     * The actions added here must match the branches in mainReceiver.onReceive; an action listed
     * here with no branch would be received and ignored.
     */
    private void setupMainReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.ble.enable.notification");
        filter.addAction("com.ixletix.sync.health.compete");
        filter.addAction("com.ixletix.ble.sync.health.timeout");
        filter.addAction("com.ixletix.sync.health.fail");
        filter.addAction("com.ixletix.background");
        filter.addAction("com.ixletix.foregrounded");
        registerReceiver(mainReceiver, filter);
    }

    @Override
    public void onResume() {
        // The downloader stub is reconnected before the rest of resume, so progress callbacks come
        // back while the activity is visible.
        if (downloaderClientStub != null) {
            downloaderClientStub.connect(this);
        }

        super.onResume();

        // Reports app_open unless clearAppEventFlag was called. In that case this resume only
        // re-arms the flag, so the next stop and resume pair reports again.
        if (isAppEvent) {
            CommManager.getInstance().addAppEvent("app_open", new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onEnd(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object result) {
                    Logger.e("MainActivity onResume addAppEvent(app_open)");
                }

                @Override
                public void onFail(Request request, RequestError error) {

                }
            });
        } else {
            isAppEvent = true;
        }

        isLife = true;

        // Reconnects a paired bead that has dropped. BeadConnected then finishes setup about three
        // seconds later.
        if (!BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
            BLEManager.shared().connect();
        }

        // These upload timers restart on every resume; onPause and onStop stop only BeadsManager
        // runtime timers.
        BeadsManager.shared().startUploadHealthTimer();
        NewsManager.shared().startUploadMePrayedTimer();
        PostsManager.shared().startUploadPostsMePrayedTimer();

        // Rebuilds the polling timers for the current tab. When the bead is already connected and
        // the dashboard is showing, gesture notifications are restarted as well.
        executeRoutine();

        if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
            if (tabBar != null && tabBar.getCurrentSelectedPosition() == POSITION_MAIN) {
                BLENotificationManager.shared().setRequestStartGestureMode(true);
                BLENotificationManager.shared().startNotification(null);
            }
        }
    }

    @Override
    protected void onStop() {
        // Disconnects the downloader stub so the download service stops calling back into a
        // stopped activity.
        if (downloaderClientStub != null) {
            downloaderClientStub.disconnect(this);
        }

        super.onStop();

        // Reports app_close with the same flag as onResume. After clearAppEventFlag, both this
        // close and the following open are skipped.
        if (isAppEvent) {
            CommManager.getInstance().addAppEvent("app_close", new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onEnd(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object result) {
                    Logger.e("MainActivity onStop addAppEvent(app_close)");
                }

                @Override
                public void onFail(Request request, RequestError error) {

                }
            });
        }

        // Marks the activity as not live, so foreground broadcasts are ignored until the next
        // onResume.
        isLife = false;

        // Stops the runtime polling timers while the activity is not visible.
        BeadsManager.shared().stopAllRuntimeTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the tab timers and starts only the 60-variant walk timer. onStop later
        // calls stopAllRuntimeTimer again.
        isLife = false;

        BeadsManager.shared().stopAllRuntimeTimer();
        BeadsManager.shared().startGetWalk60RuntimeTimer();
    }

    /**
     * Suppresses one app_close and app_open pair. onStop skips its event while the flag is false,
     * and the next onResume skips its event and sets the flag back to true.
     */
    public void clearAppEventFlag() { isAppEvent = false; }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mainReceiver);
    }

    @Override
    public void onTabSelected(int position) {
        // Pops only the top back-stack entry before the tab changes; deeper entries stay.
        if (null != getSupportFragmentManager() && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }

        switch (position) {
            case POSITION_MAIN:
                Logger.e(" Enter tab selected dashboard ");

                // The dashboard needs gesture notifications. The request flag is set even when the
                // bead is disconnected, while notifications start only when it is connected and
                // paired.
                BeadsManager.shared().reConnectBattery();
                BLENotificationManager.shared().setRequestStartGestureMode(true);
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BLENotificationManager.shared().startNotification(null);
                }

                replaceTabFragment(new MainFragment());
                break;
            case POSITION_NEWS:
                // Every tab other than the dashboard turns off gesture mode and stops gesture
                // notifications on a connected bead.
                BLENotificationManager.shared().setRequestStartGestureMode(false);
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BLENotificationManager.shared().stopGestureNotification();
                }

                Logger.e(" Enter tab selected news ");

                replaceTabFragment(new NewsFragment());
                break;
            case POSITION_HEALTH:
                Logger.e(" Enter tab selected health ");

                // Opening the health tab is reported as an app event, a battery reconnect is
                // requested and a workout sync starts before the page is shown.
                CommManager.getInstance().addAppEvent("tap_health_tab", new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onEnd(Request request) {

                    }

                    @Override
                    public void onSuccess(Request request, Object result) {
                        Logger.e("MaunActivity onTabSelected addAppEvent(tap_health_tab)");
                    }

                    @Override
                    public void onFail(Request request, RequestError error) {

                    }
                });

                BeadsManager.shared().reConnectBattery();
                startFetchWorkoutData();
                BLENotificationManager.shared().setRequestStartGestureMode(false);
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BLENotificationManager.shared().stopGestureNotification();
                }

                replaceTabFragment(new HealthFragment());
                break;
            case POSITION_SETTING:
                BLENotificationManager.shared().setRequestStartGestureMode(false);
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BLENotificationManager.shared().stopGestureNotification();
                }

                Logger.e(" Enter tab selected setting ");

                replaceTabFragment(new SettingsFragment());
                break;
        }

        // Runs after every tab change so the timers and news fetching follow the new tab;
        // onTabReselected does not call it.
        executeRoutine();
    }

    @Override
    public void onTabUnselected(int position) {
        Logger.e(" Enter tab onTabUnselected " + position);
    }

    @Override
    public void onTabReselected(int position) {
        // Reselecting a tab only requests a battery reconnect on the dashboard and health tabs,
        // and only once a tab page exists.
        if (mAddTabContent == null)
            return;

        switch (position) {
            case POSITION_MAIN:
                BeadsManager.shared().reConnectBattery();
                break;
            case POSITION_HEALTH:
                BeadsManager.shared().reConnectBattery();
                break;
        }
    }

    /**
     * Works in two phases. Unless a BLE sync is running, four bead timers are stopped and
     * restarted per tab: walk and device on the dashboard, device in settings, and device, walk
     * and health on the health tab. Then news work runs unless the tab is unchanged and under 60 s
     * have passed. For example, a news call at t=0 fetches news, a call at t=30 s on news returns
     * early, and a call at t=50 s after visiting health fetches again because preTab differs.
     */
    public void executeRoutine() {
        if (!BLEManager.shared().isSynchronization()) {
            Logger.d("BLE executeRoutine Start======================================================================== ");
            BeadsManager.shared().stopGetDeviceRuntimeTimer();
            BeadsManager.shared().stopGetWalkRuntimeTimer();
            BeadsManager.shared().stopGetHealthTimer();
            BeadsManager.shared().stopGetWalk60RuntimeTimer();

            // The timers start only for a connected, paired bead; on the news tab all four simply
            // stay stopped.
            if (tabBar.getCurrentSelectedPosition() == POSITION_MAIN) {
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BeadsManager.shared().startGetWalkRuntimeTimer();
                    BeadsManager.shared().startGetDeviceRuntimeTimer();
                }
            } else if (tabBar.getCurrentSelectedPosition() == POSITION_SETTING) {
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BeadsManager.shared().startGetDeviceRuntimeTimer();
                }
            } else if (tabBar.getCurrentSelectedPosition() == POSITION_HEALTH) {
                if (BLEManager.shared().isConnected() && DIPreference.getInstance().isBeadDevicePaired()) {
                    BeadsManager.shared().startGetDeviceRuntimeTimer();
                    BeadsManager.shared().startGetWalkRuntimeTimer();

                    BeadsManager.shared().startGetHealthTimer();
                }
            } else if (tabBar.getCurrentSelectedPosition() == POSITION_NEWS) {
            } else {
            }
        }

        // The throttle ends the method here, so a throttled call also leaves preProcessServerTime
        // and preTab unchanged.
        if (tabBar.getCurrentSelectedPosition() == preTab &&
                System.currentTimeMillis()-preProcessServerTime < 60*1000) {
            return;
        }

        // The news timer is stopped on every call that passes the throttle, so only a visit to the
        // news tab restarts it.
        NewsManager.shared().stopFetchNewsRuntimeTimer();
        PostsManager.shared().stopFetchPostRuntimeTimer();

        // fetch message
        if (tabBar.getCurrentSelectedPosition() == POSITION_MAIN) {
        } else if (tabBar.getCurrentSelectedPosition() == POSITION_SETTING) {
        } else if (tabBar.getCurrentSelectedPosition() == POSITION_HEALTH) {
        } else if (tabBar.getCurrentSelectedPosition() == POSITION_NEWS) {
            NewsManager.shared().startFetchNewsRuntimeTimer();
            NewsManager.shared().getMeNews();
            PostsManager.shared().startFetchPostRuntimeTimer();
            PostsManager.shared().getMePost();
        } else {
        }

        // Records when and on which tab the news phase last ran, for the throttle above.
        preProcessServerTime = System.currentTimeMillis();
        preTab = tabBar.getCurrentSelectedPosition();
    }

    /**
     * Applies only to paired users. It overlays ProfileHealthFragment when there is no stored User
     * with the preference's user id, or when that user's weight or height is zero. The Realm
     * instance is always closed in finally.
     */
    private void checkProfileHealthField() {
        if (!DIPreference.getInstance().isBeadDevicePaired()) {
            return;
        }

        final Realm realm = RealmManager.getInstance().getRealm();
        try {
            User realmPresent = realm.where(User.class).
                    equalTo("id", DIPreference.getInstance().getUserId()).
                    findFirst();

            if (realmPresent == null) {
                // show
                addFragment(new ProfileHealthFragment());
            } else if (realmPresent.getWeight() == 0 || realmPresent.getHeight() == 0) {
                addFragment(new ProfileHealthFragment());
            }

        } finally {
            realm.close();
        }
    }

    // Starts the synchronization service to fetch workout data from the connected bead
    public void startFetchWorkoutData() {
        // Without a connected bead no sync service is started, so callers do not need to check
        // first.
        if (!BLEManager.shared().isConnected()) {
            return;
        }

        Logger.d("BLE startFetchWorkoutData ");

        Intent intent = new Intent(this, SynchronizationService.class);
        // The command extra tells SynchronizationService to run a sport sync.
        intent.putExtra("EXTRA_COMMAND_ID", CommandKit.SyncSport);
        startService(intent);
    }

    /**
     * showDialogMessage
     * @param title             标题, 可以为 null
     * @param message           内容, 不能为 null
     * @param positiveTitle     positive 按键名称, 不能为 null
     * @param positiveListener  positive 监听器, 可以为 null
     * @param negativeListener  negative 监听器, 可以为 null
     */
    public void showDialogMessage(@Nullable String title,
                                  @NonNull String message,
                                  @NonNull String positiveTitle,
                                  @Nullable DialogInterface.OnClickListener positiveListener,
                                  @Nullable DialogInterface.OnClickListener negativeListener)
    {
        // Only one message dialog shows at a time; a call made while one is visible is dropped
        // rather than queued.
        if (messageDialog != null && messageDialog.isShowing())
            return;
        // The negative button is always the shared cancel string; a null listener just dismisses
        // the dialog.
        messageDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(positiveTitle, positiveListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) { }
                })
                .setNegativeButton(getString(R.string.Common_cancel), negativeListener)
                .create();
        messageDialog.show();
    }

    /**
     * showDialogMessage
     * @param message           内容, 不能为 null
     * @param positiveTitle     positive 按键名称, 不能为 null
     * @param positiveListener  positive 监听器, 可以为 null
     * @param negativeListener  negative 监听器, 可以为 null
     */
    public void showDialogMessage(@NonNull String message,
                                  @NonNull String positiveTitle,
                                  @Nullable DialogInterface.OnClickListener positiveListener,
                                  @Nullable DialogInterface.OnClickListener negativeListener)
    {
        // Same single-dialog rule as the titled version, with no title or icon.
        if (messageDialog != null && messageDialog.isShowing())
            return;
        messageDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveTitle, positiveListener)
                .setNegativeButton(getString(R.string.Common_cancel), negativeListener)
                .create();
        messageDialog.show();
    }

    /**
     * Adds over the whole activity and puts the change on the back stack, so back removes it. Two
     * animation ids set enter and exit, four also set the pop animations, and any other count,
     * including none, uses the slide-from-right set.
     */
    public void addFragment(Fragment fragment, int... customAnims) {
        if (fragment == null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (customAnims.length) {
            case 2:
                transaction.setCustomAnimations(customAnims[0], customAnims[1]);
                break;
            case 4:
                transaction.setCustomAnimations(customAnims[0], customAnims[1], customAnims[2], customAnims[3]);
                break;
            default:
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                break;
        }

        // Every full-screen overlay gets the same ADD_MAIN_TAG, which the back handling and
        // onBackStackChanged look up.
        transaction.add(R.id.activity_main, fragment, ADD_MAIN_TAG);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw after state has been saved. The pending
        // transactions are then run so the fragment is added before this method returns.
        transaction.commitAllowingStateLoss();

        if (!fragment.isAdded())
            getSupportFragmentManager().executePendingTransactions();
    }

    public void addBodyFragment(Fragment fragment, int... customAnims) {
        if (fragment == null)
            return;

        // Fragments are compared by simple class name. If the current body fragment has the same
        // class, for example a second NewsSearchResultFragment, nothing is added and the argument
        // is discarded.
        String fragmentClass = fragment.getClass().getSimpleName();
        mAddBody = getSupportFragmentManager().findFragmentByTag(ADD_BODY_TAG);
        String originClass = mAddBody!=null?mAddBody.getClass().getSimpleName():"";

        if (fragmentClass.equals(originClass)) {
            return;
        }
        mAddBody = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (customAnims.length) {
            case 2:
                transaction.setCustomAnimations(customAnims[0], customAnims[1]);
                break;
            case 4:
                transaction.setCustomAnimations(customAnims[0], customAnims[1], customAnims[2], customAnims[3]);
                break;
            default:
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                break;
        }

        // Goes into body_layout with ADD_BODY_TAG, and onto the back stack like the full-screen
        // overlays.
        transaction.add(R.id.body_layout, fragment, ADD_BODY_TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        if (!fragment.isAdded())
            getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Replaces the tab page unless the page showing already has the same simple class name, so
     * tapping the current tab's fragment type does nothing. Each replacement also goes onto the
     * back stack.
     */
    public void replaceTabFragment(Fragment fragment) {
        if (fragment == null)
            return;

        String fragmentClass = fragment.getClass().getSimpleName();
        mAddTabContent = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        String originClass = mAddTabContent!=null?mAddTabContent.getClass().getSimpleName():"";

        if (fragmentClass.equals(originClass)) {
            return;
        }
        mAddTabContent = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_layout, fragment, ADD_CONTENT_TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        if (!fragment.isAdded())
            getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Whenever the back stack changes, the fragment tagged ADD_MAIN_TAG is told to resume again so
     * it can refresh after the fragment above it is popped.
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_MAIN_TAG);
        mAddMain = fragment;
        if (fragment != null) {
            fragment.onResume();
        }
    }

    long onBackPressedTime = 0;
    @Override
    public void onBackPressed() {
        // Back presses within 500 ms of the last accepted one are ignored, so a double tap pops
        // only one layer.
        if (System.currentTimeMillis()-onBackPressedTime < 500)
            return;

        onBackPressedTime = System.currentTimeMillis();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_MAIN_TAG);
        // If the language screen is on top and the language was changed, the activity is recreated
        // so the new language takes effect.
        if (fragment instanceof SettingsLanguageFragment) {
            if (SettingsLanguageFragment.isLanguageChanged()) {
                recreate();
            }
        }

        Fragment bodyfragment = getSupportFragmentManager().findFragmentByTag(ADD_BODY_TAG);

        Log.d("onKeyDown", "onBackPressed mAddContent: "+mAddTabContent+", fragment: "+fragment+", bodyfragment: "+bodyfragment );

        // The tab page is re-resumed on every accepted back press, whether or not anything is
        // popped.
        if (mAddTabContent != null) {
            mAddTabContent.onResume();
        }

        if (fragment != null) {
            // Leaving the guide also leaves full screen, then the press falls through to the
            // normal pop.
            if (fragment instanceof GuideCrossDashboardFragment) {
                ((GuideCrossDashboardFragment) fragment).exitFullscreen(this);
            } else if (fragment instanceof SettingsProfileHealthFragment) {
                // When checkExitSave returns true the press is consumed and the form stays;
                // otherwise it is popped as usual.
                if (((SettingsProfileHealthFragment) fragment).checkExitSave()) {
                    return;
                }
            } else if (fragment instanceof PostsEditFragment) {
                if (((PostsEditFragment) fragment).checkExitSave()) {
                    return;
                }
            } else if (fragment != null && fragment instanceof ProfileHealthFragment) {
                // not dismiss
                return;
            }
        } else if (fragment == null && bodyfragment == null) {
            // With no overlay of either kind, back asks whether to leave the app instead of
            // popping tab pages from the back stack.
            showExitDialog2();

            return;
        }

        // The default handling pops the top back-stack entry.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key presses are checked here first. Returning true without calling super consumes
        // the key.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ADD_MAIN_TAG);
        Fragment bodyfragment = getSupportFragmentManager().findFragmentByTag(ADD_BODY_TAG);

        Log.d("onKeyDown", "onKeyDown mAddContent: " + mAddTabContent + ", fragment: " + fragment + ", bodyfragment: " + bodyfragment);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fragment == null && bodyfragment == null) {
                    // With nothing overlaid on the posts page, an open search view is collapsed
                    // first, and only the next press asks to exit.
                    if (mAddTabContent instanceof PostsFragment) {
                        if (((PostsFragment)mAddTabContent).isShowSearchView()) {
                            ((PostsFragment)mAddTabContent).searchViewActionCollapse();
                            return true;
                        }
                    }

                    showExitDialog2();

                    return true;
                } else {
                    if (mAddTabContent != null) {
                        // Settings loses input focus and the key still goes on to the default
                        // handling.
                        if (mAddTabContent instanceof SettingsFragment) {
                            ((SettingsFragment)mAddTabContent).clearFocus();
                        } else if (mAddTabContent instanceof NewsFragment) {
                            if (bodyfragment != null) {
                                if (fragment == null) {
                                    // On the news tab, back is swallowed while a search result
                                    // list is the only overlay.
                                    if (bodyfragment instanceof NewsSearchResultFragment) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void showExitDialog2() {
        // Confirming sends the user to the home screen with a HOME intent; the activity is not
        // finished.
        new BottomDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setContent(getString(R.string.Common_sureLeaveApplication))
                .setIcon(com.ixletix.R.mipmap.ic_launcher)
                .setPositiveText(getString(R.string.Common_confirm))
                .setPositiveTextColorResource(R.color.appBarTintColor)
                .setPositiveBackgroundColorResource(R.color.transparent_70_white)
                .setNegativeText(getString(R.string.Common_cancel))
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull BottomDialog dialog) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only request code 101, and only while mAddMain is the profile-health settings
        // screen. The first selected path becomes that screen's new image.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null &&
            mAddTabContent != null && mAddMain instanceof SettingsProfileHealthFragment) {
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");

            // An empty selection changes nothing; the result is still passed to super below.
            if (pathList != null && pathList.size() > 0) {

                Logger.d("onActivityResult fragment "+getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG)+", pathList: "+pathList.toString());
                ((SettingsProfileHealthFragment)mAddMain).refreshImage(Uri.parse(pathList.get(0)));

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean checkPhoneCallPermissions() {
        // Devices without telephony report success without asking for the permission.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // Can't read phone state
            return true;
        }
        // Requesting call permissions
        int phoneCallState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (phoneCallState != PackageManager.PERMISSION_GRANTED) {
            // The request is made with code 30 and this returns false at once; the user's answer
            // comes back later through the permission-result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 30);
            return false;
        }
        return true;
    }

    public void hideKeyboard(Context context) {
        // The context is cast to Activity, so it must be one. When no view has focus, nothing is
        // hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        View currentFocusedView = ((Activity) context).getCurrentFocus();
        if (currentFocusedView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     *  For expansion file downloader
     */
    private IStub downloaderClientStub;

    @Override
    public void onServiceConnected(Messenger m) {
        // The stub only connects while it exists, so it is set when this runs. Registering its
        // messenger lets the service send state and progress updates back here.
        remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Download states are only logged; the activity takes no action on them.
        Logger.e("expansion download="+newState);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Only the overall progress value is logged.
        Logger.e("expansion progress="+progress.mOverallProgress);
    }
}
