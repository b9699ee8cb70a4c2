/*
 * Shows a grid of the last maxCount days, newest first, and asks the server for daily-prayer news
 * covering that span. A loading dialog appears as the view is built. It is dismissed only when the
 * save-daily-news broadcast arrives, which also rebuilds the grid. refreshAdapter needs both the
 * grid adapter and the dailyAdapter array to exist, so it must run after onCreateView creates
 * them.
 */
package com.ixletix.shared.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.adapter.NewsDailyReadingAdapter;
import com.ixletix.shared.adapter.NewsMoreReadingsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.utilities.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class NewsMoreReadingsFragment extends BaseFragment {
    /**
     * Number of days shown; it also sets the request window and request size below.
     */
    private int maxCount = 7;
    private GridView gridView;
    private View rootView;
    private NewsMoreReadingsAdapter adapter;
    /**
     * One daily-reading adapter per shown day, with index 0 for today. The array is rebuilt on
     * every refreshAdapter.
     */
    private NewsDailyReadingAdapter[] dailyAdapter;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isAdded check avoids refreshing or touching the dialog after the fragment has
            // left its activity.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.daily.news")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()) {
                            refreshAdapter();
                            dismissLoadingDialog();
                        }
                    }
                });

            }
        }
    };

    public static Fragment newInstance() {
        return new NewsMoreReadingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posted rather than called directly, so the dialog is shown on a later turn of
        // baseHandler's looper instead of in the middle of view creation.
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

        String tillDay = DateHelper.getStringyyyyMMdd(new Date());
        Calendar rightNow = Calendar.getInstance();
        // Going back maxCount-1 days makes the range inclusive: with 7 it spans today and the six
        // days before, seven days in all.
        rightNow.add(Calendar.DATE, -(maxCount-1));
        String startDay = DateHelper.getStringyyyyMMdd(rightNow.getTime());
        // Requests up to maxCount*3 items, which is 21 for seven days; the receiver is set up first
        // so that a fast reply is not missed.
        setupReceiver();
        NewsManager.shared().getDailyNewsBetween(startDay,
                tillDay,
                maxCount*3);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_news_more_readings, null, false);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        adapter = new NewsMoreReadingsAdapter(getContext());

        gridView = (GridView)rootView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        // Must be allocated before refreshAdapter fills it below.
        dailyAdapter = new NewsDailyReadingAdapter[maxCount];

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The back arrow hands off to the activity's own back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        refreshAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    private void refreshAdapter() {
        // Clearing first stops repeated refreshes from appending a second set of day titles.
        adapter.clearItems();
        Calendar rightNow = Calendar.getInstance();
        for (int i=0; i<maxCount; i++) {
            String title = DateHelper.getStringyyyyMMdd(rightNow.getTime());
            adapter.addItem(title);

            dailyAdapter[i] = new NewsDailyReadingAdapter(getContext());
            dailyAdapter[i].refresh(rightNow.getTime());

            // Steps the calendar back one day, so titles run from today down to maxCount-1 days
            // ago.
            rightNow.add(Calendar.DATE, -1);
        }
    }

    /**
     * Registered in onCreateView before the request and removed in onDestroyView.
     */
    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.save.daily.news");
        getActivity().registerReceiver(receiver, intentFilter);
    }
}
