/*
 * Builds steps, kilocalories or distance statistics for the day, week, month and year tabs of the
 * inherited StatisticsFragment, from locally stored Workout and WorkoutDay records. newInstance
 * stores the health type and date, onCreate registers a broadcast receiver, and onCreateView picks
 * the unit and title before showing the current tab. calcualteResult runs the base calculation and
 * then generateEntries, which fills the inherited per-period bar entries, axis labels and
 * maximums. generateAdapterValue then turns those entries into summary rows for whichever tab is
 * active. A save broadcast for the workout day list rebuilds the entries and redraws the current
 * tab.
 */
package com.ixletix.shared.health;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.adapter.StatisticsAdapter;
import com.ixletix.shared.base.StatisticsFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.chart.StatisticListData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HealthStatisticsFragment extends StatisticsFragment {
	/**
	 * Total of the selected metric for one day; the day tab sets it for currentDate and
	 * generateEntriesDay sets it for today's date, so whichever callback runs last wins.
	 */
	private long todayTotal;
	/**
	 * Positive daily values for the current year keyed by WorkoutDay dateKey, so each day counts
	 * once; filled by generateEntriesYear and read by the year tab to average over days with data.
	 */
	private Map<String, Long> yearMap = new HashMap<>();

	/**
	 * Unit format string chosen in onCreateView; stays empty when the health type is none of STEP,
	 * CAL or DIS.
	 */
	private String unit = "";

	/**
	 * Must be called before onCreateView, because that method chooses the unit, title and
	 * analysisType from this value.
	 */
	public void setHealthType(int healthType) {
		this.healthType = healthType;
	}

	/**
	 * The value passed as heartType becomes the health type, and it should be one of
	 * HealthAllRecordsFragment's STEP, CAL or DIS.
	 */
	public static Fragment newInstance(int heartType, Date currentDate) {
		HealthStatisticsFragment fragment = new HealthStatisticsFragment();
		fragment.setHealthType(heartType);
		fragment.setCurrentDate(currentDate);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration uses getActivity(), so the fragment must already be attached here;
		// onDestroy unregisters the same receiver.
		setupReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view is created first because the toolbar used below comes from it.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		Logger.e(" Enter Health statistics page ");

		// Opens the all-records list for the same health type; the cast requires the host activity
		// to be a MainActivity.
		this.dayListener = new StatisticsAdapter.onResultListener() {
			@Override
			public void showAllData() {
				((MainActivity) getActivity()).addFragment(HealthAllRecordsFragment.newInstance(healthType));
			}
		};
		// An unknown health type leaves the unit empty and the title and analysisType unchanged.
		if (this.healthType == HealthAllRecordsFragment.STEP) {
			this.unit = getString(R.string.Unit_stepWithValue);
			this.toolbar.setTitle(getString(R.string.Health_stepsTitle));
			analysisType = 101;
		} else if (this.healthType == HealthAllRecordsFragment.CAL) {
			this.unit = getString(R.string.Unit_kcalWithValue);
			this.toolbar.setTitle(getString(R.string.Health_caloriesTitle));
			analysisType = 102;
		} else if(this.healthType == HealthAllRecordsFragment.DIS){
			this.unit = getString(R.string.Unit_shortMeterWithValue);
			this.toolbar.setTitle(getString(R.string.Health_distanceTitle));
			analysisType = 104;
		}
		// Runs after the unit is set so the rows built for the tab are formatted with it.
		switchCurrentTab();

		return v;
	}

	@Override
	protected void calcualteResult() {
		// The base calculation runs first, then generateEntries refills every chart series for the
		// current health type.
		super.calcualteResult();
		generateEntries();
	}

	@Override
	protected void generateAdapterValue() {
		// Only one switch branch runs per call, so this list always holds just that tab's rows.
		List<StatisticListData> list = new ArrayList<>();
		long total;
		int count;
		// The day branch reads from the store through a callback; week, month and year work from
		// entries that generateEntries already built.
		switch (this.currentTab) {
			case day:
				dayResult.clear();
				todayTotal = 0;
				// Success and failure both add a Total row and a show-all row and then refresh; on
				// failure no record is read, so the Total row shows todayTotal as it stands after
				// the reset above.
				RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", DateHelper.shared().getShortKeyString(currentDate), new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
					@Override
					public void onSuccess(WorkoutDay workoutDay) {
						if (healthType == HealthAllRecordsFragment.STEP) {
							todayTotal = workoutDay.getSteps();
						} else if (healthType == HealthAllRecordsFragment.CAL) {
							todayTotal = workoutDay.getKilocalories();
						} else if (healthType == HealthAllRecordsFragment.DIS) {
							todayTotal = workoutDay.getDistance();
						}

						Logger.d("generateAdapterValue todayTotal: " + todayTotal);

						// Only distance rows pass the extra argument 2; steps and kilocalories use
						// the three-argument constructor.
						if(healthType == HealthAllRecordsFragment.DIS)
							list.add(new StatisticListData(getString(R.string.Health_total), todayTotal, unit, 2));
						else
							list.add(new StatisticListData(getString(R.string.Health_total), todayTotal, unit));

						list.add(new StatisticListData(getString(R.string.Common_showAllData)));

						dayResult.addAll(list);
						// This branch refreshes the list itself because its rows arrive in a
						// callback; the other branches only fill their result lists.
						refreshRecyclerView(dayResult, dayListener);
					}

					@Override
					public void onFailure() {
						if(healthType == HealthAllRecordsFragment.DIS)
							list.add(new StatisticListData(getString(R.string.Health_total), todayTotal, unit, 2));
						else
							list.add(new StatisticListData(getString(R.string.Health_total), todayTotal, unit));
						list.add(new StatisticListData(getString(R.string.Common_showAllData)));

						dayResult.addAll(list);
						refreshRecyclerView(dayResult, dayListener);
					}
				});
				break;
			case week:
				weekResult.clear();
				total = 0;
				count = 0;
				// Averages only over bars with a positive value, e.g. two days of 4000 and 6000
				// give total 10000, count 2, average 5000; with no such bars the guard below
				// yields 0.
				for (BarEntry entry : this.weekEntries) {
					if (entry.getY() > 0) {
						count++;
						total = (int) (total + entry.getY());
					}
				}
				Logger.e("Health Statistics week total:" + total + ", count:" + count);

				if(healthType == HealthAllRecordsFragment.DIS)
					list.add(new StatisticListData(getString(R.string.Health_average), (count > 0) ? total / count : 0, unit, 2));
				else
					list.add(new StatisticListData(getString(R.string.Health_average), (count > 0) ? total / count : 0, unit));

				list.add(new StatisticListData(getString(R.string.Common_showAllData)));

				weekResult.addAll(list);
				break;
			case month:
				monthResult.clear();
				total = 0;
				count = 0;
				// Same averaging as the week tab, over the days of the month that have a positive
				// bar.
				for (BarEntry entry : this.monthEntries) {
					if (entry.getY() > 0) {
						count++;
						total = (int) (total + entry.getY());
					}
				}
				Logger.e("Health Statistics month total:" + total + ", count:" + count);

				if(healthType == HealthAllRecordsFragment.DIS)
					list.add(new StatisticListData(getString(R.string.Health_average), (count > 0) ? total / count : 0, unit, 2));
				else
					list.add(new StatisticListData(getString(R.string.Health_average), (count > 0) ? total / count : 0, unit));

				list.add(new StatisticListData(getString(R.string.Common_showAllData)));

				monthResult.addAll(list);
				break;
			case year:
				yearResult.clear();

				total = 0;
				count = 0;
				// Averages per day with data, not per month: days of 3000, 6000 and 9000 give
				// 18000 / 3 = 6000, using long division that drops any remainder.
				for (Map.Entry<String, Long> yearEntry : this.yearMap.entrySet()) {
					if (yearEntry.getValue() > 0) {
						count++;
						total += yearEntry.getValue();
					}
				}
				Logger.e("Health Statistics year total:" + total + ", count:" + count);

				if(healthType == HealthAllRecordsFragment.DIS)
					list.add(new StatisticListData(getString(R.string.Health_dailyAverage), (count > 0) ? total / count : 0, unit, 2));
				else
					list.add(new StatisticListData(getString(R.string.Health_dailyAverage), (count > 0) ? total / count : 0, unit));

				list.add(new StatisticListData(getString(R.string.Common_showAllData)));

				yearResult.addAll(list);
				break;
		}
	}

	@SuppressLint("WrongConstant")
	private void generateEntries() {

		// Stops when the fragment is not attached, for instance when a broadcast arrives after it
		// has left its activity.
		if (!isAdded()) return;
		// Each builder puts a "-1" placeholder at position 0 of its label list, so the label for
		// bar x = i + 1 sits at index i + 1.
		generateEntriesDay();
		generateEntriesWeek();
		generateEntriesMonth();
		generateEntriesYear();
	}

	private void generateEntriesDay() {

		// Looks up today's record by new Date(), not currentDate; a failed lookup leaves
		// todayTotal unchanged.
		RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", DateHelper.shared().getShortKeyString(new Date()), new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
			@Override
			public void onSuccess(WorkoutDay workoutDay) {

				if (healthType == HealthAllRecordsFragment.STEP) {
					todayTotal = workoutDay.getSteps();
				} else if (healthType == HealthAllRecordsFragment.CAL) {
					todayTotal = workoutDay.getKilocalories();
				} else if (healthType == HealthAllRecordsFragment.DIS) {
					todayTotal = workoutDay.getDistance();
				}
			}

			@Override
			public void onFailure() {

			}
		});

		// Called once per generateEntries pass, before any label or entry is added by this or the
		// later builders.
		clearEntries();

		// The hourly windows start at midnight of currentDate, and each covers one hour from there.
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(currentDate);
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0, 0, 0);
		startDate.set(Calendar.MILLISECOND, 0);

		this.dayEntries.clear();
		this.dayFields.add("-1");
		for (int i = 0; i < 24; i++) {
			Date startTime = startDate.getTime();
			startDate.add(Calendar.HOUR, 1);
			Date endTime = startDate.getTime();

			String displayTime = String.format(Locale.getDefault(), "%02d", i);
			this.dayFields.add(displayTime);


			// This fetch returns its list directly, so the hourly sum is complete before the next
			// window is read.
			List<Workout> list = RealmManager.getInstance().fetchItems(Workout.class, "start_time", startTime, endTime);
			// An empty first hour triggers a server request for currentDate's whole day; building
			// continues with the local data already fetched.
			if (i == 0 && list.size() == 0) {
				this.fetchHealthDataFromServer();
			}
			long value = 0;
			for (Workout workout : list) {
				if (this.healthType == HealthAllRecordsFragment.STEP) {
					value += workout.getSteps();
				} else if (this.healthType == HealthAllRecordsFragment.CAL) {
					value += workout.getKilocalories();
				} else if(this.healthType == HealthAllRecordsFragment.DIS) {
					value += workout.getDistance();
				}
			}
			Logger.d("generateEntries startDate: " + startTime + ",endDate: " + endTime + ",value: " + value + ", list: " + list.size());
			// The maximum covers every hour, including empty ones, so it stays 0 only when the
			// whole day is empty.
			if (value > this.maxDayValue) {
				this.maxDayValue = value;
			}

			// Only hours with data become bars, e.g. 350 steps in hour 08 gives BarEntry(9, 350).
			if (value > 0) {
				this.dayEntries.add(new BarEntry(i + 1, (float) value));
			}
		}
	}

	private void generateEntriesWeek() {

		Calendar startDate = Calendar.getInstance();
		startDate.setTime(this.currentDate);

		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so on a Wednesday (4) the shift of 1 - 4
		// = -3 days lands on the Sunday of that week at midnight.
		int dayOfWeek = startDate.get(Calendar.DAY_OF_WEEK);
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0, 0, 0);
		startDate.add(Calendar.DATE, 1 - dayOfWeek);
		weekFields.add("-1");
		for (int i = 0; i < 7; i++) {
			int dow = startDate.get(Calendar.DAY_OF_WEEK);
			weekFields.add(DateHelper.shared().formatWeek(dow));
			// chart x positions start at 1
			final int index = i + 1;

			// Positive values become bars at this day's index, and the maximum is compared even
			// for zero values; entries are appended in the order the callbacks arrive.
			RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", DateHelper.shared().getShortKeyString(startDate.getTime()), new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
				@Override
				public void onSuccess(WorkoutDay workoutDay) {

					if (healthType == HealthAllRecordsFragment.STEP) {
						if (workoutDay.getSteps() > 0) {
							weekEntries.add(new BarEntry(index, workoutDay.getSteps(), startDate.getTime()));
						}

						if (maxWeekValue < workoutDay.getSteps()) {
							maxWeekValue = workoutDay.getSteps();
						}

					} else if (healthType == HealthAllRecordsFragment.CAL) {
						if (workoutDay.getKilocalories() > 0) {
							weekEntries.add(new BarEntry(index, workoutDay.getKilocalories(), startDate.getTime()));
						}

						if (maxWeekValue < workoutDay.getKilocalories()) {
							maxWeekValue = workoutDay.getKilocalories();
						}

					} else if (healthType == HealthAllRecordsFragment.DIS) {
						if (workoutDay.getDistance() > 0) {
							weekEntries.add(new BarEntry(index, workoutDay.getDistance(), startDate.getTime()));
						}

						if (maxWeekValue < workoutDay.getDistance()) {
							maxWeekValue = workoutDay.getDistance();
						}
					}
				}

				@Override
				public void onFailure() {

				}
			});
			// Moves to the next day of the week for the next lookup and label.
			startDate.add(Calendar.DATE, 1);
		}
	}

	private void generateEntriesMonth() {

		Calendar startDate = Calendar.getInstance();
		startDate.setTime(this.currentDate);

		// Resets to midnight on the first of currentDate's month, so getActualMaximum gives that
		// month's length, e.g. 30 for April.
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1, 0, 0, 0);

		int lastDay = startDate.getActualMaximum(Calendar.DAY_OF_MONTH);

		this.monthFields.add("-1");
		for (int i = 0; i < lastDay; i++) {
			startDate.get(Calendar.MONTH);
			int dd = startDate.get(Calendar.DAY_OF_MONTH);
			// Labels are plain day-of-month numbers taken from the calendar at each step.
			this.monthFields.add(String.format(Locale.getDefault(), "%d", dd));
			// chart x positions start at 1
			final int index = i + 1;

			RealmManager.getInstance().fetchFirstItem(WorkoutDay.class, "dateKey", DateHelper.shared().getShortKeyString(startDate.getTime()), new RealmManager.OnSingleFetchCallback<WorkoutDay>() {
				@Override
				public void onSuccess(WorkoutDay workoutDay) {
					if (healthType == HealthAllRecordsFragment.STEP) {
						if (workoutDay.getSteps() > 0) {
							monthEntries.add(new BarEntry(index, workoutDay.getSteps(), startDate.getTime()));
						}

						if (maxMonthValue < workoutDay.getSteps()) {
							maxMonthValue = workoutDay.getSteps();
						}

					} else if (healthType == HealthAllRecordsFragment.CAL) {
						if (workoutDay.getKilocalories() > 0) {
							monthEntries.add(new BarEntry(index, workoutDay.getKilocalories(), startDate.getTime()));
						}

						if (maxMonthValue < workoutDay.getKilocalories()) {
							maxMonthValue = workoutDay.getKilocalories();
						}

					} else if (healthType == HealthAllRecordsFragment.DIS) {
						if (workoutDay.getDistance() > 0) {
							monthEntries.add(new BarEntry(index, workoutDay.getDistance(), startDate.getTime()));
						}

						if (maxMonthValue < workoutDay.getDistance()) {
							maxMonthValue = workoutDay.getDistance();
						}
					}

				}

				@Override
				public void onFailure() {

				}
			});
			startDate.add(Calendar.DATE, 1);
		}
	}

	private void generateEntriesYear() {

		Calendar startDate = Calendar.getInstance();
		startDate.setTime(this.currentDate);

		// Resets to midnight on January 1 of currentDate's year.
		startDate.set(startDate.get(Calendar.YEAR), startDate.getActualMinimum(Calendar.MONTH), startDate.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);

		this.yearFields.add("-1");
		this.yearMap.clear();
		// For the Gregorian calendar getMaximum(MONTH) is 11, so this loop covers 12 month
		// windows, each from the first of a month up to the first of the next.
		for (int i = 0; i < startDate.getMaximum(Calendar.MONTH) + 1; i++) {
			int month = startDate.get(Calendar.MONTH) + 1;
			Date startTime = startDate.getTime();
			this.yearFields.add(DateHelper.shared().formatMonth(month));
			startDate.add(Calendar.MONTH, 1);
			Date endTime = startDate.getTime();
			// chart x positions start at 1
			final int index = i + 1;

			// Each month's records are summed into one bar, and every positive daily value is also
			// stored in yearMap for the year tab's daily average.
			RealmManager.getInstance().fetchItems(WorkoutDay.class, "currentDate", startTime, endTime, new RealmManager.OnFetchCallback<WorkoutDay>() {
				@Override
				public void onSuccess(List<WorkoutDay> workoutDayList) {

					long total = 0;
					for (WorkoutDay workoutDay : workoutDayList) {

						if (healthType == HealthAllRecordsFragment.STEP) {
							total += workoutDay.getSteps();
							if (workoutDay.getSteps() > 0) {
								yearMap.put(workoutDay.getDateKey(), workoutDay.getSteps());
							}

						} else if (healthType == HealthAllRecordsFragment.CAL) {
							total += workoutDay.getKilocalories();
							if (workoutDay.getKilocalories() > 0) {
								yearMap.put(workoutDay.getDateKey(), workoutDay.getKilocalories());
							}

						} else if (healthType == HealthAllRecordsFragment.DIS) {
							total += workoutDay.getDistance();
							if (workoutDay.getDistance() > 0) {
								yearMap.put(workoutDay.getDateKey(), workoutDay.getDistance());
							}
						}
						Logger.d("generateEntries between :" + startTime + "~" + endTime + "," + workoutDay.getSteps());
					}
					// maxYearValue holds the largest monthly total, not the largest single day.
					if (maxYearValue < total) {
						maxYearValue = total;
					}
					// Unlike the week and month builders, a bar is added even when the total is 0;
					// a March total of 90000 gives BarEntry(3, 90000).
					yearEntries.add(new BarEntry(index, total));
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

	private void fetchHealthDataFromServer() {
		// Asks CommManager for workouts from the begin to the end of currentDate as DateHelper
		// computes them; no callback is passed here.
		CommManager.getInstance().getWorkouts(DateHelper.shared().getDateBegin(currentDate), DateHelper.shared().getDateEnd(currentDate), null);
	}


	/**
	 * [receiver]
	 * Broadcast receiver that regenerates the chart entries when the workout day list has been saved.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action compared here must match the one added in setupReceiver, or the rebuild
			// never runs.
			if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.workout.day.list")) {
				Logger.d("BROADCAST_SAVE_WORKOUT_DAY_LIST ");
				// The entries are rebuilt first so that switchCurrentTab redisplays the tab from
				// fresh data.
				generateEntries();
				switchCurrentTab();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made by setupReceiver in onCreate.
		getActivity().unregisterReceiver(this.receiver);
	}

	/**
	 * [setupReceiver]
	 * Set intent filters and register Broadcast receiver
	 */
	private void setupReceiver() {
		IntentFilter filter = new IntentFilter();
		// This save action is the only one the filter accepts, so onReceive sees only this
		// broadcast.
		filter.addAction("com.ixletix.beads.save.workout.day.list");

		getActivity().registerReceiver(this.receiver, filter);
	}
}
