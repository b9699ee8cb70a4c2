/*
 * Runs a rosary prayer session screen with two views: an overview list of prayers and a paged
 * reading view. The start button switches between them, and a looping ambient sound plays during
 * the session. The pages come from a list chosen by the prayer name. ViewPager scroll callbacks
 * start, pause and reset the audio pages and the ambient player, while broadcasts from the beads
 * device and other screens trigger next page, restart, finish, close and overview. A handler task
 * repeatedly asks a connected device to enter bead counting mode. Passing the last page saves the
 * elapsed time as a mindfulness record and updates the statistics and progress totals before a
 * finish page is shown.
 */
package com.ixletix.shared.pray;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.PrayersAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.ble.BLEManager;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.data.DailyRosaryData;
import com.ixletix.shared.gesture.GuideShakeFragment;
import com.ixletix.shared.gesture.GuideTurnBeadsFragment;
import com.ixletix.shared.listener.OnFetchListener;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.RosaryProgress;
import com.ixletix.shared.realm.RosaryStatistics;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.SlidingIndicatorLayout;

import jalrivan.com.core.response.BaseResponse;
import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class PrayFragment extends BaseFragment {
    /**
     * Upper bound for the ambient player's volume. The player is created at this level, both fades
     * scale toward it, and updateVolume clamps its result to it, so ambient sound stays at or
     * below 0.2 of the player's full scale.
     */
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final float FLOAT_VOLUME_MAX = 0.2f;

    /**
     * Bounds of the 0 to 100 scale that updateVolume clamps ambientVolumn to before mapping it
     * through a logarithm.
     */
    private static final int INT_VOLUME_MIN = 0;
    private static final int INT_VOLUME_MAX = 100;

    private Handler handler;
    private PrayersAdapter adapter;

    private View rootView;
    private View joyfulSelectView;
    private View musicSelectView;
    private View readLayout;
    private Button btnStart;

    private ImageButton   btnClose;
    private RecyclerView  recyclerView;
    private TextView      dailyTitle;

    private int currentBeads = -1;
    private TextView joyfulSelect;
    private TextView musicSelect;
    private View overViewLayout;
    private MediaPlayer soundAmbientPlayer;
    /**
     * Drawable set by newInstance. It is shown as the background and passed on to the finish page
     * together with prayName.
     */
    private int resourceID;
    private String prayName;
    private String prayEnName;

    private ImageView bgImg;
    private MainViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private AlertDialog soundSelectDialog;
    private AlertDialog joyfulDialog;

    private List<DailyRosaryData> rosaryList = new ArrayList<>();
    /**
     * Null means no session is running. startSoundAmbientMedia refuses to play while it is null,
     * stopReadPray returns 0, and startReadPray only fills it when empty, so a session keeps its
     * first start time across overview and continue.
     */
    private Date startPrayDate;
    private Date endPrayDate;

    /**
     * Start time of the last session saved by stopReadPray. A second call for the same start time
     * returns the interval without writing another record.
     */
    private Date startPrayDateSaving;

    /**
     * Passed to audio pages so they only start playing on their own once the turn-beads guide is
     * done. It is set from the preference and again by guideListener.
     */
    private boolean isGuideTurnBeadsCompleted = false;
    /**
     * Set when a page settle has already sent a tap event, so that jumpToRead does not send a
     * second one for the same move. jumpToRead clears it.
     */
    private boolean isScrollStep = false;
    /**
     * True when this fragment is finishing the activity itself. onPause then skips the app_close
     * event.
     */
    private boolean isActivityFinish = false;

    private SlidingIndicatorLayout slidingTabLayout;
    /**
     * firstChange and secondChange hold the first two scroll states seen since the last reset. A
     * value of -1 means not yet recorded.
     */
    private int firstChange;
    private int secondChange;

    /**
     * Last page position that produced a tap event. The mystery dialog sets it to -1 so that the
     * next settle only resets it to 0 without sending an event.
     */
    private int currentStep;

    /**
     * The button label doubles as session state. It reads start before the first start, overview
     * while reading, and continue on the overview. Before the session starts the close button
     * finishes at once; otherwise it asks for confirmation.
     */
    final private View.OnClickListener closeStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getString and the dialog below need an attached fragment.
            if(!isAdded()) {
                return;
            }

            if ((btnStart.getText().toString()).equals(ChangeLanguageHelper.getStringById(R.string.Main_start))) {
                closeActivity();
            }
            else {
                alertDialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.Faith_stopPrayingTitle))
                        .setNegativeButton(getString(R.string.Common_no), null)
                        .setPositiveButton(getString(R.string.Common_yes), stopPrayNegativeCb)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((PrayActivity)getActivity()).fullScreen();
                                // The cancel broadcast is sent whenever the dialog is dismissed,
                                // whether the user answered no, yes, or backed out.
                                Intent intent = new Intent("com.ixletix.pray.close.cancel");
                                getActivity().sendBroadcast(intent);
                            }
                    })
                    .create();
                alertDialog.show();
            }
        }
    };

    /**
     * Wired as the dialog's yes button. It closes the activity through closeActivity.
     */
    DialogInterface.OnClickListener stopPrayNegativeCb = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            closeActivity();
        }
    };

    /**
     * The arguments are stored straight into fields rather than a Bundle. resetRosaryList and
     * initData read them in onCreateView, and prayName must be non-null there because
     * resetRosaryList calls equals on it.
     */
    public static Fragment newInstance(String prayName, int resourceID,String prayEnName) {
        PrayFragment fragment = new PrayFragment();
        fragment.prayName = prayName;
        fragment.resourceID = resourceID;
        fragment.prayEnName = prayEnName;

        return fragment;
    }

    public PrayFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("eeeee PrayFragment onCreate");
        isActivityFinish = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class view when it supplies one and inflates the layout only otherwise.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_pray, null, false);
        }
        // Returning true consumes every touch that reaches the root, so touches are not passed on
        // to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        handler = new Handler();
        joyfulSelectView = rootView.findViewById(R.id.joyful_select_layout);
        joyfulSelectView.setVisibility(View.VISIBLE);

        // The day's mystery and the rosaries must be set up in FaithManager before resetRosaryList
        // picks a list. The adapter and the pager are both built from rosaryList.
        FaithManager.setDayOfWeekMystery();
        FaithManager.createRosaries();
        // If prayName matches none of the four rosary names, rosaryList stays the empty list and
        // the pager gets no pages.
        resetRosaryList();

        adapter = new PrayersAdapter(getContext(), prayName, rosaryList);

        musicSelectView = rootView.findViewById(R.id.music_select_layout);
        dailyTitle = rootView.findViewById(R.id.daily_title);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        btnClose = rootView.findViewById(R.id.btn_close);
        btnStart = rootView.findViewById(R.id.btn_start);
        readLayout = rootView.findViewById(R.id.read_layout);

        joyfulSelect = rootView.findViewById(R.id.joyful_select);
        musicSelect = rootView.findViewById(R.id.music_select);

        overViewLayout = rootView.findViewById(R.id.overview_layout);
        bgImg = rootView.findViewById(R.id.image_bg);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A single vertical span makes the staggered grid behave as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        musicSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundDialog();
            }
        });

        joyfulSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoyfulDialog();
            }
        });

        dailyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoyfulDialog();
            }
        });

        joyfulSelect.setText(FaithManager.getPrayMysteryType());
        // Seeds checkedItem from the current mystery type, so getMysteryEnName has a value before
        // the user picks one.
        checkedItem = getCheckedItem();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // Read counts are keyed by page index and start at 0 for every page of this list.
        FaithManager.shared().getReadCountArray().clear();

        for (int i = 0; i < rosaryList.size(); i++)
            FaithManager.shared().getReadCountArray().put(i, 0);
        viewPagerAdapter = new MainViewPagerAdapter(getChildFragmentManager(), rosaryList);
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps up to three pages on each side alive, so the neighbour lookups in the scroll
        // listener usually find fragments that already exist.
        viewPager.setOffscreenPageLimit(3);

        slidingTabLayout = rootView.findViewById(R.id.sliding_tabs);

        slidingTabLayout.setViewPager(viewPager);
        // The tab strip consumes its own touches and serves only as an indicator. Pages change
        // only by swiping or from code.
        slidingTabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        adapter.setListener(new PrayersAdapter.paryListener() {
            @Override
            public void onItemClick(final int pos) {
                // Posting runs jumpToRead on a later loop turn, after the adapter's click handling
                // has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jumpToRead(pos);
                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private static final float thresholdOffset = 0.5f;
            private static final int thresholdOffsetPixels = 1;
            private boolean scrollStarted, checkDirection;
            private int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The page at position, which is the left page while a swipe is in progress.
                // findFragmentByPosition returns the existing fragment or creates one.
                Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, position);

                // An offset of 0 means the pager is resting exactly on position.
                if (positionOffset == 0) {
                    if (position - 1 >= 0) {
                        Fragment itemView = viewPagerAdapter.findFragmentByPosition(viewPager, position - 1);
                        if (itemView instanceof PrayPageAudioFragment) {
                            PrayPageAudioFragment pv = (PrayPageAudioFragment) itemView;
                            pv.resetBgImg();
                        }
                    }

                    // The condition excludes the last page as a neighbour. For example, with 10
                    // pages resting at 8, the test 9 < 9 fails, so page 9 is not reset.
                    if (position + 1 < viewPagerAdapter.getCount() - 1) {
                        Fragment itemView = viewPagerAdapter.findFragmentByPosition(viewPager, position + 1);
                        if (itemView instanceof PrayPageAudioFragment) {
                            PrayPageAudioFragment pv = (PrayPageAudioFragment) itemView;
                            pv.resetBgImg();
                        }
                    }

                    // Positions beyond the rosary list hide the tab strip.
                    if (position < rosaryList.size()) {
                        if(fragment instanceof PrayPageAudioFragment) {

                            // State 1 is SCROLL_STATE_DRAGGING. While the first page is being
                            // dragged, the callback returns here before step tracking, so
                            // currentStep is not updated.
                            if(scrollState == 1 && position == 0) {
                                return;
                            }
                            // Only when not dragging. The ambient sound is paused only while
                            // reading, so the audio page plays alone. Autoplay is allowed only if
                            // the guide is done and the reading view is shown.
                            if (scrollState != 1) {
                                if (soundAmbientPlayer != null && soundAmbientPlayer.isPlaying() && readLayout.getVisibility() == View.VISIBLE) {
                                    soundAmbientPlayer.pause();
                                }

                                PrayPageAudioFragment pv = (PrayPageAudioFragment)fragment;
                                pv.initData(isGuideTurnBeadsCompleted && readLayout.getVisibility() == View.VISIBLE);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        slidingTabLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else if(fragment instanceof PrayPageTextFragment) {
                            // Text pages resume the ambient sound that audio pages pause.
                            if (soundAmbientPlayer != null && !soundAmbientPlayer.isPlaying()) {
                                soundAmbientPlayer.start();
                            }
                            PrayPageTextFragment pv = (PrayPageTextFragment)fragment;
                            pv.initReadCount();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    slidingTabLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slidingTabLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    // Step tracking. A negative step only becomes 0, so no event is sent. A
                    // different resting position sends a tap event and marks isScrollStep so
                    // jumpToRead skips its own. The field starts at 0, so resting on page 0 at
                    // first sends nothing.
                    if(currentStep < 0) {
                        currentStep = 0;
                    } else if(currentStep != position){
                        isScrollStep = true;
                        currentStep = position;
                        addAppEvent();
                    }
                } else {
                    // checkDirection is set at the start of a drag and cleared here, so this runs
                    // once per drag from the last rosary page. For example, an offset of 0.1 with
                    // 20 pixels hides the tabs, while an offset of 0.6 shows them.
                    if(checkDirection && position == rosaryList.size() - 1) {
                        if (thresholdOffset > positionOffset && positionOffsetPixels > thresholdOffsetPixels) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    slidingTabLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    slidingTabLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        checkDirection = false;
                    } else if(positionOffset > 0) {
                        if(fragment instanceof PrayPageAudioFragment) {

                            ((PrayPageAudioFragment)fragment).stopMusic();
                            ((PrayPageAudioFragment)fragment).hideButton();
                        }
                        if (position - 1 >= 0) {
                            Fragment itemView = viewPagerAdapter.findFragmentByPosition(viewPager, position - 1);
                            if(itemView instanceof PrayPageAudioFragment) {
                                PrayPageAudioFragment pv = (PrayPageAudioFragment)itemView;
                                pv.stopMusic();
                                pv.hideButton();
                            }
                        }
                        if (position + 1 < viewPagerAdapter.getCount() - 1) {
                            Fragment itemView = viewPagerAdapter.findFragmentByPosition(viewPager, position + 1);
                            if (itemView instanceof PrayPageAudioFragment) {
                                PrayPageAudioFragment pv = (PrayPageAudioFragment)itemView;
                                pv.stopMusic();
                                pv.hideButton();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Records only the first two states after a reset, so each pair of consecutive
                // state changes is judged on its own.
                if(firstChange < 0) {
                    firstChange = state;
                } else if(secondChange < 0) {
                    secondChange = state;
                }

                // A drag that goes straight back to idle (1 then 0) never settles. The resting
                // callback ran while scrollState was still dragging and skipped initData, so the
                // current audio page is initialised here instead.
                if(firstChange == 1 && secondChange == 0) {
                    Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
                    if(fragment instanceof PrayPageAudioFragment) {
                        PrayPageAudioFragment pv = (PrayPageAudioFragment)fragment;
                        pv.initData(isGuideTurnBeadsCompleted && readLayout.getVisibility() == View.VISIBLE);
                    }
                }

                // Both slots are cleared on the call that fills the second one, so the next two
                // states form a new pair.
                if(firstChange >= 0 && secondChange >= 0) {
                    firstChange = -1;
                    secondChange = -1;
                }

                scrollState = state;

                // checkDirection is raised only on the first dragging state after a non-dragging
                // one. Any other state clears scrollStarted.
                if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING){
                    scrollStarted = true;
                    checkDirection = true;

                } else {
                    scrollStarted = false;
                }
            }
        });

        // The selected sound key is either a raw resource id or 0 for silence, and the label is
        // looked up in the sound map by that key.
        musicSelect.setText(FaithManager.getSoundMap().get(FaithManager.shared().getSelectSoundKey()));

        btnClose.setOnClickListener(closeStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while reading, so it acts only from the initial state (label start) or
                // the overview (label continue).
                if(readLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                addAppEvent();

                // Removes the top back stack entry, such as a guide added on top, when more than
                // one entry is stacked.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                // Must come before startSoundAmbientMedia, which does nothing while startPrayDate
                // is null.
                startReadPray();

                overViewLayout.animate().alpha(0.0f).setDuration(500);
                overViewLayout.setVisibility(View.GONE);
                // Switches the label to overview. closeStart and startBLECommand read this label
                // as the reading state.
                btnStart.setText(getString(R.string.Main_overview));
                readLayout.animate().alpha(1.0f).setDuration(500);
                readLayout.setVisibility(View.VISIBLE);

                checkShowTurnBeadsGuide();

                startSoundAmbientMedia();

                Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
                if(fragment instanceof PrayPageAudioFragment) {
                    final PrayPageAudioFragment pv = (PrayPageAudioFragment)fragment;
                    // After 100 ms the ambient sound is paused and the resting audio page is
                    // initialised. Audio pages play their own sound and should not overlap the
                    // ambient loop.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (soundAmbientPlayer != null && soundAmbientPlayer.isPlaying()) {
                                soundAmbientPlayer.pause();
                            }

                            pv.initData(isGuideTurnBeadsCompleted);
                        }
                    }, 100);
                }
            }
        });

        // Applies the title and background image from the fields set by newInstance.
        initData();

        setupReceiver();

        readLayout.setTag(readLayout.getVisibility());

        // Starts the counting-mode task. The beads polling timer starts only if the label already
        // reads overview.
        startBLECommand();

        // Posted so that any guide fragment is added after view creation has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkShowShakeGuide();
            }
        });

        // The guide counts as completed when the preference reports it was already shown.
        // checkShowTurnBeadsGuide adds it only when that preference is false.
        this.isGuideTurnBeadsCompleted = DIPreference.getInstance().isFirstShowGuideTurnBeads();
        // Passed to the turn-beads guide. On completion it marks the flag and starts the music on
        // the current audio page, which was held back until now.
        guideListener = new GuideListener() {
            @Override
            public void TurnBeadsGuideCompleted() {
                isGuideTurnBeadsCompleted = true;

                Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
                if(fragment instanceof PrayPageAudioFragment) {

                    PrayPageAudioFragment pv = (PrayPageAudioFragment)fragment;
                    pv.playMusic();
                }
            }
        };
        // Both set to -1 so the scroll listener records the first state change into firstChange.
        firstChange = -1;
        secondChange = -1;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.e("eeeee PrayFragment onPausee " + isActivityFinish);

        // app_close is reported for every pause except the ones that follow this fragment
        // finishing the activity.
        if(!isActivityFinish) {
            CommManager.getInstance().addAppEvent("app_close", new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object response) {
                    Logger.e("PrayFragment onPause addAppEvent(app_close)");
                }

                @Override
                public void onFail(Request request, RequestError requestError) {

                }

                @Override
                public void onEnd(Request request) {

                }
            });
        }

        // Paused here; onResume starts it again when appropriate.
        if(soundAmbientPlayer != null && soundAmbientPlayer.isPlaying()) {
            soundAmbientPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when there are no pages, because getPageItemAt would take a position modulo
        // zero.
        if(viewPagerAdapter.mTabItems.size() > 0) {
            Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
            // In effect: play the ambient sound unless a session is reading an audio page, since
            // audio pages carry their own sound.
            if (!isPraying() || (isPraying() && !(fragment instanceof PrayPageAudioFragment))) {
                startSoundAmbientMedia();
            }
        }
    }

    public void checkShowTurnBeadsGuide() {
        // The guide is added once, until the preference reports it was shown. The fade animations
        // cover both entry and pop.
        if(!DIPreference.getInstance().isFirstShowGuideTurnBeads()) {
            ((PrayActivity)getActivity()).addFragment(GuideTurnBeadsFragment.newInstance(true, guideListener), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void checkShowShakeGuide() {
        if(!DIPreference.getInstance().isFirstShowGuideShake()) {
            ((PrayActivity)getActivity()).addFragment(new GuideShakeFragment(), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void startBLECommand() {
        // Stops the device and walk polling before starting the bead counting request loop.
        BeadsManager.shared().stopGetDeviceRuntimeTimer();
        BeadsManager.shared().stopGetWalkRuntimeTimer();

        startBeadsCountingRuntimeTimer();

        // The counting task starts even when detached. Only the label check below needs the
        // fragment to be attached.
        if(!isAdded()) {
            return;
        }

        // Bead polling runs only while reading, which the overview label shows.
        if ((btnStart.getText().toString()).equals(getString(R.string.Main_overview))) {
            BeadsManager.shared().startGetBeadsRuntimeTimer();
        }
    }

    /**
     * Stops every runtime timer, then asks the device to return to auto mode. The listener
     * receives the device's reply.
     */
    private void stopBLEcommand(OnFetchListener<BaseResponse> listener) {
        BeadsManager.shared().stopAllRuntimeTimer();
        BLEManager.shared().settingAutoMode(true, listener);
    }

    public void startReadPray() {
        if(startPrayDate == null) {
            startPrayDate = new Date();
        }

        BeadsManager.shared().startGetBeadsRuntimeTimer();
    }

    /**
     * Returns the session length in whole seconds, using integer division: 125,900 ms gives 125.
     * It returns 0 when no session is running.
     */
    public long stopReadPray() {
        if(startPrayDate == null)
            return 0;

        long interval = 0;
        endPrayDate = new Date();

        interval = (endPrayDate.getTime() - startPrayDate.getTime()) / 1000;

        // A call for the start time already saved returns the interval without writing the records
        // or counters a second time.
        if(startPrayDateSaving != null && startPrayDateSaving.getTime() == startPrayDate.getTime()) {
            return interval;
        }
        startPrayDateSaving = startPrayDate;

        Logger.d("MindfulnessesRequest stopReadPray ..... startPrayDate: " + startPrayDate + ", endPrayDate: " + endPrayDate);

        BeadsManager.shared().stopGetBeadsRuntimeTimer();
        final String name = prayEnName;
        String mystery = getMysteryEnName();

        Mindfulnesses mindfulnesses = new Mindfulnesses();
        mindfulnesses.setLectionary(name);
        mindfulnesses.setDuration(interval);
        if(joyfulSelectView.getVisibility() == View.VISIBLE) {
            mindfulnesses.setScripture(mystery + " Mysteries");
        }
        // The record id is the start time in whole seconds, so two sessions started within the
        // same second share an id.
        mindfulnesses.setId(String.valueOf(startPrayDate.getTime() / 1000));
        mindfulnesses.setStart_time(startPrayDate);
        mindfulnesses.setEnd_time(endPrayDate);
        mindfulnesses.setMode("pray");
        mindfulnesses.setCreated_at(new Date());
        mindfulnesses.setUpdated_at(new Date());
        mindfulnesses.setUserId(DIPreference.getInstance().getUserId());
        RealmManager.getInstance().saveObj(mindfulnesses);

        if(getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.ixletix.beads.mindfulnesses"));
        }
        RealmManager.getInstance().uploadFaithDataToServer();

        // Every finished session raises the rosaries-prayed total, whichever mystery was prayed.
        FaithManager.shared().setRosariesPrayed(FaithManager.shared().getRosariesPrayed() + 1);

        // Marks the prayed mystery. If that brings the completed count up to the map size, for
        // example from 3 to 4 of 4, the completed-rosaries total rises by one. Once every mystery
        // is marked, the next session clears the map and marks only its own mystery, which begins
        // a new cycle.
        if(FaithManager.shared().getCompleteCount() < FaithManager.shared().getMysteriesMap().size()) {
            FaithManager.shared().setMysteriesMap(mystery, true);
            if(FaithManager.shared().getCompleteCount() == FaithManager.shared().getMysteriesMap().size()) {
                FaithManager.shared().setCompleteRosaries(FaithManager.shared().getCompleteRosaries() + 1);
            }
        } else {
            FaithManager.shared().resetMysteriesMap();
            FaithManager.shared().setMysteriesMap(mystery, true);
        }

        FaithManager.shared().setPrayedTime(FaithManager.shared().getPrayedTime() + interval);

        // One statistics record per user, keyed by user id and saved or updated. Other screens
        // learn of the change through the broadcast sent on success.
        RosaryStatistics statistics = new RosaryStatistics();
        statistics.setId(DIPreference.getInstance().getUserId());
        statistics.setTotalRosaries(FaithManager.shared().getRosariesPrayed());
        statistics.setTotalCompletedRosaries(FaithManager.shared().getCompleteRosaries());
        statistics.setInterval(FaithManager.shared().getInterval());
        statistics.setPrayedTime(FaithManager.shared().getPrayedTime());

        RealmManager.getInstance().saveOrUpdateRosaryStatistics(statistics, new RealmManager.OnBasicCallback() {
            @Override
            public void onSuccess() {

                DIApplication.getInstance().sendBroadcast(new Intent("com.ixletix.pray.rosaries"));
            }

            @Override
            public void onFailure(DIException e) {

            }
        });

        RosaryProgress progress = new RosaryProgress();
        progress.setId(DIPreference.getInstance().getUserId());
        // The English keys must match the names produced by getMysteryEnName, which are what
        // setMysteriesMap receives.
        progress.setJoyful(FaithManager.shared().getMysteriesMap().get("Joyful"));
        progress.setLuminous(FaithManager.shared().getMysteriesMap().get("Luminous"));
        progress.setSorrowful(FaithManager.shared().getMysteriesMap().get("Sorrowful"));
        progress.setGlorious(FaithManager.shared().getMysteriesMap().get("Glorious"));
        RealmManager.getInstance().saveOrUpdateRosaryProgress(progress, new RealmManager.OnBasicCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(DIException e) {

            }
        });

        // Cleared so the next startReadPray begins a new session and a repeated call here returns
        // 0.
        startPrayDate = null;

        return interval;
    }

    public void initData() {
        dailyTitle.setText(prayName);
        bgImg.setImageResource(resourceID);
    }

    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView, so
     * registration follows the view's lifetime.
     */
    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.get.realtime.beads");
        intentFilter.addAction("com.ixletix.pray.finish.restart");
        intentFilter.addAction("com.ixletix.pray.finish");
        intentFilter.addAction("com.ixletix.pray.read.next");
        intentFilter.addAction("com.ixletix.pray.close");
        intentFilter.addAction("com.ixletix.pray.overview");
        intentFilter.addAction("com.ixletix.pairing.connected");
        intentFilter.addAction("com.ixletix.pairing.disconnected");
        intentFilter.addAction("com.ixletix.ble.notification.cross");
        intentFilter.addAction("com.ixletix.ble.notification.shake");
        intentFilter.addAction("com.ixletix.guide.turn.close");
        intentFilter.addAction("com.clicktoprayerosarycall.incoming");
        if(getActivity() != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("BLE PrayFragment Action " + intent.getAction());
            // Forwards the device's total laps to the current page, but only when that page is a
            // text page.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.get.realtime.beads")) {
                Logger.d("BLE BROADCAST_GET_REALTIME_BEADS " + BeadsManager.shared().getRealTimeBeads().getTotalLaps());
                Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
                if(fragment instanceof PrayPageTextFragment) {
                    ((PrayPageTextFragment)fragment).setCurrentBeads(BeadsManager.shared().getRealTimeBeads().getTotalLaps());
                }
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.finish.restart")) {
                // Restarts on page 0 and ramps the ambient volume back up over 1000 ms.
                reStartRosary();
                setSoundFadeIn(1000);
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.finish")) {
                if(getActivity() != null) {
                    // As a close mid-prayer: the bead goes back to auto mode, and the finish is
                    // marked as coming from this fragment, so onPause does not report app_close.
                    closeActivity();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.read.next")) {
                swipeNext();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.close")) {
                closePray();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pray.overview")) {
                overView();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.connected")) {

            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.pairing.disconnected")) {
                // Clearing the flag makes closeActivity finish at once, without asking the device
                // for auto mode.
                settingBeadCountingMode = false;
                BeadsManager.shared().stopAllRuntimeTimer();
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.ble.notification.shake")) {
                // A shake starts the session as a start tap would when not reading, and otherwise
                // advances one page.
                if(!isPraying()) {
                    btnStart.callOnClick();
                }
                else {
                    swipeNext();
                }
            } else if (intent.getAction().equalsIgnoreCase("com.ixletix.guide.turn.close")) {

            } else if (intent.getAction().equalsIgnoreCase("com.clicktoprayerosarycall.incoming")) {
                // isPlaying and pause can throw IllegalStateException for a player in the wrong
                // state, so the exception is swallowed.
                try {
                    if(soundAmbientPlayer != null && soundAmbientPlayer.isPlaying()) {
                        soundAmbientPlayer.pause();
                    }
                } catch (IllegalStateException e) {

                }
            }
        }
    };

    /**
     * Opens the reading view on the page tapped in the overview list. A new session starts only if
     * none is running.
     */
    public void jumpToRead(final int pos) {
        readLayout.setVisibility(View.VISIBLE);

        startReadPray();
        startSoundAmbientMedia();

        overViewLayout.animate().alpha(0.0f).setDuration(500);
        overViewLayout.setVisibility(View.GONE);
        btnStart.setText(getString(R.string.Main_overview));
        readLayout.animate().alpha(1.0f).setDuration(500);

        // Delayed 10 ms so the guide is added after the layout switch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShowTurnBeadsGuide();
            }
        }, 10);

        if(viewPager != null) {
            // Moving to the current page triggers no scroll callbacks, so after 100 ms the audio
            // page is initialised by hand, with the ambient sound paused.
            if(pos == viewPager.getCurrentItem()) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, pos);
                        if (fragment instanceof PrayPageAudioFragment) {
                            if (soundAmbientPlayer != null && soundAmbientPlayer.isPlaying()) {
                                soundAmbientPlayer.pause();
                            }

                            PrayPageAudioFragment pv = (PrayPageAudioFragment) fragment;
                            pv.initData(isGuideTurnBeadsCompleted);
                        }
                    }
                }, 100);
            }
            // Jumps without animation. A tap event is sent only when the settle callback did not
            // already send one.
            viewPager.setCurrentItem(pos, false);
            if (!isScrollStep) {
                addAppEvent();
            }
            isScrollStep = false;
        }
    }

    public void overView() {

        // Tells the list adapter which page the reader reached, before the list is shown again.
        if(null != adapter && null != viewPager)
            adapter.setCurrentPosition(viewPager.getCurrentItem());
        btnStart.setText(getString(R.string.Main_continue));
        readLayout.animate().alpha(0.0f).setDuration(500);
        readLayout.setVisibility(View.GONE);

        overViewLayout.animate().alpha(1.0f).setDuration(500);
        overViewLayout.setVisibility(View.VISIBLE);
        // The ambient sound resumes on the overview even if an audio page had paused it.
        if(soundAmbientPlayer != null && !soundAmbientPlayer.isPlaying()) {
            soundAmbientPlayer.start();
        }
    }

    /**
     * Stop and release can throw for a player in a bad state. Setting the field to null lets
     * startSoundAmbientMedia build a new player for the current sound key.
     */
    public void releaseAmbientPlayer() {
        try {
            if (soundAmbientPlayer != null) {
                soundAmbientPlayer.stop();
                soundAmbientPlayer.release();
                soundAmbientPlayer = null;
            }
        } catch (RuntimeException e) {
            Log.d("Exception", "RuntimeException ");
        }
    }

    /**
     * Creates the looping player lazily for the selected raw resource, or resumes an existing one.
     * Key 0 means silence, so no player is made. Nothing plays while no session is running.
     */
    public void startSoundAmbientMedia() {
        if(!isAdded()) {
            return;
        }

        if(startPrayDate == null) {
            return;
        }
        try {
            if (soundAmbientPlayer == null && FaithManager.shared().getSelectSoundKey() > 0) {
                soundAmbientPlayer = MediaPlayer.create(getActivity(), FaithManager.shared().getSelectSoundKey());
                soundAmbientPlayer.setLooping(true);
                soundAmbientPlayer.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
                ambientVolumn = FLOAT_VOLUME_MAX;
                soundAmbientPlayer.start();
            } else if (soundAmbientPlayer != null && !soundAmbientPlayer.isPlaying()) {
                soundAmbientPlayer.start();
            }
        } catch(NullPointerException e) {

        }
    }

    /**
     * Goes through the close button's handler, including its confirmation dialog once a session
     * has started.
     */
    public void closePray() {
        btnClose.callOnClick();
    }

    /**
     * If the device is connected and in counting mode, it is switched back to auto mode behind a
     * loading dialog, and the activity finishes on success or failure. Failure also starts the
     * manager's auto-mode timer. A 2000 ms fallback finishes the activity even if no reply
     * arrives.
     */
    private void closeActivity() {
        if(BLEManager.shared().isConnected() && settingBeadCountingMode) {
            showLoadingDialog();
            stopBLEcommand(new OnFetchListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    BeadsManager.shared().setDeviceStateAutoMode(true);
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                isActivityFinish = true;
                                dismissLoadingDialog();
                                getActivity().finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(DIException exception) {
                    BeadsManager.shared().startSetAutoModeTimer();
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                isActivityFinish = true;
                                dismissLoadingDialog();
                                getActivity().finish();
                            }
                        }
                    });
                }
            });
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null) {
                        isActivityFinish = true;
                        dismissLoadingDialog();
                        getActivity().finish();
                    }
                }
            }, 2000);
        } else {
            if(getActivity() != null) {
                isActivityFinish = true;
                getActivity().finish();
            }
        }
    }

    /**
     * The position is read before posting. With 10 pages, position 8 moves to 9, while position 9
     * ends the session and shows the finish page with the elapsed seconds.
     */
    public void swipeNext() {
        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        final int pos = viewPager.getCurrentItem();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pos < viewPagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(pos + 1);
                } else {
                    long interval = stopReadPray();
                    Logger.d("stopReadPray ..... interval: " + interval);
                    if(getActivity() != null) {
                        ((PrayActivity)getActivity()).addFragment(PrayPageFinishFragment.newInstance(prayName, resourceID, interval), R.anim.fade_in, R.anim.fade_out);
                        // Fades the ambient loop down while the finish page is shown.
                        setSoundFadeOut();
                    }
                }
            }
        });
    }

    /**
     * Posted so the reset runs on the handler's thread. The start date is cleared so startReadPray
     * records a new one, read counts reset to 0, and the pager jumps to page 0 without animation.
     */
    public void reStartRosary() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPrayDate = null;
                startReadPray();

                if(viewPager != null) {
                    FaithManager.shared().getReadCountArray().clear();
                    for(int i = 0; i < rosaryList.size(); i++)
                        FaithManager.shared().getReadCountArray().put(i, 0);
                    viewPager.setCurrentItem(0, false);
                }
            }
        });
    }

    /**
     * Every 100 ms, time drops by 50 and the volume becomes time times 0.2 divided by 1000. The
     * first tick gives 950, so 0.19; after 20 ticks, about 2 s, it reaches 0 and the loop ends.
     * The loop also stops early if the player is no longer playing.
     */
    private void setSoundFadeOut() {
        if(soundAmbientPlayer == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            private float time = 1000.0f;
            private float volume = 0.0f;
            @Override
            public void run() {
                if (soundAmbientPlayer != null && soundAmbientPlayer.isPlaying()) {
                    time -= 50.0f;
                    volume = (time * FLOAT_VOLUME_MAX) / 1000.0f;
                    soundAmbientPlayer.setVolume(volume, volume);
                    if (time > 0.0f)
                        handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * Starts a stopped player, but pauses it again when page 0 is an audio page. Every 100 ms the
     * volume becomes time times 0.2 divided by interval. With interval 1000 that gives 0.02, 0.04
     * and so on up to 0.2 after 10 ticks.
     */
    public void setSoundFadeIn(final int interval) {
        if(soundAmbientPlayer == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            private float time = 0.0f;
            private float volume = 0.0f;
            @Override
            public void run() {
                if(soundAmbientPlayer != null && !soundAmbientPlayer.isPlaying()) {
                    soundAmbientPlayer.start();
                    Fragment fragment = viewPagerAdapter.findFragmentByPosition(viewPager, 0);
                    if(fragment instanceof PrayPageAudioFragment) {
                        soundAmbientPlayer.pause();
                    }
                }
                time += 100.0f;
                volume = (time * FLOAT_VOLUME_MAX) / (float)interval;
                soundAmbientPlayer.setVolume(volume, volume);
                if (time < (float)interval)
                    handler.postDelayed(this, 100);
            }
        }, 100);
    }

    private float ambientVolumn;
    /**
     * Adds the change, clamps the total to 0 to 100, then maps it through 1 minus ln(100 minus v)
     * over ln(100), clamped to 0 to 0.2. For example, v = 50 gives about 0.15, and v = 100 gives
     * log(0), which is minus infinity, so the result is infinity and is clamped to 0.2.
     */
    private void updateVolume(float deltaVolumn) {
        ambientVolumn += deltaVolumn;
        if (ambientVolumn < INT_VOLUME_MIN) {
            ambientVolumn = INT_VOLUME_MIN;
        } else if (ambientVolumn > INT_VOLUME_MAX) {
            ambientVolumn = INT_VOLUME_MAX;
        }

        // convert to volumn exp
        float exp = 1 - ((float) Math.log(INT_VOLUME_MAX - ambientVolumn) / (float) Math.log(INT_VOLUME_MAX));
        if (exp < FLOAT_VOLUME_MIN) {
            exp = FLOAT_VOLUME_MIN;
        } else if (exp > FLOAT_VOLUME_MAX) {
            exp = FLOAT_VOLUME_MAX;
        }
        soundAmbientPlayer.setVolume(exp, exp);
    }

    /**
     * Built once and reused. A second call while the dialog is showing does nothing.
     */
    public void showSoundDialog() {

        if(soundSelectDialog != null && soundSelectDialog.isShowing()) {
            return;
        }

        if(soundSelectDialog != null) {
            soundSelectDialog.show();
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < FaithManager.SoundText.length; i++) {
            Map<String, Object> map = new HashMap<>();
            // A row gets no image when there are fewer images than sound titles.
            map.put("image", FaithManager.SoundImg.length > i ? FaithManager.SoundImg[i] : null);
            map.put("title", FaithManager.SoundText[i]);
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.item_sound, new String[]{"image", "title"}, new int[]{R.id.imgv_icon, R.id.txv_title});

        soundSelectDialog = new AlertDialog.Builder(getActivity())
                .setTitle(String.format(getString(R.string.Ambient_pickerTitle)))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The index follows the order of FaithManager.SoundText, and each case
                        // must match its row. Index 5 stores key 0, which means silence.
                        switch (i) {
                            case 0:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_garden));
                                        FaithManager.shared().setSelectSoundKey(R.raw.garden);
                                    }
                                });
                                break;
                            case 1:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_guitar));
                                        FaithManager.shared().setSelectSoundKey(R.raw.guitar);
                                    }
                                });
                                break;
                            case 2:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_ocean));
                                        FaithManager.shared().setSelectSoundKey(R.raw.ocean);
                                    }
                                });
                                break;
                            case 3:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_peaceful));
                                        FaithManager.shared().setSelectSoundKey(R.raw.peaceful);
                                    }
                                });
                                break;
                            case 4:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_meditation));
                                        FaithManager.shared().setSelectSoundKey(R.raw.deepmind);
                                    }
                                });
                                break;
                            case 5:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicSelect.setText(getString(R.string.Ambient_silence));
                                        FaithManager.shared().setSelectSoundKey(0);
                                    }
                                });
                                break;
                        }
                        // Release runs at once, before the posted label and key updates. A player
                        // for the new sound is created only on a later startSoundAmbientMedia
                        // call.
                        releaseAmbientPlayer();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Puts the activity back into full screen after the dialog leaves.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((PrayActivity)getActivity()).fullScreen();
                            }
                        });
                    }
                })
                .create();
        soundSelectDialog.show();
    }

    /**
     * The selected mystery. getMysteryEnName reads it for the saved scripture, the progress key
     * and tap event names.
     */
    private Mystery checkedItem;

    /**
     * The ordinal is the dialog's checked index, so the order here must match
     * FaithManager.getPrayMysteryTypeList.
     */
    public enum Mystery {
        JOYFUL,
        LUMINOUS,
        SORROWFUL,
        GLORIOUS,
    }

    /**
     * Any type other than luminous, sorrowful or glorious falls back to JOYFUL.
     */
    private Mystery getCheckedItem() {
        if(FaithManager.getPrayMysteryType().equals(FaithManager.PRAY_LUMINOUS_MYSTERY)) {
            return Mystery.LUMINOUS;
        } else if(FaithManager.getPrayMysteryType().equals(FaithManager.PRAY_SORROWFUL_MYSTERY)) {
            return Mystery.SORROWFUL;
        } else if(FaithManager.getPrayMysteryType().equals(FaithManager.PRAY_GLORIOUS_MYSTERY)) {
            return Mystery.GLORIOUS;
        }

        return Mystery.JOYFUL;
    }

    /**
     * The dialog is built once. Its title and initial checked index come from the mystery at
     * creation time, and later calls reuse that dialog.
     */
    public void showJoyfulDialog() {

        if(joyfulDialog != null && joyfulDialog.isShowing()) {
            return;
        }

        if(joyfulDialog != null) {
            joyfulDialog.show();
            return;
        }

        final Mystery checkedItem = getCheckedItem();

        final String items[] = FaithManager.getPrayMysteryTypeList().toArray(new String[FaithManager.getPrayMysteryTypeList().size()]);

        joyfulDialog = new AlertDialog.Builder(getActivity())
                .setTitle(String.format(getString(R.string.Pray_todayMysteries), FaithManager.getPrayMysteryType()))
                .setSingleChoiceItems(items, checkedItem.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen row index maps to a mystery in the same order as the enum and
                        // the list.
                        switch (which) {
                            case 0:
                                FaithManager.setCustomMystery(FaithManager.PRAY_JOYFUL_MYSTERY);

                                PrayFragment.this.checkedItem = Mystery.JOYFUL;
                                break;
                            case 1:
                                FaithManager.setCustomMystery(FaithManager.PRAY_LUMINOUS_MYSTERY);

                                PrayFragment.this.checkedItem = Mystery.LUMINOUS;
                                break;
                            case 2:
                                FaithManager.setCustomMystery(FaithManager.PRAY_SORROWFUL_MYSTERY);

                                PrayFragment.this.checkedItem = Mystery.SORROWFUL;
                                break;
                            case 3:
                                FaithManager.setCustomMystery(FaithManager.PRAY_GLORIOUS_MYSTERY);

                                PrayFragment.this.checkedItem = Mystery.GLORIOUS;
                                break;
                        }

                        // Choosing a mystery restarts the session: a new start time, all read
                        // counts at 0, and currentStep at -1 so the next settle sends no event.
                        startPrayDate = null;
                        startReadPray();

                        FaithManager.shared().getReadCountArray().clear();
                        for (int i = 0; i < rosaryList.size(); i++)
                            FaithManager.shared().getReadCountArray().put(i, 0);

                        currentStep = -1;

                        // With POSITION_NONE and ids based on hashCode, notifyDataSetChanged
                        // rebuilds every page from the list.
                        viewPagerAdapter.setPageItems(rosaryList);
                        viewPager.setCurrentItem(0, false);

                        if(adapter != null) {
                            adapter.refresh();
                        }

                        // Dismissal and the label update are posted to run after this click
                        // callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joyfulDialog.dismiss();
                                joyfulSelect.setText(FaithManager.getPrayMysteryType());
                            }
                        });
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((PrayActivity)getActivity()).fullScreen();
                            }
                        });
                    }
                })
                .create();
        joyfulDialog.show();
    }

    /**
     * Serves one page per DailyRosaryData. Music entries get an audio page and all others a text
     * page.
     */
    private static class MainViewPagerAdapter extends FragmentPagerAdapter {
        private List<DailyRosaryData> mTabItems;

        public MainViewPagerAdapter(FragmentManager fm, List<DailyRosaryData> tabItems) {
            super(fm);
            mTabItems = tabItems;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("Fragment", "MainViewPagerAdapter getItem " + position);
            if(getPageItemAt(position).isMusic()) {
                return PrayPageAudioFragment.newInstance(getPageItemAt(position), position);
            } else {
                return PrayPageTextFragment.newInstance(getPageItemAt(position), position);
            }
        }

        /**
         * FragmentPagerAdapter tags its fragments by item id, so an id based on the data makes
         * changed items get new fragments instead of cached ones for that position.
         */
        @Override
        public long getItemId(int position) {
            // give an ID different from position when position has been changed
            return getPageItemAt(position).hashCode();
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            Log.d("Fragment", "MainViewPagerAdapter getItemPosition " + object);
            // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageItemAt(position).getTitle();
        }

        public void setPageItems(List<DailyRosaryData> items) {
            mTabItems = items;
            refresh();
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        /**
         * Positions within range map to themselves. An empty list throws ArithmeticException
         * because of the modulo by zero.
         */
        private DailyRosaryData getPageItemAt(int position) {
            int index = position % mTabItems.size();
            return mTabItems.get(index);
        }

        /**
         * instantiateItem returns the fragment already added under that item id, or creates one
         * through getItem.
         */
        public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
            return (Fragment) instantiateItem(viewPager, position);
        }
    }

    /**
     * True once the device has accepted counting mode. It is cleared on failure or disconnection.
     */
    private boolean settingBeadCountingMode = false;
    /**
     * Every 10 s while the flag is false, the task asks a connected device for counting mode. Once
     * a success sets the flag, the next run cancels the chain. For example, a request that
     * succeeds at 0 s means the run at 10 s stops.
     */
    Runnable setBeadsCountingRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.d("BLE settingBeadCountingMode , isConnected:" + BLEManager.shared().isConnected() + ", settingBeadCountingMode: " + settingBeadCountingMode);

            if(settingBeadCountingMode) {
                stopBeadsCountingRuntimeTimer();
            } else {
                if (BLEManager.shared().isConnected()) {
                    BLEManager.shared().settingBeadCountingMode(true, new OnFetchListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            settingBeadCountingMode = true;
                        }

                        @Override
                        public void onFailure(DIException exception) {
                            settingBeadCountingMode = false;
                        }
                    });
                }

                handler.postDelayed(setBeadsCountingRunnable, Config.SET_BEAD_COUNTING_TIME);
            }
        }
    };

    private void stopBeadsCountingRuntimeTimer() {
        if(handler != null) {
            handler.removeCallbacks(setBeadsCountingRunnable);
        }
    }

    /**
     * Removes any pending run first, so only one chain of the task is ever scheduled.
     */
    private void startBeadsCountingRuntimeTimer() {
        if(handler != null) {
            stopBeadsCountingRuntimeTimer();
            handler.postDelayed(setBeadsCountingRunnable, 0);
        }
    }

    /**
     * Releases the ambient player and unregisters the receiver that onCreateView registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopBeadsCountingRuntimeTimer();
        releaseAmbientPlayer();
        if(getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }

        Logger.d("onDestroyView PrayFragment ");
    }

    /**
     * Compares prayName with the localised rosary names, so it needs the same language the caller
     * used to build prayName.
     */
    private void resetRosaryList() {
        if(prayName.equals(getString(R.string.Rosary_standard))) {
            rosaryList = FaithManager.getStandardRosaryList();
        } else if(prayName.equals(getString(R.string.Rosary_pandemic))) {
            rosaryList = FaithManager.getPandemicRosaryList();
        } else if(prayName.equals(getString(R.string.Rosary_contemplative))) {
            rosaryList = FaithManager.getContemplativeRosaryList();
        } else if(prayName.equals(getString(R.string.Rosary_thematic))) {
            rosaryList = FaithManager.getThematicRosaryList();
        }
    }

    /**
     * Returns locale-independent English names. These feed the scripture text, the tap event names
     * and the progress map keys.
     */
    private String getMysteryEnName() {
        String name;
        switch (checkedItem) {
            case JOYFUL:
                name = "Joyful";
                break;
            case LUMINOUS:
                name = "Luminous";
                break;
            case SORROWFUL:
                name = "Sorrowful";
                break;
            case GLORIOUS:
                name = "Glorious";
                break;
            default:
                name = "Joyful";
                break;
        }

        return name;
    }

    /**
     * The session counts as reading exactly while the read layout is visible.
     */
    public boolean isPraying() {
        return readLayout.getVisibility() == View.VISIBLE;
    }

    private GuideListener guideListener;
    public interface GuideListener {
        void TurnBeadsGuideCompleted();
    }

    /**
     * Builds a lowercase event name from the English prayer name, the mystery and the 1-based
     * page. For example, Standard, Joyful and page index 2 give tap_standard_joyful_3.
     */
    void addAppEvent() {
        final String name = ("tap_" + prayEnName + "_" + getMysteryEnName() + "_" + (viewPager.getCurrentItem() + 1)).toLowerCase();
        CommManager.getInstance().addAppEvent(name, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {
                Logger.e("PrayFragment addAppEvent(" + name + ")");
            }

            @Override
            public void onFail(Request request, RequestError requestError) {

            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }
}
