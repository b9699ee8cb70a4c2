/*
 * Runs one step of a prayer: it shows the step's title, its required number of repetitions and its
 * detail text, and counts repetitions as the user taps or as bead updates arrive. The running
 * count for each step lives in FaithManager's shared read-count array, keyed by `position`, so the
 * count survives this fragment being rebuilt. `onCreateView` binds the views and `onViewCreated`
 * loads the stored count, renders the step and restores the progress display. Each tap goes
 * through `clickBeads` to `setReadCount`, which stores the count, animates the matching view, and
 * sends a "read.next" broadcast once the required count is reached or exceeded.
 */
package com.ixletix.shared.pray;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.data.DailyRosaryData;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.ReadCircleTenView;
import com.ixletix.shared.view.ReadCircleView;
import com.ixletix.shared.view.ShapeReadView;

public class PrayPageTextFragment extends Fragment {
    private View rootView;
    private TextView title;
    private TextView value;
    private TextView detail;
    private ShapeReadView readCountView;
    private ReadCircleTenView tenCircleView;
    private LinearLayout main;
    /**
     * The step being shown. Its `getValue()` is the number of repetitions required, and a value of
     * 10 selects the ten-bead circle view instead of the generic counter.
     */
    private DailyRosaryData mTabItem;
    private int readCount = 0;
    /**
     * Key into FaithManager's read-count array that identifies this step's stored count.
     */
    private int position;

    private Button btnOverview;
    private ImageButton btnClose;
    /**
     * Last bead total accepted from `setCurrentBeads`; -1 until the first delayed baseline is
     * recorded.
     */
    private long currentBeads = -1;
    /**
     * Becomes true one second after the first non-zero `setCurrentBeads` call; until then bead
     * totals only set the baseline and never count as taps.
     */
    private boolean isWaitRwoSecond = false;
    private Handler handler;


    public PrayPageTextFragment() {

    }

    public static Fragment newInstance(DailyRosaryData tabItem, int pos) {
        PrayPageTextFragment instance = new PrayPageTextFragment();
        instance.mTabItem = tabItem;
        instance.position = pos;
        return instance;
    }

    View.OnClickListener readClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickBeads();
        }
    };

    View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent("com.ixletix.pray.close");
            getActivity().sendBroadcast(intent);


        }
    };
    View.OnClickListener overViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent("com.ixletix.pray.overview");
            getActivity().sendBroadcast(intent);


        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, @androidx.annotation.Nullable Bundle supdate) {
        rootView = super.onCreateView(inflater, parent, supdate);
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_pray_page_text, null, false);
        }

        // Consuming all touches keeps taps on blank areas from falling through to views behind
        // this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        handler = new Handler();


        main = rootView.findViewById(R.id.main_layout);
        title = rootView.findViewById(R.id.txv_title);
        value = rootView.findViewById(R.id.txv_value);
        detail = rootView.findViewById(R.id.txv_detail);
        tenCircleView = rootView.findViewById(R.id.imgv_beads_10);
        btnClose = rootView.findViewById(R.id.btn_close);
        btnOverview = rootView.findViewById(R.id.btn_overview);
        readCountView = rootView.findViewById(R.id.readCountView);

        // The generic counter draws its beads with a 12dp radius, converted to pixels for the
        // current screen density.
        readCountView.setRadius(FaithManager.shared().convertDpToPixel(12));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored count is read here so that rebuilding the view resumes from the saved
        // progress instead of starting again at zero.
        readCount = FaithManager.shared().getReadCountArray().get(position);
        Log.d("setReadCount", "PrayPageTextFragment position: " + position +","+ readCount);
        // Taps on the page body, the counters, the title and the detail text all count as one
        // repetition.
        main.setOnClickListener(readClick);
        readCountView.setOnClickListener(readClick);

        tenCircleView.setOnClickListener(readClick);
        detail.setOnClickListener(readClick);
        title.setOnClickListener(readClick);
        btnClose.setOnClickListener(closeClick);
        btnOverview.setOnClickListener(overViewClick);

        setData();
        initReadCount();

    }

    private void clickBeads() {
        // Without a step there is no target count, so taps are ignored.
        if (mTabItem != null) {
            readCount++;
            setReadCount(readCount);

        }
    }

    /**
     * Redraws the progress from the stored count. For a 10-bead step whose stored count is already
     * 10, the circle view is given 11 rather than 10; for any other count, such as 7, it gets 7.
     * Steps with other targets restore their state through `readCountView.initState`.
     */
    public void initReadCount() {
        this.readCount = FaithManager.shared().getReadCountArray().get(position);
        if (mTabItem == null) {
            return;
        }
        Log.d("setReadCount", "PrayPageTextFragment initReadCount position: " + position +","+ readCount +"，mTabItem:" + mTabItem.getValue());

        if (mTabItem.getValue() == 10) {
            if(mTabItem.getValue() == readCount){
                tenCircleView.setReadCount(readCount + 1);
            } else {
                tenCircleView.setReadCount(readCount);
            }

        } else if (null != readCountView) {
            readCountView.initState(readCount);
        }

    }

    public void setCurrentBeads(long cur) {
        Logger.d("setCurrentBeads " + mTabItem.getValue());
        // A zero total is never used as a baseline or counted.
        if(cur == 0){
            return;
        }
        //首次调用后等待1秒，之后珠子数增加才计数
        if (!isWaitRwoSecond) {
            // Every call made before the wait ends posts its own runnable, so the baseline ends up
            // as the `cur` captured by whichever of them runs last.
            if (null != handler) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isWaitRwoSecond = true;
                        currentBeads = cur;
                    }
                }, 1000);
            }
        }

        if (isWaitRwoSecond) {
            // Any rise counts as exactly one tap, however large the jump. With a baseline of 5 and
            // `cur` 8, `clickBeads` runs once and the baseline becomes 8.
            if (currentBeads < cur) {
                // When more than one fragment is on the back stack, the top one is popped first,
                // so the counting step is back on top.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                clickBeads();
                currentBeads = cur;

            }

        }
    }

    public void setReadCount(int i) {
        // The count is stored before any branching, so even an over-target count is saved under
        // this position.
        FaithManager.shared().getReadCountArray().put(position, i);
        // Going past the target, for example an 11th tap on a 10-bead step, advances right away
        // with no animation.
        if (i > mTabItem.getValue()) {
            Intent intent =new Intent("com.ixletix.pray.read.next");
            getActivity().sendBroadcast(intent);

        } else {

            if (mTabItem.getValue() == 10) {
                tenCircleView.setReadCount(i);
                // The bead radius grows from 0 to 12dp over 300 ms, which is what makes the newly
                // counted bead appear to expand.
                circleZoomOut10Animation animation = new circleZoomOut10Animation(tenCircleView, 0, FaithManager.shared().convertDpToPixel(12));
                animation.setDuration(300);
                tenCircleView.startAnimation(animation);
            } else {
                // The generic counter is indexed from zero, so the i-th repetition is bead i - 1.
                readCountView.invokeClick(i  - 1);
            }

            Logger.d("setReadCount readCount: " + i + ", mTabItem.getValue(): " + mTabItem.getValue());
            if (mTabItem.getValue() == i) {
                //有延时动画的
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent =new Intent("com.ixletix.pray.read.next");
                        getActivity().sendBroadcast(intent);


                    }
                }, 700);
            }
        }

    }

    public void setData() {
        if (null != mTabItem) {
            if (null != mTabItem.getTitle()) {
                title.setText(mTabItem.getTitle());
            }
            // The plural form is chosen by the target count, which is also passed as the format
            // argument, so a target of 1 and a target of 3 can use different wording.
            String format = this.getResources().getQuantityString(R.plurals.Faith_readTimes, mTabItem.getValue(), mTabItem.getValue());

            value.setText(format);

            if (null != mTabItem.getDetail()) {
                detail.setText(mTabItem.getDetail());
            }

            // A target of 0 or below matches neither branch, so both counters keep the visibility
            // set in the layout.
            if (mTabItem.getValue() == 10) {
                tenCircleView.setVisibility(View.VISIBLE);
                readCountView.setVisibility(View.GONE);
            } else if (mTabItem.getValue() > 0) {
                tenCircleView.setVisibility(View.GONE);
                readCountView.setVisibility(View.VISIBLE);

                readCountView.setCount(mTabItem.getValue());
            }
        }
    }


    /**
     * Animates a ReadCircleView's zoom radius by linear interpolation. For example, from 0 to 24
     * at time 0.5 gives 12, and the result is truncated to an int.
     */
    public class circleZoomOutAnimation extends Animation {

        private ReadCircleView strip;
        private float from;
        private float to;

        public circleZoomOutAnimation(ReadCircleView strip, float from, float to) {
            this.strip = strip;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            strip.setZoomOutRadius((int) value);
        }
    }

    /**
     * Does the same interpolation for ReadCircleTenView, which `setReadCount` uses to grow the
     * newly counted bead.
     */
    public class circleZoomOut10Animation extends Animation {

        private ReadCircleTenView strip;
        private float from;
        private float to;

        public circleZoomOut10Animation(ReadCircleTenView strip, float from, float to) {
            this.strip = strip;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            strip.setZoomOutRadius((int) value);
        }
    }


}
