/*
 * Renders grouped daily readings: each outer row is one map entry, showing a title built from the
 * entry's key and a horizontal list of that entry's readings. Every bind builds a fresh
 * MainDailyReadingAdapter for the row, and item clicks from it are forwarded to whichever listener
 * is set on this adapter. Row order follows the insertion order of the LinkedHashMap handed to
 * setList.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.R;
import com.ixletix.shared.realm.DailyReadings;
import com.ixletix.shared.utilities.DateHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyAllReadingsAdapter extends RecyclerView.Adapter {

    private LinkedHashMap<String, List<DailyReadings>> prayMap;

    Context context;
    String setectDate;
    MainDailyReadingAdapter.Listener listener;

    public void setListener(MainDailyReadingAdapter.Listener listener) {
        this.listener = listener;
    }

    public DailyAllReadingsAdapter(Context context) {
        prayMap = new LinkedHashMap<>();
        this.context = context;
    }

    /**
     * Replaces the whole map with the caller's own instance and redraws every row; a null map
     * gives zero rows.
     */
    public void setList(LinkedHashMap<String, List<DailyReadings>> list) {
        prayMap = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ((ItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_all_reading, null))));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // A new inner adapter per bind means a recycled row never keeps the readings or click
        // handler of the section it showed before.
        MainDailyReadingAdapter adapter = new MainDailyReadingAdapter(context);
        Map.Entry entry = getEntry(position);
        String title = DateHelper.shared().getLocalMdFromShortKey(entry.getKey().toString());
        // The entry comes back untyped from getEntry, so its value is cast back to the reading
        // list here.
        List<DailyReadings> section = (List<DailyReadings>) entry.getValue();
        itemHolder.txvTitle.setText(title);
        itemHolder.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        itemHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        itemHolder.recyclerView.setAdapter(adapter);
        adapter.setList(section);
        // The outer listener field is read at click time, not bind time, so a listener set after
        // the rows are bound still receives clicks; with none set, clicks are dropped.
        adapter.setListener(new MainDailyReadingAdapter.Listener() {
            @Override
            public void onItemClick(DailyReadings dailyReadings) {
                if (listener != null) {
                    listener.onItemClick(dailyReadings);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (prayMap != null) return prayMap.size();
        return 0;
    }

    /**
     * Walks the map in insertion order up to the index-th entry, so each lookup costs time linear
     * in the position; for example index 2 returns the third key added. Returns null when the
     * index is past the end.
     */
    private Map.Entry getEntry(int index) {
        int count = 0;

        for (Map.Entry<String, List<DailyReadings>> entry : prayMap.entrySet()) {
            if (count == index) {
                return entry;
            }
            count++;
        }

        return null;
    }

    public interface Listener {
        void onItemClick(DailyReadings dailyReadings);
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView txvTitle;

        public static ItemHolder getHolder(View view) {
            DailyAllReadingsAdapter.ItemHolder vh = new ItemHolder(view);
            return vh;
        }

        public ItemHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recyclerView);
            txvTitle = view.findViewById(R.id.txv_title);
        }
    }
}
