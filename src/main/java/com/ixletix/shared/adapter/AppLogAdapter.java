/*
 * Shows a list of LogData entries, one row per entry, with the entry's time in the upper text view
 * and its message in the lower one. Callers pass a whole new list to refresh, which redraws every
 * row; there is no per-item update.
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
import com.ixletix.shared.data.LogData;

import java.util.ArrayList;
import java.util.List;

public class AppLogAdapter extends RecyclerView.Adapter {

    Context context;
    List<LogData> appList = new ArrayList<>();

    public AppLogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up on
     * the next bind; a null list gives zero rows.
     */
    public void refresh(List<LogData> list) {
        appList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ((ItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false))));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        LogData data = appList.get(position);
        itemHolder.txvTitle.setText(data.getTime());
        itemHolder.txvContent.setText(data.getMessage());
    }

    @Override
    public int getItemCount() {
        if (appList != null) return appList.size();
        return 0;
    }

    /**
     * Holds the two text views found once in the item_log layout, so binding does not search the
     * view tree again.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvContent;

        public static ItemHolder getHolder(View view) {
            ItemHolder vh = new ItemHolder(view);
            return vh;
        }

        public ItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_time);
            txvContent = view.findViewById(R.id.txv_message);
        }
    }
}
