/*
 * Shows the summary page at the end of a prayer, with the prayer name, a background image and the
 * total elapsed time. `newInstance` hands the values over through setters, and `onCreateView`
 * renders them. The close button and the start-over button report the user's choice by sending
 * app-wide broadcasts with fixed action strings, so whatever registers receivers for them does the
 * follow-up. Start-over also pops this fragment off the back stack itself.
 */
package com.ixletix.shared.pray;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.utilities.StringHelper;

public class PrayPageFinishFragment extends Fragment {
    private View rootView;
    private ImageView bgImg;
    private TextView txvTitle;
    private TextView txvTotalTime;
    private String prayName;
    private int resourceID;
    private long duration;
    private ImageButton btnClose;
    private Button startOver;
    private String title;
    private Handler handler;

    public PrayPageFinishFragment() {

    }

    public void setPrayName(String pray) {
        this.prayName = pray;
    }

    public void setResourceID(int id) {
        this.resourceID = id;
    }

    public void setDuration(long d) {
        this.duration = d;
    }

    /**
     * The values are stored in plain fields and also in an arguments Bundle, so a recreated
     * instance gets them back.
     */
    public static Fragment newInstance(String prayName, int resID, long duration) {
        PrayPageFinishFragment instance = new PrayPageFinishFragment();
        instance.setPrayName(prayName);
        instance.setResourceID(resID);
        instance.setDuration(duration);
        Bundle args = new Bundle();
        args.putString("prayName", prayName);
        args.putInt("resourceID", resID);
        args.putLong("duration", duration);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, @androidx.annotation.Nullable Bundle supdate) {
        // A plain Fragment created without a layout id returns null here, so the inflate below is
        // the path that normally runs.
        rootView = super.onCreateView(inflater, parent, supdate);
        if (null == rootView) {
            // Inflating with a null parent means the root's layout params come from the layout
            // file's own root rather than from the container.
            rootView = inflater.inflate(R.layout.fragment_pray_page_finish, null, false);
        }
        txvTitle = rootView.findViewById(R.id.txv_title);
        btnClose = rootView.findViewById(R.id.btn_close);
        startOver = rootView.findViewById(R.id.btn_startover);
        txvTotalTime = rootView.findViewById(R.id.txv_time);
        bgImg = rootView.findViewById(R.id.image_bg);
        handler = new Handler();

        btnClose.setOnClickListener(closeStart);
        startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart broadcast goes out before the pop, while this fragment is still
                // attached and `getActivity()` is non-null.
                Intent intent =new Intent("com.ixletix.pray.finish.restart");
                getActivity().sendBroadcast(intent);

                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        // Returning true consumes every touch on the page, so taps never reach views of any
        // fragment lying underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        Bundle args = getArguments();
        if (args != null) {
            prayName = args.getString("prayName", prayName);
            resourceID = args.getInt("resourceID", resourceID);
            duration = args.getLong("duration", duration);
        }
        txvTitle.setText(prayName);
        bgImg.setImageResource(resourceID);
        // The total time is shown as `duration` formatted by `StringHelper.formatTime`.
        txvTotalTime.setText(StringHelper.formatTime(duration));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private View.OnClickListener closeStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the fragment is detached, `getActivity()` would be null, so the tap is ignored
            // rather than dereferencing it.
            if (!isAdded()) {
                return;
            }
            Intent intent =new Intent("com.ixletix.pray.finish");
            getActivity().sendBroadcast(intent);


        }
    };

}
