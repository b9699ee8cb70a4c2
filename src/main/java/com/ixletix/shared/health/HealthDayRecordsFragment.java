/*
 * Shows one day's records for a single health metric (steps, calories or distance) as a one-column
 * list, with the date as the toolbar title and a back arrow. newInstance stores the metric type
 * and the date through setters. onCreateView then reads both to choose the heading and to build
 * the adapter, so both must be set before the view is created.
 */
package com.ixletix.shared.health;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.HealthDayRecordsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import java.util.Date;

public class HealthDayRecordsFragment extends BaseFragment {

    /**
     * Selects the heading text and is passed to the adapter. A value other than STEP, CAL or DIS
     * leaves the heading as inflated from the layout.
     */
    private int fetchType = HealthAllRecordsFragment.STEP;

    RecyclerViewEmptySupport recyclerView;
    HealthDayRecordsAdapter adapter;
    Handler handler;
    Date currentDate;
    TextView txvTitle;

    public void setFetchType(int fetchType) {
        this.fetchType = fetchType;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Sets the type and date directly on the instance rather than in an arguments bundle;
     * onCreateView formats currentDate and hands it to the adapter, so a null date reaches both
     * unchanged.
     */
    public static HealthDayRecordsFragment newInstance(int fetchType, Date currentDate) {
        HealthDayRecordsFragment fragment = new HealthDayRecordsFragment();
        fragment.setFetchType(fetchType);
        fragment.setCurrentDate(currentDate);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        if (savedInstanceState != null) {
            fetchType = savedInstanceState.getInt("fetchType", fetchType);
            if (savedInstanceState.containsKey("currentDate")) {
                currentDate = new Date(savedInstanceState.getLong("currentDate"));
            }
        }
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_all_record, container, false);
        // Swallow touches so they do not reach the fragment underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        this.txvTitle = view.findViewById(R.id.txv_title);
        // The toolbar field is inherited from BaseFragment rather than declared here.
        this.toolbar = view.findViewById(R.id.toolbar);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow delegates to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());
        // The toolbar shows the day this list covers, formatted by DateHelper.
        toolbar.setTitle(DateHelper.shared().formatLocalDateWithoutHMS(currentDate));

        if (fetchType == HealthAllRecordsFragment.STEP) {
            txvTitle.setText(getString(R.string.Health_stepsTitle));
        } else if (fetchType == HealthAllRecordsFragment.CAL) {
            txvTitle.setText(getString(R.string.Health_caloriesTitle));
        } else if (fetchType == HealthAllRecordsFragment.DIS) {
            txvTitle.setText(getString(R.string.Health_distanceTitle));
        }
        // The adapter gets the same type and date as the heading, so the rows match the title.
        adapter = new HealthDayRecordsAdapter(getContext(), fetchType, currentDate);
        // The empty_layout view is handed to the list to show when it has nothing to display.
        recyclerView.setEmptyView(view.findViewById(R.id.empty_layout));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A span count of 1 with vertical orientation gives a plain single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * These lifecycle overrides add nothing beyond calling the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fetchType", fetchType);
        if (currentDate != null) {
            outState.putLong("currentDate", currentDate.getTime());
        }
    }

}
