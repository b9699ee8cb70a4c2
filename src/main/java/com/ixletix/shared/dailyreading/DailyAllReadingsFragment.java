/*
 * Lists every stored daily reading grouped by date, lets the user jump to a chosen date, and opens
 * a tapped reading in DailyReadingActivity. onCreateView builds the views and adapter, then
 * initData fetches readings from Realm and groups them into prayMap by reading date before handing
 * that map to the adapter. The date picker behind the jump-to button reads the same prayMap: the
 * index of a date key in the map is used as the list scroll position. A tapped row is posted to
 * baseHandler, and startDailyReadings posts once more before copying the reading's fields into
 * Intent extras.
 */
package com.ixletix.shared.dailyreading;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.DailyAllReadingsAdapter;
import com.ixletix.shared.adapter.MainDailyReadingAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.DailyReadings;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyAllReadingsFragment extends BaseFragment {

    DailyAllReadingsAdapter adapter;
    RecyclerViewEmptySupport recyclerView;
    private View rootView;
    /**
     * LinkedHashMap keeps keys in the order they are first met in the fetch result, so dates stay
     * newest first. The jump-to lookup counts positions in this same order.
     */
    private LinkedHashMap<String, List<DailyReadings>> prayMap = new LinkedHashMap<>();

    private Button btnJumpTo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the base class if it supplies one; otherwise inflates this fragment's
        // own layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily_all_readings, container, false);


        }
        // Returning true consumes every touch on the root, so touches do not fall through to views
        // behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return true;
            }
        });


        adapter = new DailyAllReadingsAdapter(getContext());
        btnJumpTo = (Button) rootView.findViewById(R.id.btn_jump_to);
        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A one-column vertical staggered grid behaves as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        // Must run after the adapter is created, because the fetch callback calls adapter.setList.
        initData();
        btnJumpTo.setOnClickListener(jumpToClick);

        adapter.setListener(new MainDailyReadingAdapter.Listener() {
            @Override
            public void onItemClick(final DailyReadings item) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startDailyReadings(item);
                    }
                });
            }
        });
        Logger.e(" Enter Daily all reading page ");
        return rootView;
    }

    private void initData() {

        // Sorts by reading_time descending, then by momentOrder ascending within equal times, so
        // each date's list holds its moments in order.
        RealmManager.getInstance().fetchItems(DailyReadings.class, "reading_time", Sort.DESCENDING, "momentOrder",
                Sort.ASCENDING, new RealmManager.OnFetchCallback<DailyReadings>() {
                    @Override
                    public void onSuccess(List<DailyReadings> realmResults) {
                        // Clearing first stops a repeated fetch from appending duplicate readings
                        // to existing keys.
                        prayMap.clear();
                        for (DailyReadings daily : realmResults
                        ) {
                            String key = daily.getReading_date();
                            // For example, readings dated A, A, B in that order give A → [r1, r2]
                            // and B → [r3].
                            if (prayMap.get(key) == null) {
                                List<DailyReadings> list = new ArrayList<DailyReadings>();
                                prayMap.put(key, list);
                            }
                            prayMap.get(key).add(daily);

                        }
                        adapter.setList(prayMap);

                    }

                    // On failure prayMap and the adapter keep whatever they held before.
                    @Override
                    public void onFailure() {

                    }
                });
    }

    private View.OnClickListener jumpToClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DateTimeDialogTheme,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date is turned into a key with getShortKeyString and
                            // compared with each map key. The index of the match becomes the
                            // scroll position, so the third date key scrolls to position 2. If no
                            // key matches, the list does not move.
                            Date date = DateHelper.shared().getDate(year, monthOfYear, dayOfMonth);
                            int i = 0;
                            for (Map.Entry<String, List<DailyReadings>> entry : prayMap.entrySet()) {
                                if (null != recyclerView && DateHelper.shared().getShortKeyString(date).equals(entry.getKey())) {
                                    recyclerView.scrollToPosition(i);
                                    break;
                                }
                                i++;

                            }


                        }
                    }, year, month, day);
            // The maximum date is the current time, so dates after today cannot be picked.
            DatePicker datePicker = datePickerDialog.getDatePicker();
            //Set the maximum date that can be entered
            datePicker.setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();

        }
    };


    /**
     * Sends the reading's fields as separate extras, and DailyReadingActivity rebuilds a
     * DailyReadings from them. The click listener has already posted once, so the launch runs two
     * handler turns after the tap.
     */
    private void startDailyReadings(final DailyReadings reading) {

        Logger.d("startPray PrayActivity ");
        baseHandler.post(new Runnable() {
            @Override
            public void run() {

                Intent news = new Intent(getActivity(), DailyReadingActivity.class);
                news.putExtra(DailyReadingActivity.EXTRA_DAILY_MONENT, reading.getReading_moment());
                news.putExtra(DailyReadingActivity.EXTRA_DAILY_DATE, reading.getReading_date());
                news.putExtra(DailyReadingActivity.EXTRA_DAILY_CONTENT, reading.getContent());
                news.putExtra(DailyReadingActivity.EXTRA_DAILY_COUNT, reading.getPraying_count());
                getActivity().startActivity(news);
            }
        });
    }


}
