/*
 * Lists the recorded days for one health metric (steps, calories or distance) in a single-column
 * list titled for that metric. An empty layout is registered as the list's empty view. The metric
 * code passed to newInstance goes to the adapter and also to the day-records screen opened when a
 * date row is tapped, so both screens show the same metric. The toolbar's back arrow calls the
 * activity's back press. Touches on the page are consumed so they don't fall through. The host
 * activity is cast to MainActivity without a check, so this page must be hosted there.
 */
package com.ixletix.shared.health;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.HealthAllRecordsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import java.util.Date;

public class HealthAllRecordsFragment extends BaseFragment {

	/**
	 * Metric codes compared by value in onCreateView. Other screens pass them into newInstance and
	 * HealthStatisticsFragment.newInstance.
	 */
	public static int STEP = 0;
	public static int CAL = 1;
	public static int DIS = 2;

	/**
	 * Starts as STEP and changes through setFetchType, which newInstance calls before the view
	 * exists, or from the arguments that newInstance stores, read again in onCreate.
	 */
	private int fetchType = STEP;
	HealthAllRecordsAdapter adapter;
	Handler handler;
	RecyclerViewEmptySupport recyclerView;
	TextView txvTitle;

	public void setFetchType(int fetchType) {
		this.fetchType = fetchType;
	}

	public static HealthAllRecordsFragment newInstance(int type) {
		HealthAllRecordsFragment fragment = new HealthAllRecordsFragment();
		fragment.setFetchType(type);
		Bundle args = new Bundle();
		args.putInt("fetchType", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.containsKey("fetchType")) {
			fetchType = args.getInt("fetchType");
		}
		handler = new Handler();
	}

	/**
	 * Invoked by the adapter when a date row is tapped. It pushes the day-records screen for that
	 * date with the same metric, so drilling down never switches metric.
	 */
	private HealthAllRecordsAdapter.RecordCallback recordCallback = new HealthAllRecordsAdapter.RecordCallback() {
		@Override public void onDateClick(Date date) {
			((MainActivity) getActivity()).addFragment(HealthDayRecordsFragment.newInstance(fetchType, date));
		}

	};

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.e(" Enter Health all records page ");
		View view = inflater.inflate(R.layout.fragment_statistics_all_record, container, false);

		/** Disable touch pass-through */
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerview);
		// Assigns the toolbar field that this class inherits, since it is not declared here. Its
		// navigation handlers are wired below.
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		txvTitle = (TextView) view.findViewById(R.id.txv_title);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// A code outside the three metric codes leaves the title as inflated from the layout.
		if (fetchType == STEP) {
			txvTitle.setText(getString(R.string.Health_stepsTitle));
		} else if (fetchType == CAL) {
			txvTitle.setText(getString(R.string.Health_caloriesTitle));
		} else if (fetchType == DIS) {
			txvTitle.setText(getString(R.string.Health_distanceTitle));
		}
		adapter = new HealthAllRecordsAdapter(getContext(), fetchType);
		adapter.setListener(recordCallback);

		// Set after the click listener; the icon comes from getBackIcon.
		toolbar.setNavigationIcon(getBackIcon());

		// Registers empty_layout with the list as its empty view.
		recyclerView.setEmptyView(view.findViewById(R.id.empty_layout));
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A span count of 1 with vertical orientation gives a single column of rows.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
				StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onStop() {
		super.onStop();
	}

}
