/*
 * Shows one day split into 48 half-hour rows, each with its slot start time and one metric chosen
 * by fetchType. The constructor first fills the rows with empty Workout placeholders so the list
 * is complete before any data arrives, then asks RealmManager for that day's workouts.
 * reorganizeResult places each fetched workout into the slot whose HH:mm matches its start time
 * and replaces the list. A failed fetch leaves the placeholders in place.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.R;
import com.ixletix.shared.health.HealthAllRecordsFragment;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.Workout;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HealthDayRecordsAdapter extends RecyclerView.Adapter {

    Context context;
    List<Workout> results = new ArrayList<>();
    /**
     * The day being shown; every slot is computed from this day's beginning as returned by
     * DateHelper.getDateBegin.
     */
    private Date currentDate;
    private int fetchType;
    private int TITLE_TYPE = 0;
    private int NORMAL_TYPE = 1;
    private RecordCallback listener;

    public interface RecordCallback {
        void onDateClick(Date date);
    }

    public HealthDayRecordsAdapter(Context context, int fetchType, Date date) {
        this.context = context;
        this.fetchType = fetchType;
        this.currentDate = date;

        initDayDummyResult();
        refresh();
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }


    /**
     * Builds the placeholder rows: slot i starts i × 30 minutes after the day's beginning, so slot
     * 3 starts at 01:30 and slot 47 at 23:30. It does not call notifyDataSetChanged itself; in the
     * constructor it runs before the adapter can be attached to any list.
     */
    public void initDayDummyResult() {
        Date start = DateHelper.shared().getDateBegin(currentDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        List<Workout> list = new ArrayList<>();
        for (int i=0; i<48; i++) {// 48 slots of 30 min
            Workout item = new Workout();
            item.setStart_time(cal.getTime());
            list.add(item);
            cal.add(Calendar.MINUTE, 30);
        }

        this.results = list;
    }

    public void refresh() {

        // Queries Workout items whose start_time lies between the day's begin and end; onSuccess
        // rebuilds the slots and onFailure does nothing.
        RealmManager.getInstance().fetchItems(Workout.class, "start_time", DateHelper.shared().getDateBegin(currentDate), DateHelper.shared().getDateEnd(currentDate), new RealmManager.OnFetchCallback<Workout>() {
            @Override
            public void onSuccess(List<Workout> results) {
                reorganizeResult(results);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Null results leave the current rows untouched and skip the redraw.
     */
    public void reorganizeResult(List<Workout> results) {

        Date start = DateHelper.shared().getDateBegin(currentDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        if (results != null) {
            List<Workout> list = new ArrayList<>();
            for (int i=0; i<48; i++) {// 48 slots of 30 min
                Workout itemData = null;

                // Slots match on the HH:mm text only, so a workout starting at 09:30:40 fills the
                // 09:30 slot, while one starting at 09:45 matches no slot and is not shown. When
                // two workouts share a slot time, the first one in results wins because of the
                // break.
                String sTime = DateHelper.shared().formatDateString(cal.getTime(), "HH:mm");
                for (Workout model : results) {
                    String eTime = DateHelper.shared().formatDateString(model.getStart_time(), "HH:mm");
                    if (sTime.equals(eTime)) {
                        itemData = model;
                        break;
                    }
                }

                // An empty slot gets a fresh placeholder with only the start time set, so the row
                // still shows its time, and its metric getters return whatever an empty Workout
                // holds.
                if (itemData == null) {
                    itemData = new Workout();
                    itemData.setStart_time(cal.getTime());
                }
                list.add(itemData);
                cal.add(Calendar.MINUTE, 30);
            }

            this.results = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_records, null);
        return ((HealthDayRecordsAdapter.ValueItemHolder.getHolder(view)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Workout item  = results.get(position);
        HealthDayRecordsAdapter.ValueItemHolder itemHolder = (HealthDayRecordsAdapter.ValueItemHolder) holder;
        itemHolder.txvValue.setVisibility(View.VISIBLE);
        itemHolder.txvValue.setText(DateHelper.shared().formatDateString(item.getStart_time(), "HH:mm"));
        // The arrow is always hidden here, and no click handler is set on these rows.
        itemHolder.arrowRight.setVisibility(View.GONE);
        if (fetchType == HealthAllRecordsFragment.STEP) {
            itemHolder.txvTitle.setText(String.format(context.getString(R.string.Unit_stepWithValue), StringHelper.displayNumber(Long.valueOf(item.getSteps()))));
        } else if (fetchType == HealthAllRecordsFragment.CAL) {
            itemHolder.txvTitle.setText(String.format(context.getString(R.string.Unit_kcalWithValue), StringHelper.displayNumber(Long.valueOf(item.getKilocalories()))));
        } else if (fetchType == HealthAllRecordsFragment.DIS) {
            itemHolder.txvTitle.setText(StringHelper.formatDistanceNoSpan(item.getDistance()));
        }

    }

    @Override
    public int getItemCount() {
        if (results != null) return results.size();
        return 0;
    }

    private static class ValueItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvValue;
        ImageView arrowRight;

        public static HealthDayRecordsAdapter.ValueItemHolder getHolder(View view) {
            return new HealthDayRecordsAdapter.ValueItemHolder(view);
        }

        public ValueItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_title);
            txvValue = view.findViewById(R.id.txv_value);
            arrowRight = view.findViewById(R.id.right_arrow);
        }
    }
}
