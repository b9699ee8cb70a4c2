/*
 * Shows a list of StatisticListData rows in a RecyclerView. Rows whose isOnClick() is true are
 * drawn as a tappable title row, and all other rows as a title and value with an optional icon.
 * refresh() replaces the list and the click listener together, then redraws every row.
 * getItemViewType() picks the layout for each position, onCreateViewHolder() inflates it, and
 * onBindViewHolder() fills it and sends title taps to the listener's showAllData().
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.R;
import com.ixletix.shared.utilities.chart.StatisticListData;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter: refresh() copies the caller's items into it, so later changes to the
     * caller's list don't appear until the next refresh().
     */
    List<StatisticListData> results = new ArrayList<>();
    Context context;

    /**
     * These are the two values returned by getItemViewType(). onCreateViewHolder() tests viewType
     * against the literal 0, the value of TITLE_TYPE, so the two must stay equal.
     */
    private int TITLE_TYPE = 0;
    private int NORMAL_TYPE = 1;

    /**
     * Stays null until refresh() is called; taps on title rows do nothing while it is null.
     */
    private onResultListener listener;

    public StatisticsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        if (results.get(position).isOnClick()) {
            return TITLE_TYPE;
        } else {
            return NORMAL_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_simple_item,
                null);

        if (viewType == 0) {
            return titleItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_list_simple_item,
                    null));
        } else {
            return SimpleItemHolder.getHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StatisticListData result = results.get(position);
        if (getItemViewType(position) == TITLE_TYPE) {
            final titleItemHolder titleItemHolder = (StatisticsAdapter.titleItemHolder) holder;
            titleItemHolder.txvTitle.setText(result.getTitle());
            titleItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showAllData();
                    }
                }
            });
        } else {
            final StatisticsAdapter.SimpleItemHolder simpleItemHolder = (StatisticsAdapter.SimpleItemHolder) holder;
            // Holders are recycled, so the icon is hidden and the value shown again on every bind;
            // otherwise an icon from an earlier row would stay on a row that has none.
            simpleItemHolder.icon.setVisibility(View.GONE);
            simpleItemHolder.txvValue.setVisibility(View.VISIBLE);
            simpleItemHolder.txvTitle.setText(result.getTitle());
            simpleItemHolder.txvValue.setText(result.getValue());
            // A resource id of 0 or less means no icon; for example 0 leaves the icon GONE.
            if (result.getIconRescourse() > 0) {
                simpleItemHolder.icon.setVisibility(View.VISIBLE);
                simpleItemHolder.icon.setImageResource(result.getIconRescourse());
            }

        }
    }


    @Override
    public int getItemCount() {
        return this.results.size();
    }

    /**
     * Caches the title, value and icon views of item_list_simple_item so that binding doesn't look
     * them up again.
     */
    private static class SimpleItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle;

        public static SimpleItemHolder getHolder(View view) {
            return new SimpleItemHolder(view);
        }

        public SimpleItemHolder(View itemView) {
            super(itemView);
            txvTitle = itemView.findViewById(R.id.txv_title);
            txvValue = itemView.findViewById(R.id.txv_value);
            icon = itemView.findViewById(R.id.imgv_icon);
        }

        ImageView icon;
        TextView txvValue;

    }

    /**
     * Clears the list before adding, so the new list replaces the old one rather than appending to
     * it. The listener is replaced even when null, and notifyDataSetChanged() rebinds every row.
     */
    public void refresh(List<StatisticListData> list, onResultListener listener) {
        results.clear();
        results.addAll(list);
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Receives the tap on any title row; the row's position and data are not passed.
     */
    public interface onResultListener {
        void showAllData();
    }

    /**
     * Holds the views of item_title_list_simple_item for rows whose isOnClick() is true.
     */
    private static class titleItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle;
        ImageView rightArrow;

        public static titleItemHolder getHolder(View view) {
            return new titleItemHolder(view);
        }

        public titleItemHolder(View itemView) {
            super(itemView);
            txvTitle = itemView.findViewById(R.id.txv_title);
            rightArrow = itemView.findViewById(R.id.right_arrow);
        }
    }
}
