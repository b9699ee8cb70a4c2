/*
 * Shows one daily reading full-screen and runs a timed prayer session over it. The start button's
 * label is the only session state. The start label means idle and the finish label means praying,
 * and closeClick, startClick, isPraying and the sound picker all branch on that text. Starting
 * records startPrayDate, begins a one-second tick that redraws the elapsed time, and starts the
 * looping ambient sound. Finishing saves a Mindfulnesses record through RealmManager, broadcasts
 * and uploads, then overlays DailyReadingFinishFragment and fades the sound. The ambient player is
 * shared by start, fade, release and the picker, and is released when the view is destroyed.
 */
package com.ixletix.shared.dailyreading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.beads.BeadsManager;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.DailyReadings;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DailyReadingContentFragment extends BaseFragment {

    /**
     * Volume range for the ambient player; playback starts at FLOAT_VOLUME_MAX and the fade-out
     * steps from there down to FLOAT_VOLUME_MIN.
     */
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final float FLOAT_VOLUME_MAX = 0.5f;
    private View rootView;
    private Button btnStart;
    private TextView title;
    private TextView value;
    private TextView detail;
    private TextView prayTime;
    private ImageButton btnClose;
    private ImageView bgImg;
    private Button musicSelect;

    private View main;

    private DailyReadings mTabItem;

    private Date startPrayDate;
    private Date endPrayDate;
    /**
     * Elapsed seconds of the current session, counted by tickingRunnable and reset to 0 by
     * startReadPray.
     */
    private int timerInterval = 0;

    /**
     * Start time of the last session already saved, so a repeated stop for the same session does
     * not write a second record.
     */
    private Date startPrayDateSaving;

    private MediaPlayer soundAmbientPlayer;

    private float ambientVolumn;

    /**
     * Built once on first use and then reshown, so the list and its click handler are created only
     * once.
     */
    private AlertDialog soundSelectDialog;

    /**
     * The reading is stored directly on the new fragment, and its moment, date and content in the
     * arguments, from which onCreate rebuilds it when the system recreates the fragment;
     * onViewCreated reads mTabItem, so it must be non-null before the view is built.
     */
    public static Fragment newInstance(DailyReadings selectReading) {
        DailyReadingContentFragment fragment = new DailyReadingContentFragment();
        fragment.mTabItem = selectReading;
        Bundle args = new Bundle();
        args.putString(DailyReadingActivity.EXTRA_DAILY_MONENT, selectReading.getReading_moment());
        args.putString(DailyReadingActivity.EXTRA_DAILY_DATE, selectReading.getReading_date());
        args.putString(DailyReadingActivity.EXTRA_DAILY_CONTENT, selectReading.getContent());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTabItem == null) {
            mTabItem = new DailyReadings();
            mTabItem.setReading_moment(getArguments().getString(DailyReadingActivity.EXTRA_DAILY_MONENT));
            mTabItem.setReading_date(getArguments().getString(DailyReadingActivity.EXTRA_DAILY_DATE));
            mTabItem.setContent(getArguments().getString(DailyReadingActivity.EXTRA_DAILY_CONTENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The base class may already supply a view; the layout is inflated only when it returns
        // null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily_rading_content, null, false);
        }
        // Returning true consumes every touch on the root, so taps never reach views lying under
        // this screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        main = rootView.findViewById(R.id.main_layout);
        title = (TextView) rootView.findViewById(R.id.txv_title);
        value = (TextView) rootView.findViewById(R.id.txv_value);
        detail = (TextView) rootView.findViewById(R.id.txv_detail);
        prayTime = (TextView) rootView.findViewById(R.id.txv_pray_timer);
        btnClose = (ImageButton) rootView.findViewById(R.id.btn_close);
        bgImg = (ImageView) rootView.findViewById(R.id.image_bg);
        btnStart = (Button) rootView.findViewById(R.id.btn_start_pray);
        musicSelect = (Button) rootView.findViewById(R.id.btn_ambient);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnClose.setOnClickListener(closeClick);
        musicSelect.setOnClickListener(ambientClick);

        btnStart.setOnClickListener(startClick);

        // Title and background both come from the reading's moment through FaithManager; the date
        // key is turned into a localized month-day string.
        title.setText(FaithManager.shared().getMomentTitle(mTabItem.getReading_moment()));
        detail.setText(mTabItem.getContent());
        String value_str = DateHelper.shared().getLocalMdFromShortKey(mTabItem.getReading_date());
        value.setText(value_str);
        // The background is set only when a moment exists, so a null moment keeps the layout's
        // default image.
        if (mTabItem.getReading_moment() != null) {
            bgImg.setImageResource(FaithManager.shared().getMomentDrawable(mTabItem.getReading_moment()));
        }

        // The label is the display name that getSoundMap holds for the currently stored sound key.
        musicSelect.setText(
                FaithManager.getSoundMap().get(
                        FaithManager.shared().getSelectDailyReadingSoundKey()));

        // This listener replaces ambientClick set just above, so tapping the sound button opens
        // the picker.
        musicSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundDialog();
            }
        });
    }

    View.OnClickListener ambientClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Branches on the start button's label: when idle it finishes the activity at once, while
     * praying it asks for confirmation first.
     */
    View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (btnStart.getText().toString().equals(getString(R.string.Faith_startPrayingButton))) {

                finish();

            } else if (btnStart.getText().toString().equals(getString(R.string.Faith_finishPrayButton))) {

                // Choosing yes runs stopPrayNegativeCb, which finishes the activity without
                // calling stopReadPray, so no session record is saved. Choosing no only dismisses.
                // On any dismissal it restores full screen and sends the cancel broadcast.
                alertDialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.Faith_stopPrayingTitle))
                        .setNegativeButton(getString(R.string.Common_no), null)
                        .setPositiveButton(getString(R.string.Common_yes), stopPrayNegativeCb)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((DailyReadingActivity) getActivity()).fullScreen();
                                Intent intent = new Intent("com.ixletix.pray.close.cancel");
                                getActivity().sendBroadcast(intent);
                            }
                        })
                        .create();
                alertDialog.show();

            } else {

                finish();

            }

        }
    };

    /**
     * True only while the button shows the finish label, that is between a start tap and the
     * activity ending.
     */
    public boolean isPraying() {

        if (btnStart.getText().toString().equals(getString(R.string.Faith_finishPrayButton))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes through btnClose, so callers outside the fragment get the same confirmation logic as a
     * tap.
     */
    public void close() {
        btnClose.performClick();
    }


    /**
     * The first tap starts the session and relabels the button; a tap on the finish label stops
     * it, saves it and shows the finish screen.
     */
    View.OnClickListener startClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (btnStart.getText().toString().equals(getString(R.string.Faith_startPrayingButton))) {

                startReadPray();

                // The relabel comes after startReadPray so the next tap takes the finish branch.
                btnStart.setText(getString(R.string.Faith_finishPrayButton));

            } else if (btnStart.getText().toString().equals(getString(R.string.Faith_finishPrayButton))) {

                // Seconds elapsed, or 0 if no session was running.
                long duration = stopReadPray();

                // The finish overlay and the fade run only while attached; the button keeps the
                // finish label, so the close button still asks for confirmation.
                if (getActivity() != null) {
                    Fragment fragment = DailyReadingFinishFragment.newInstance(
                            FaithManager.shared().getMomentTitle(mTabItem.getReading_moment()),
                            FaithManager.shared().getMomentDrawable(mTabItem.getReading_moment()),
                            duration);
                    ((DailyReadingActivity) getActivity()).addFragment(fragment, R.anim.fade_in, R.anim.fade_out);
                    setSoundFadeOut();
                }
            }
        }
    };

    DialogInterface.OnClickListener stopPrayNegativeCb = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Uses mm:ss below one hour and hh:mm:ss from there on. For example, 125 gives "02:05", and
     * 3725 gives s=5, m=62, then h=1 and m=2, so "01:02:05".
     */
    protected String formatTimer(int seconds) {
        int s = 0;
        int m = 0;
        int h = 0;
        s = seconds % 60;
        m = seconds / 60;
        if (m >= 60) {
            h = seconds / 3600;
            m = m % 60;
        }
        if (h > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /**
     * Adds one second, redraws the time and reposts itself, so it keeps ticking once per second
     * from the moment startReadPray first posts it.
     */
    Runnable tickingRunnable = new Runnable() {
        @Override
        public void run() {
            timerInterval++;
            updateTimer();
            baseHandler.postDelayed(tickingRunnable, 1000); //Next Call
        }
    };

    private void setSoundFadeOut() {
        if (soundAmbientPlayer == null) {
            return;
        }
        // Ten steps 100 ms apart lower the volume linearly from 0.45 to 0 over about one second.
        Runnable fadeOutRun = new Runnable() {
            private float time = 1000.0f;
            private float volume = FLOAT_VOLUME_MIN;

            @Override
            public void run() {
                if (soundAmbientPlayer == null) {
                    return;
                }
                // Resumes playback if it has stopped, so the fade is audible.
                if (!soundAmbientPlayer.isPlaying()) {
                    soundAmbientPlayer.start();
                }
                time -= 100.0f;
                // time runs 900, 800, …, 0, so volume = time × 0.5 / 1000 gives 0.45, 0.40, …,
                // 0.0; once time reaches 0 the step is not reposted.
                volume = (time * FLOAT_VOLUME_MAX) / 1000;
                soundAmbientPlayer.setVolume(volume, volume);
                if (time > 0.0f) {
                    baseHandler.postDelayed(this, 100);
                }
            }
        };
        baseHandler.postDelayed(fadeOutRun, 100);

    }

    private void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Posts the redraw through baseHandler; the isAdded check skips the text update once the
     * fragment is detached, because ticks keep being posted.
     */
    private void updateTimer() {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                prayTime.setText(formatTimer(timerInterval));
            }
        });
    }

    private void startReadPray() {

        // Timer and sound start only when no session is open, so a repeated start does not reset
        // the count or create a second player.
        if (startPrayDate == null) {
            startPrayDate = new Date();

            timerInterval = 0;
            updateTimer();
            baseHandler.postDelayed(tickingRunnable, 1000); // start a timer

            startSoundAmbientMedia();
        }
        // The beads runtime timer is started on every call, even when a session is already open.
        BeadsManager.shared().startGetBeadsRuntimeTimer();
    }

    /**
     * Ends the session and returns its length in whole seconds; the record is built from
     * mTabItem's moment and the start and end dates.
     */
    private long stopReadPray() {

        if (startPrayDate == null) {
            return 0;
        }

        endPrayDate = new Date();
        baseHandler.removeCallbacks(tickingRunnable);
        // Integer division truncates, so 90 500 ms gives 90.
        long duration = (endPrayDate.getTime() - startPrayDate.getTime()) / 1000;
        // When this start time was already saved, the duration is returned without writing,
        // broadcasting or uploading again.
        if (startPrayDateSaving != null && startPrayDateSaving.getTime() == startPrayDate.getTime()) {
            return duration;
        }
        startPrayDateSaving = startPrayDate;
        Logger.d("MindfulnessesRequest stopReadPray ..... startPrayDate: " + startPrayDate + ", endPrayDate: " + endPrayDate);

        BeadsManager.shared().stopGetBeadsRuntimeTimer();

        Mindfulnesses mindfulnesses = new Mindfulnesses();

        mindfulnesses.setReading_moment(mTabItem.getReading_moment());
        mindfulnesses.setReading_date(mTabItem.getReading_date());

        mindfulnesses.setDuration(duration);
        mindfulnesses.setLectionary("");
        mindfulnesses.setScripture("");

        // The id is the start time in seconds, so two sessions that start in the same second get
        // the same id.
        mindfulnesses.setId(String.valueOf(startPrayDate.getTime() / 1000));
        mindfulnesses.setStart_time(startPrayDate);
        mindfulnesses.setEnd_time(endPrayDate);
        mindfulnesses.setMode("daily_reading");

        mindfulnesses.setCreated_at(new Date());
        mindfulnesses.setUpdated_at(new Date());
        mindfulnesses.setUserId(DIPreference.getInstance().getUserId());

        // Saved locally first; the broadcast and the upload follow and so see the new record.
        RealmManager.getInstance().saveObj(mindfulnesses);

        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.ixletix.beads.mindfulnesses"));
        }

        RealmManager.getInstance().uploadFaithDataToServer();

        // Clearing the start makes a later stop return 0 and lets the next startReadPray begin
        // fresh.
        startPrayDate = null;
        return duration;
    }

    /**
     * Does nothing while the picker is already visible.
     */
    private void showSoundDialog() {
        if (soundSelectDialog != null && soundSelectDialog.isShowing()) {
            return;
        }
        if (soundSelectDialog != null) {
            soundSelectDialog.show();
        } else {
            List<Map<String, Object>> list = new ArrayList<>();
            // One row per SoundText entry; the image is null when SoundImg has fewer entries than
            // SoundText.
            for (int i = 0; i < FaithManager.SoundText.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("image", FaithManager.SoundImg.length > i ? FaithManager.SoundImg[i] : null);
                map.put("title", FaithManager.SoundText[i]);
                list.add(map);
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), list, R.layout.item_sound, new String[]{"image", "title"}, new int[]{R.id.imgv_icon, R.id.txv_title});

            soundSelectDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(String.format(getString(R.string.Ambient_pickerTitle)))
                    .setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row positions map to raw sound resources in list order; the label
                            // and stored key are updated on the handler.
                            switch (which) {
                                case 0:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_garden));
                                            FaithManager.shared().setSelectDailyReadingSoundKey(R.raw.garden);
                                        }
                                    });
                                    break;
                                case 1:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_guitar));
                                            FaithManager.shared().setSelectDailyReadingSoundKey(R.raw.guitar);
                                        }
                                    });
                                    break;
                                case 2:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_ocean));
                                            FaithManager.shared().setSelectDailyReadingSoundKey(R.raw.ocean);
                                        }
                                    });
                                    break;
                                case 3:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_peaceful));
                                            FaithManager.shared().setSelectDailyReadingSoundKey(R.raw.peaceful);
                                        }
                                    });
                                    break;
                                case 4:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_meditation));
                                            FaithManager.shared().setSelectDailyReadingSoundKey(R.raw.deepmind);
                                        }
                                    });
                                    break;
                                case 5:
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            musicSelect.setText(getString(R.string.Ambient_silence));
                                            // Key 0 stands for silence: startSoundAmbientMedia
                                            // plays only keys above 0, so choosing it leaves no
                                            // player running.
                                            FaithManager.shared().setSelectDailyReadingSoundKey(0);
                                        }
                                    });
                                    break;
                            }
                            // This runs before the posted runnables above, so it logs the key as
                            // it was before this pick.
                            Logger.d("startSoundAmbientMedia setSelectDailyReadingSoundKey " + FaithManager.shared().getSelectDailyReadingSoundKey());

                            // Posted after the key-setting runnable, so the restart sees the new
                            // key. The old player is always released, but a new one starts only
                            // while praying.
                            baseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    releaseAmbientPlayer();
                                    if (btnStart.getText().toString().equals(getString(R.string.Faith_finishPrayButton))) {
                                        startSoundAmbientMedia();
                                    }
                                }
                            });
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            baseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((DailyReadingActivity) getActivity()).fullScreen();
                                }
                            });
                        }
                    })
                    .create();

            soundSelectDialog.show();
        }
    }

    /**
     * Stops playback if it is running, then releases the player and clears the field.
     * RuntimeExceptions from the player are caught and printed, so cleanup never throws.
     */
    public void releaseAmbientPlayer() {
        try {
            if (soundAmbientPlayer != null) {
                if (soundAmbientPlayer.isPlaying())
                    soundAmbientPlayer.stop();
            }
            if (soundAmbientPlayer != null) {
                soundAmbientPlayer.release();
                soundAmbientPlayer = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts a looping player for the selected key at FLOAT_VOLUME_MAX.
     */
    private void startSoundAmbientMedia() {
        try {
            Logger.d("startSoundAmbientMedia getSelectDailyReadingSoundKey: " + FaithManager.shared().getSelectDailyReadingSoundKey());
            // Runs only when there is no player and the key is above 0, so repeated calls never
            // stack players and silence plays nothing.
            if (soundAmbientPlayer == null && FaithManager.shared().getSelectDailyReadingSoundKey() > 0) {
                // MediaPlayer.create returns null when the resource cannot be loaded; the
                // resulting NullPointerException is caught below, so nothing plays.
                soundAmbientPlayer = MediaPlayer.create(getActivity(), FaithManager.shared().getSelectDailyReadingSoundKey());
                soundAmbientPlayer.setLooping(true);

                soundAmbientPlayer.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
                ambientVolumn = FLOAT_VOLUME_MAX;
                soundAmbientPlayer.start();
            }
        } catch (NullPointerException ne) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player with the view, so no sound outlives the screen.
        baseHandler.removeCallbacks(tickingRunnable);
        releaseAmbientPlayer();
    }
}
