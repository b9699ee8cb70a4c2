/*
 * Plays the narration for one rosary page from an expansion file and shows its progress on a
 * circular view. initData releases any previous player, loads the page background with Picasso
 * and, once it is shown, animates it in and starts playback. startSound builds a fresh
 * MediaPlayer, and setMediaPayer schedules a Timer that posts checkProgress to the main-thread
 * handler about once per hundredth of the track. When progress reaches 100, a request for the next
 * page is broadcast once. Close, overview and next-page requests all go out as broadcasts; an
 * incoming-call broadcast and onPause pause playback.
 */
package com.ixletix.shared.pray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.data.DailyRosaryData;
import com.ixletix.shared.manager.ExpansionFilesManager;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.MusicCircleProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PrayPageAudioFragment extends Fragment {
    private View rootView;
    private DailyRosaryData mTabItem;
    /**
     * Milliseconds per percent of the track, computed as duration / 100. It is both the timer
     * period and the divisor in checkProgress.
     */
    private int amoungUnit;
    private ImageView btnPlay, btnForward, btnBackward;
    private ImageView bgImg;
    private ImageButton btnClose;
    private Button btnOverview;
    private View bgView;
    private TextView title, value, detail;
    private MusicCircleProgressView progressView;
    private Timer mTimer;
    /**
     * Latch that makes the read.next broadcast fire only once per pass through 100%; it is reset
     * when progress drops below 100.
     */
    private boolean isSwipeRight;
    /**
     * Created in onCreateView on the main thread, so Timer callbacks can reach the views through
     * it.
     */
    private Handler handler;
    /**
     * Replaced by a new MediaPlayer on each startSound, so any reference held elsewhere may point
     * to a released player.
     */
    private MediaPlayer speakPayer;
    /**
     * Page index that initData marks in FaithManager's read-count array when playback starts.
     */
    private int position;


    /**
     * Page data and index are assigned directly to the new instance's fields, not through
     * arguments.
     */
    public static Fragment newInstance(DailyRosaryData mTabItem, int position) {
        PrayPageAudioFragment pprf = new PrayPageAudioFragment();
        pprf.mTabItem = mTabItem;
        pprf.position = position;

        return pprf;
    }

    public PrayPageAudioFragment() {
        isSwipeRight = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base Fragment is constructed without a layout id, so the layout is inflated here
        // when super returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pray_page_audio, null, false);
        }
        handler = new Handler();

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so they don't pass through to views below
                return true;
            }
        });

        btnPlay = (ImageView) rootView.findViewById(R.id.music_play);
        btnForward = (ImageView) rootView
                .findViewById(R.id.music_playback_forward);
        btnBackward = (ImageView) rootView
                .findViewById(R.id.music_playback_backward);


        bgView = rootView.findViewById(R.id.layout_bg);
        bgImg = (ImageView) rootView.findViewById(R.id.image_bg);
        title = (TextView) rootView.findViewById(R.id.txv_title);
        value = (TextView) rootView.findViewById(R.id.txv_value);
        detail = (TextView) rootView.findViewById(R.id.txv_detail);
        btnClose = (ImageButton) rootView.findViewById(R.id.btn_close);
        btnOverview = (Button) rootView.findViewById(R.id.btn_overview);
        progressView = (MusicCircleProgressView) rootView
                .findViewById(R.id.music_progress);

        btnClose.setOnClickListener(closeClick);
        btnOverview.setOnClickListener(overViewClick);
        btnPlay.setOnClickListener(playClick);
        progressView.setOnClickListener(playClick);
        btnBackward.setOnClickListener(backClick);
        btnForward.setOnClickListener(forwardClick);

        bgView.setVisibility(View.INVISIBLE);
        // Registers against the host activity; onDestroyView unregisters it.
        setupReceiver();
        speakPayer = new MediaPlayer();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here stops playback and the progress timer when the view goes away.
        releasePlayer();
        if (getActivity() != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment leaves the foreground; the play button then
        // resumes it, because pauseMusic sets isPausing.
        pauseMusic();
    }


    private void setupReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixletix.pray.close.cancel");
        filter.addAction("com.clicktoprayerosarycall.incoming");

        if (getActivity() != null)
            getActivity().registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.ixletix.pray.close.cancel")) {
            } else if (action.equalsIgnoreCase("com.clicktoprayerosarycall.incoming")) {
                try {
                    // An incoming call pauses the narration only if it is playing; isPlaying on a
                    // released player can throw IllegalStateException, which is caught and logged.
                    if (speakPayer != null && speakPayer.isPlaying()) {
                        pauseMusic();
                    }
                } catch (IllegalStateException e) {
                    Logger.e("eeeee onReceive IllegalStateException " + e);
                }
            }
        }
    };

    public void initData() {
        initData(true);
    }

    /**
     * Fills the title and detail, restores the close icon and the overview label that hideButton
     * clears, then releases the old player before loading the background. Playback starts only
     * after the background loads, and only when the music source is non-empty and isPlay is true.
     * If the background resource id is 0 or less, nothing is loaded and nothing plays.
     */
    public void initData(boolean isPlay) {
        if (mTabItem != null) {
            if (mTabItem.getTitle() != null)
                title.setText(mTabItem.getTitle());

            if (mTabItem.getDetail() != null)
                detail.setText(mTabItem.getDetail());
            btnClose.setImageResource(R.drawable.icon_cross);
            btnOverview.setText(getString(R.string.Main_overview));
            try {
                releasePlayer();
                if (mTabItem.getBgImgSource() > 0) {
                    Picasso.with(getContext()).load(mTabItem.getBgImgSource()).fit().centerCrop().into(bgImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            bgView.setVisibility(View.VISIBLE);
                            // The background scales from 60% to full size around its centre while
                            // fading in, both over 500 ms.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f,
                                    0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setInterpolator(new DecelerateInterpolator(1.5f));

                            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);

                            AnimationSet setAnimation = new AnimationSet(true);
                            setAnimation.setFillEnabled(true);
                            setAnimation.addAnimation(scaleAnimation);
                            setAnimation.addAnimation(alphaAnim);
                            setAnimation.setDuration(500);
                            bgView.startAnimation(setAnimation);

                            if (mTabItem.getMusicSource().length() > 0 && isPlay) {
                                playMusic();
                                // This page index is recorded with value 1 as soon as its audio
                                // starts.
                                FaithManager.shared().getReadCountArray().put(position, 1);
                            }

                        }

                        @Override
                        public void onError() {
                        }
                    });


                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blanks the close icon and overview label; the isAdded guard avoids touching views of a
     * detached fragment.
     */
    public void hideButton() {
        if (isAdded()) {
            btnClose.setImageResource(0);
            btnOverview.setText("");
        }
    }

    public void resetBgImg() {
        if (isAdded())
            bgView.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing if the player reports no positive duration, so neither the timer nor the
     * completion listener is set. For example, a 180000 ms track gives amoungUnit 1800, so the
     * timer ticks every 1.8 s and progress advances 1 per tick.
     */
    private void setMediaPayer() {
        int duration = speakPayer.getDuration();
        if (duration <= 0) {
            return;
        }
        speakPayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the next page is requested if it was not yet, then the player is
                // stopped, the icon returns to play and the ring resets to 0.
                if (!isSwipeRight && getActivity() != null) {
                    isSwipeRight = true;
                    getActivity().sendBroadcast(new Intent("com.ixletix.pray.read.next"));
                }
                stopMusic();
            }
        });
        amoungUnit = duration / 100;
        // Any earlier timer is cancelled so two timers never drive the same ring.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so checkProgress is posted to the
                // handler to update views on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (speakPayer != null) {
                                checkProgress();
                            }
                        } catch (IllegalStateException e) {
                        }
                    }
                });
            }
        }, 0, amoungUnit);
    }

    /**
     * Converts the playback position to a percentage. For example, at 90000 ms with amoungUnit
     * 1800, total is 50. Values above 100 are not drawn. At 100 or more, read.next is broadcast
     * 800 ms later, but only on the first such tick; seeking back below 100 re-arms it.
     */
    private void checkProgress() {
        if (amoungUnit <= 0)
            return;
        int currentPosition = speakPayer.getCurrentPosition();
        int total = currentPosition / amoungUnit;
        if (total <= 100)
            progressView.setProgress(total);

        if (total < 100)
            isSwipeRight = false;
        if (total >= 100) {
            Log.d("checkProgress", "checkProgress " + total);
            if (!isSwipeRight) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.ixletix.pray.read.next");
                        if (getActivity() != null)
                            getActivity().sendBroadcast(intent);
                    }
                }, 800);
            }
            isSwipeRight = true;
        }
    }

    /**
     * Stops first so the timer is cancelled and the ring reset before the player is released; any
     * runtime error from a player already released is caught.
     */
    public void releasePlayer() {
        try {
            if (speakPayer != null) {
                stopMusic();
                speakPayer.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * isPausing is cleared, so the next play builds a new player through startSound instead of
     * calling start on a stopped one.
     */
    public void stopMusic() {
        try {
            if (speakPayer != null) {
                speakPayer.stop();
                btnPlay.setImageResource(R.drawable.icon_play);
                isPausing = false;
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (progressView != null) {
                progressView.setProgress(0);
            }
        } catch (IllegalStateException e) {
            // IllegalStateException is caught before RuntimeException because Java requires the
            // more specific catch first; only the former is logged with Logger.
            Logger.e("eeeee stopMusic IllegalStateException " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    public void pauseMusic() {
        try {
            if (speakPayer != null) {
                speakPayer.pause();
                btnPlay.setImageResource(R.drawable.icon_play);
                // Marks the player as paused, so playMusic resumes it with start instead of
                // reloading the file.
                isPausing = true;
            }
        } catch (IllegalStateException e) {
            Logger.e("eeeee pauseMusic IllegalStateException " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both the play button and the progress ring toggle play and pause. A player that throws on
     * isPlaying is caught and logged.
     */
    View.OnClickListener playClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (speakPayer != null && speakPayer.isPlaying()) {
                    pauseMusic();
                } else {
                    playMusic();
                }
            } catch (IllegalStateException e) {
                Logger.e("eeeee playClick IllegalStateException " + e);
            }
        }
    };
    View.OnClickListener closeClick = new View.OnClickListener() {
        public void onClick(View v) {
            pauseMusic();
            // The music is paused before the close broadcast is sent, so audio does not keep
            // playing behind a close prompt.
            Intent intent = new Intent("com.ixletix.pray.close");
            getActivity().sendBroadcast(intent);
        }
    };
    View.OnClickListener forwardClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Skips ahead 5 s, clamped to the track length. For example, 178000 + 5000 = 183000
            // exceeds 180000, so it seeks to 180000. checkProgress then runs at once and can
            // trigger the next-page broadcast.
            try {
                int time = speakPayer.getCurrentPosition() + 5 * 1000;
                int max = speakPayer.getDuration();
                if (time <= max) {
                    speakPayer.seekTo(time);
                } else {
                    speakPayer.seekTo(max);
                }
                checkProgress();
            } catch (IllegalStateException e) {
                Logger.e("eeeee forwardClick IllegalStateException " + e);
            }
        }
    };
    View.OnClickListener backClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Skips back 5 s, clamped at 0. Dropping below 100% re-arms the next-page latch in
            // checkProgress.
            try {
                int time = speakPayer.getCurrentPosition() - 5 * 1000;
                if (time >= 0) {
                    speakPayer.seekTo(time);
                } else {
                    speakPayer.seekTo(0);
                }
                checkProgress();
            } catch (IllegalStateException e) {
                Logger.e("eeeee backClick IllegalStateException " + e);
            }
        }
    };

    View.OnClickListener overViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the background and releases the player before asking the host for the overview
            // screen, so this page's audio stops.
            resetBgImg();
            releasePlayer();
            Intent intent = new Intent("com.ixletix.pray.overview");
            getActivity().sendBroadcast(intent);
        }
    };

    /**
     * True only between pauseMusic and the next stopMusic; playMusic reads it to choose between
     * resuming and starting over.
     */
    private boolean isPausing = false;

    /**
     * Resumes the current player if it was paused; otherwise loads the page's music source from
     * scratch. The icon switches to pause in both cases unless an exception is thrown first.
     */
    public void playMusic() {
        try {
            if (isPausing) {
                speakPayer.start();
            } else
                startSound(mTabItem.getMusicSource());
            btnPlay.setImageResource(R.drawable.icon_pause);
        } catch (IllegalStateException e) {
            Logger.e("eeeee playMusic IllegalStateException " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the track from the expansion file at assetPath and prepares it synchronously. If the
     * duration is positive, it shows the duration in seconds (duration / 1000) and starts the
     * progress timer. After an IOException, start is not attempted and an IllegalStateException is
     * thrown to the caller.
     */
    private void startSound(String assetPath) {
        if (speakPayer != null)
            speakPayer.release();
        speakPayer = new MediaPlayer();
        try {
            Logger.e("expansion " + ExpansionFilesManager.shared().getExpansionFile());
            AssetFileDescriptor afd = ExpansionFilesManager.shared().getExpansionFile().getAssetFileDescriptor(assetPath);
            try {
                speakPayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The player keeps its own reference to the data, so the descriptor is closed right
                // after setDataSource.
                afd.close();
            }
            speakPayer.prepare();
            int duration = speakPayer.getDuration();
            if (duration > 0) {
                value.setText(DateHelper.shared().formatTimer(duration / 1000));
                setMediaPayer();
            }
        } catch (IOException e) {
            Logger.e("eeeee startSound IOException " + e);
            throw new IllegalStateException(e);
        }
        try {
            speakPayer.start();
        } catch (IllegalStateException e) {
            Logger.e("eeeee startSound IllegalStateException " + e);
        }
    }

}
