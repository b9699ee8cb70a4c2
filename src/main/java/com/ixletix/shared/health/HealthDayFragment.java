/*
 * Shows one day's steps, calories and distance against the bead goals, each as a number, a goal
 * caption and an animated circular progress. newInstance calls initData before the fragment is
 * attached. initData normalises the date to the start of the day and looks up the stored
 * WorkoutDay by its short date key. If none is found, it asks CommManager for that day's workouts.
 * onCreateView binds the views, renders whatever workoutDay holds and registers a receiver. When a
 * workout-save broadcast arrives, the record is re-read and the display is refreshed through the
 * handler. Tapping the date opens a picker whose choice reaches the DayCallback as a day offset
 * from today. Tapping a metric opens that metric's statistics screen for this date.
 */
package com.ixletix.shared.health;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.StringHelper;
import com.ixletix.shared.view.CircleProgressView;
import com.ixletix.shared.view.DITagHandler;

import java.util.Calendar;
import java.util.Date;

public class HealthDayFragment extends Fragment {

	private Handler handler;
	private View rootView;

	private View dateLayout;
	private View stepLayout;
	private View caloriesLayout;
	private View meterLayout;

	private TextView value;
	private TextView dayDisplayname;

	private TextView valueStep;
	private TextView valueCal;
	private TextView valueMeter;

	private TextView unitStep;
	private TextView unitCal;
	private TextView unitMeter;

	private TextView togoStep;
	private TextView togoCal;
	private TextView togoMeter;

	/***************** all record data *********************/
	private Date currentDate;
	/**
	 * Holds the result of cloneData from the latest successful lookup. It stays null until one
	 * succeeds, and every reader checks for null first.
	 */
	private WorkoutDay workoutDay;

	/**
	 * Last percentage shown on each ring. The next animation starts from these values, so rings
	 * move from their previous level instead of from zero.
	 */
	float progresssStep = 0;
  float progressKcal = 0;
  float progressDis = 0;

  /**
   * Goals are read once when the instance is constructed, so later preference changes show only in
   * a new instance. With a goal of 0, any non-negative value passes the >= check in
   * refreshProgress, so the division by zero is skipped.
   */
  int stepGoal = DIPreference.getInstance().getBeadGoalStep();
  int kilcaloridGoal = DIPreference.getInstance().getBeadGoalKcalCalories();
  int meterGoal = DIPreference.getInstance().getBeadGoalDistance();

	private CircleProgressView stepProgress;
	private CircleProgressView caloriesProgress;
	private CircleProgressView meterProgress;

  HealthFragment.DayCallback listener;

  /**
   * initData runs before any view exists, so its setCurrentDateToLayout call finds null views and
   * onCreateView repeats it. The lookup started there may finish before or after the view is
   * built.
   */
  public static HealthDayFragment newInstance(Date date, HealthFragment.DayCallback listener) {
    HealthDayFragment fragment = new HealthDayFragment();
    fragment.initData(date);
    fragment.setListener(listener);
    return fragment;
  }

	public void setListener(HealthFragment.DayCallback listener) {
		this.listener = listener;
	}

	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override public void onClick(View view) {
      // Falls back to the current moment when no date is set, so the picker still opens on a valid
      // day.
      Calendar cal = Calendar.getInstance();
      if (currentDate != null)
        cal.setTime(currentDate);
			int mYear = cal.get(Calendar.YEAR);
			int mMonth = cal.get(Calendar.MONTH);
			int mDay = cal.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.DateTimeDialogTheme,
          new DatePickerDialog.OnDateSetListener() {
            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
              Date date = DateHelper.shared().getDate(year, month, dayOfMonth);
              Date todayDate = DateHelper.shared().TodayBegin();
              // The picked date is turned into a day offset from today's start and passed on as a
              // position. This fragment does not change currentDate itself.
              int position = DateHelper.shared().getDays(todayDate, date).intValue();
              if (listener != null) {
                listener.onSelected(position);
              }
            }
          }, mYear, mMonth, mDay);

			// Caps the picker at now, so only today or earlier dates can be chosen.
			dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
			dpd.show();
		}
	};

	/**
	 * Each metric layout opens HealthStatisticsFragment with the matching code from
	 * HealthAllRecordsFragment and this fragment's date.
	 */
	private View.OnClickListener stepClick = new View.OnClickListener() {

		@Override public void onClick(View view) {
			((MainActivity) getActivity()).addFragment(HealthStatisticsFragment.newInstance(HealthAllRecordsFragment.STEP, currentDate));
		}
	};

	private View.OnClickListener caloriesClick = new View.OnClickListener() {

		@Override public void onClick(View view) {
			((MainActivity) getActivity()).addFragment(HealthStatisticsFragment.newInstance(HealthAllRecordsFragment.CAL, currentDate));
		}
	};

	private View.OnClickListener meterClick = new View.OnClickListener() {

		@Override public void onClick(View view) {
			((MainActivity) getActivity()).addFragment(HealthStatisticsFragment.newInstance(HealthAllRecordsFragment.DIS, currentDate));
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Fragment's default onCreateView returns null here because no layout was given to the
		// constructor, so the inflate branch below always runs.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_health_day, null, false);
		}

    handler = new Handler();

		/** Getting the fragment view */
		dayDisplayname = (TextView) rootView.findViewById(R.id.txv_day_displayname);
		value = (TextView) rootView.findViewById(R.id.txv_date);
		stepProgress = (CircleProgressView) rootView.findViewById(R.id.progress_step);
		caloriesProgress = (CircleProgressView) rootView.findViewById(R.id.progress_calories);
		meterProgress = (CircleProgressView) rootView.findViewById(R.id.progress_meters);

		valueStep = (TextView) rootView.findViewById(R.id.txv_steps);
		unitStep = (TextView) rootView.findViewById(R.id.unitstep);
		togoStep = (TextView) rootView.findViewById(R.id.txv_steps_togo);

		valueCal = (TextView) rootView.findViewById(R.id.txv_calories);
		unitCal = (TextView) rootView.findViewById(R.id.unitcalories);
		togoCal = (TextView) rootView.findViewById(R.id.txv_calories_togo);

		valueMeter = (TextView) rootView.findViewById(R.id.txv_meters);
		unitMeter = (TextView) rootView.findViewById(R.id.unitmeters);
		togoMeter = (TextView) rootView.findViewById(R.id.txv_meters_togo);

		/** Retrieve layouts and setup clicks */
		dateLayout = rootView.findViewById(R.id.date_layout);
		stepLayout = rootView.findViewById(R.id.step_layout);
		caloriesLayout = rootView.findViewById(R.id.calories_layout);
		meterLayout = rootView.findViewById(R.id.meter_layout);

		dateLayout.setOnClickListener(dateClick);
		stepLayout.setOnClickListener(stepClick);
		caloriesLayout.setOnClickListener(caloriesClick);
		meterLayout.setOnClickListener(meterClick);

    // Plain goal numbers are a first fill only; refreshData replaces them a few lines later with
    // the formatted goal caption.
    togoStep.setText("" + stepGoal);
    togoCal.setText("" + kilcaloridGoal);
    togoMeter.setText("" + meterGoal);

		// Order matters: values are drawn from data already fetched, the receiver then picks up
		// later saves, and the date labels are drawn last because initData ran before these views
		// existed.
		refreshData();

		setupReceiver();

		setCurrentDateToLayout();

		return rootView;
	}

	/**
	 * Today and yesterday get a word label with M/d in the second text. Any other date puts M/d in
	 * the label and hides the second text, for example a date three days back shows only "5/7".
	 */
	private void setCurrentDateToLayout(){
		if ((currentDate) != null) {
			if(value!=null)
			value.setText(DateHelper.shared().formatDateString(currentDate, "M/d"));
			if (DateHelper.shared().isToday(currentDate)) {
				if(dayDisplayname!=null)
				dayDisplayname.setText(getString(R.string.Common_today));
			}else if (DateHelper.shared().isYesterday(currentDate)){
				if(dayDisplayname!=null)
				dayDisplayname.setText(getString(R.string.Common_yesterday));
			} else {
				if(dayDisplayname!=null)
				dayDisplayname.setText(DateHelper.shared().formatDateString(currentDate, "M/d"));
				if(value!=null)
				value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns early when the fragment is not added, because a refresh posted after detachment
	 * would fail in getString without a host.
	 */
	public void refreshData() {
		if (!isAdded()) {
			return;
		}

		refreshProgress();

		if (workoutDay != null) {
			if(valueStep!=null)
			valueStep.setText(StringHelper.displayNumber(workoutDay.getSteps()));
			if(valueCal!=null)
			valueCal.setText(StringHelper.displayNumber(workoutDay.getKilocalories()));
			if(valueMeter!=null)
			valueMeter.setText(StringHelper.displayNumber(workoutDay.getDistance()));
		}

    // The absolute goal value is inserted into Common_goalWithValue. The result is parsed as HTML
    // with DITagHandler handling custom tags.
    String goal = String.format(getString(R.string.Common_goalWithValue), StringHelper.displayNumber(Math.abs(stepGoal)));
    if(togoStep!=null)
		togoStep.setText(Html.fromHtml(goal, null, new DITagHandler()));
    goal = String.format(getString(R.string.Common_goalWithValue), StringHelper.displayNumber(Math.abs(kilcaloridGoal)));
    if(togoCal!=null)
		togoCal.setText(Html.fromHtml(goal, null, new DITagHandler()));

    goal = String.format(getString(R.string.Common_goalWithValue), StringHelper.displayNumber(Math.abs(meterGoal)));
    if(togoMeter!=null)
		togoMeter.setText(Html.fromHtml(goal, null, new DITagHandler()));
	}

  /**
   * Each ring's percentage is capped at 100 and animated over 500 ms from its previous value. For
   * example, 2,500 steps against a 10,000 goal gives 2500 / 10000 × 100 = 25. Nothing animates
   * while workoutDay is null.
   */
  public void refreshProgress() {
    if (workoutDay != null) {
      float progress;
      if (workoutDay.getSteps() >= stepGoal) {
        progress = 100;
      } else {
        // Casting the goal to float makes the division fractional, so the percentage is not cut to
        // a whole number before scaling.
        progress = workoutDay.getSteps() / (float) stepGoal * 100;
      }
      ProgressBarAnimation anim = new ProgressBarAnimation(stepProgress, progresssStep, progress);
      anim.setDuration(500);
      stepProgress.startAnimation(anim);
      progresssStep = progress;

      if (workoutDay.getKilocalories() >= kilcaloridGoal) {
        progress = 100;
      } else {
        progress = workoutDay.getKilocalories() / (float) kilcaloridGoal * 100;
      }
      anim = new ProgressBarAnimation(caloriesProgress, progressKcal, progress);
      anim.setDuration(500);
      caloriesProgress.startAnimation(anim);
      progressKcal = progress;

      if (workoutDay.getDistance() >= meterGoal) {
        progress = 100;
      } else {
        progress = workoutDay.getDistance() / (float) meterGoal * 100;
      }
      anim = new ProgressBarAnimation(meterProgress, progressDis, progress);
      anim.setDuration(500);
      meterProgress.startAnimation(anim);
      progressDis = progress;
    }
  }

	/**
	 * Both save actions trigger the same re-read of the current date's record.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equalsIgnoreCase("com.ixletix.beads.save.workout") || action.equalsIgnoreCase("com.ixletix.beads.save.workout.day.list")) {
				reFetchData();
			}
		}

	};

  /**
   * Re-reads the record for currentDate. refreshData is posted through the handler so it runs on
   * the looper the handler was bound to in onCreateView. On failure the previous workoutDay and
   * display are kept.
   */
  private void reFetchData(){
    String key = DateHelper.shared().getShortKeyString(currentDate);
    RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", key, new RealmManager
        .OnSingleFetchCallback<WorkoutDay>() {
      @Override public void onSuccess(WorkoutDay result) {
        workoutDay = result.cloneData();

        handler.post(new Runnable() {
          @Override
          public void run() {
            refreshData();
          }
        });
      }

      @Override public void onFailure() {

      }
    });
  }

	/**
	 * Only the start of the day is kept, so the short key matches the stored dateKey for any time
	 * within that day.
	 */
	private void initData(Date date) {
		this.currentDate = DateHelper.shared().getDateBegin(date);
		String key = DateHelper.shared().getShortKeyString(currentDate);

		setCurrentDateToLayout();

		RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", key, new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
			@Override public void onSuccess(WorkoutDay result) {
				workoutDay = result.cloneData();
			}

			@Override public void onFailure() {
				// When no stored record exists, workouts for the whole day, from its start to its
				// end, are requested with no callback, so this path never sets workoutDay.
				CommManager.getInstance().getWorkouts(DateHelper.shared().getDateBegin(currentDate), DateHelper.shared().getDateEnd(currentDate), null);
			}
		});
	}

	@Override public void onDestroyView() {
		// Undoes the registration made in setupReceiver during onCreateView, so each view lifetime
		// registers and unregisters exactly once.
		super.onDestroyView();
		/** Unregister BroadcastReceivers */
		getActivity().unregisterReceiver(receiver);
	}

	private void setupReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixletix.beads.save.workout");
		intentFilter.addAction("com.ixletix.beads.save.workout.day.list");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Custom animation for progress bar
	 */
	public class ProgressBarAnimation extends Animation {
		/**
		 * Animates one ring between two percentages. from and to are 0–100 values.
		 */
		private CircleProgressView progressBar;
		private float from;
		private float  to;

		public ProgressBarAnimation(CircleProgressView progressBar, float from, float to) {
			super();
			this.progressBar = progressBar;
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Linear interpolation: from 25 to 75 at interpolatedTime 0.5 gives 50. The int cast
			// truncates, so 49.9 is drawn as 49.
			float value = from + (to - from) * interpolatedTime;
			progressBar.setProgress((int) value);
		}

	}

}
