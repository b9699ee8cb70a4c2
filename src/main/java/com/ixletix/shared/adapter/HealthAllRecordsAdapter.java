/*
 * Lists one row per day that has recorded steps, newest day first, showing the day's date and one
 * metric chosen by fetchType: steps, kilocalories or distance. The data is loaded once,
 * synchronously, from Realm in the constructor and never reloaded by this class. Tapping a row
 * reports that day's date through the RecordCallback.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.R;
import com.ixletix.shared.health.HealthAllRecordsFragment;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.WorkoutDay;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.StringHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthAllRecordsAdapter extends RecyclerView.Adapter {

    Context context;
    List<WorkoutDay> results = new ArrayList<>();
    /**
     * Compared against HealthAllRecordsFragment.STEP, CAL and DIS to decide which metric each row
     * shows.
     */
    private int fetchType;
    private int TITLE_TYPE = 0;
    private int NORMAL_TYPE = 1;
    private RecordCallback listener;

    public interface RecordCallback {
        void onDateClick(Date date);
    }

    public HealthAllRecordsAdapter(Context context, int fetchType) {
        this.context = context;
        this.fetchType = fetchType;

        // The Realm instance is opened here and closed in the finally block, while the rows must
        // outlive it; copyFromRealm makes unmanaged copies that stay readable after the close.
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            // Days are always filtered by steps, whatever the fetch type
            RealmQuery<WorkoutDay> query = realm.where(WorkoutDay.class)
                    .greaterThan("steps", 0);
            // Sorted by currentDate descending, so position 0 is the most recent day.
            RealmResults<WorkoutDay> list = query.findAll().sort("currentDate", Sort.DESCENDING);
            List<WorkoutDay> copiedList = realm.copyFromRealm(list);
            // If no copy is produced, the empty list from the field initializer stays, giving zero
            // rows.
            if (copiedList != null) {
                this.results = copiedList;
                this.notifyDataSetChanged();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_records, null);
        return ((HealthAllRecordsAdapter.ValueItemHolder.getHolder(view)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        WorkoutDay item  = results.get(position);
        HealthAllRecordsAdapter.ValueItemHolder itemHolder = (HealthAllRecordsAdapter.ValueItemHolder) holder;
        itemHolder.txvValue.setVisibility(View.VISIBLE);
        itemHolder.txvValue.setText(DateHelper.shared().formatLocalDateWithoutHMS(item.getCurrentDate()));
        // Exactly one of the three metrics is written to the title; steps and kilocalories are
        // boxed to Long for displayNumber and inserted into their unit format strings.
        if (fetchType == HealthAllRecordsFragment.STEP) {
            itemHolder.txvTitle.setText(String.format(context.getString(R.string.Unit_stepWithValue), StringHelper.displayNumber(Long.valueOf(item.getSteps()))));
        } else if (fetchType == HealthAllRecordsFragment.CAL) {
            itemHolder.txvTitle.setText(String.format(context.getString(R.string.Unit_kcalWithValue), StringHelper.displayNumber(Long.valueOf(item.getKilocalories()))));
        } else if (fetchType == HealthAllRecordsFragment.DIS) {
            itemHolder.txvTitle.setText(StringHelper.formatDistanceNoSpan(item.getDistance()));
        }
        // Click item
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onDateClick(item.getCurrentDate());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (results != null) return results.size();
        return 0;
    }

    /**
     * Holder for item_records, with the metric as the title and the date as the value.
     */
    private static class ValueItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvValue;

        public static HealthAllRecordsAdapter.ValueItemHolder getHolder(View view) {
            return new HealthAllRecordsAdapter.ValueItemHolder(view);
        }

        public ValueItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_title);
            txvValue = view.findViewById(R.id.txv_value);
        }
    }
}
