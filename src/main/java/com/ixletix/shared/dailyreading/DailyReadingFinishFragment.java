/*
 * Shows the end-of-session screen over the reading screen, with the moment title, its background
 * image and the formatted total time. newInstance stores the three values through setters, and
 * onCreateView copies them into the views, so they must be set before the view is created. The
 * close button finishes the whole hosting activity rather than just removing this fragment.
 */
package com.ixletix.shared.dailyreading;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.utilities.StringHelper;

public class DailyReadingFinishFragment extends BaseFragment {

    private View rootView;
    private TextView txvTitle;
    private ImageButton btnClose;
    private TextView txvTotalTime;
    private ImageView bgImg;
    private String prayName;
    private long duration;
    private int resourceID;
    private String title;
    private Handler handler;

    public void setPrayName(String prayName) {
        this.prayName = prayName;
    }
    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * duration is in seconds as passed by DailyReadingContentFragment; resourceID is a drawable
     * shown as the background.
     */
    public static Fragment newInstance(String prayName,int resourceID, long duration) {
        DailyReadingFinishFragment fragment = new DailyReadingFinishFragment();
        fragment.setPrayName(prayName);
        fragment.setResourceID(resourceID);
        fragment.setDuration(duration);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The base class may already supply a view; the layout is inflated only when it returns
        // null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily_reading_finish, null, false);
        }


        txvTitle = (TextView) rootView.findViewById(R.id.txv_title);
        btnClose = (ImageButton) rootView.findViewById(R.id.btn_close);
        txvTotalTime = (TextView) rootView.findViewById(R.id.txv_time);
        bgImg = (ImageView) rootView.findViewById(R.id.image_bg);
        handler = new Handler();
        btnClose.setOnClickListener(closeStart);
        // Consumes every touch, so taps do not fall through to the reading screen underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (savedInstanceState != null) {
            prayName = savedInstanceState.getString("prayName", prayName);
            resourceID = savedInstanceState.getInt("resourceID", resourceID);
            duration = savedInstanceState.getLong("duration", duration);
        }
        txvTitle.setText(prayName);
        bgImg.setImageResource(resourceID);
        txvTotalTime.setText(StringHelper.formatTime(duration));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("prayName", prayName);
        outState.putInt("resourceID", resourceID);
        outState.putLong("duration", duration);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    private View.OnClickListener closeStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against a tap arriving after detach, when getActivity() would be null.
            if (!isAdded()) {
                return;
            }
            getActivity().finish();
        }
    };
}
