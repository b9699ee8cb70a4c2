/*
 * Shows daily readings as rows, each with the moment's name, a pluralized praying count and a
 * thumbnail, and reports row taps. The caller supplies the data through setList and the tap target
 * through setListener. Binding reads both of them, so the list must be non-null before the view
 * asks for its size.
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
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.DailyReadings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MainDailyReadingAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the item count is zero before setList is called. After that it is the
     * caller's own list object, and later changes by the caller only appear after another notify.
     */
    List<DailyReadings> list = new ArrayList<>();
    Context context;
    Listener listener;

    public interface Listener {
        void onItemClick(DailyReadings dailyReadings);
    }

    public MainDailyReadingAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    public void setList(List<DailyReadings> readingsList) {
        this.list = readingsList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray, null);
        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder item_view = (ItemHolder) holder;
        final DailyReadings item = this.list.get(position);
        item_view.itemView.setTag(item);
        item_view.txvName.setText(FaithManager.shared().getMomentName(item.getReading_moment()));
        // The count both picks the plural form and fills in the number. A count of 1 uses the
        // singular entry, and 5 uses the plural one.
        String txv_pray = context.getResources().getQuantityString(R.plurals.Unit_pray, item.getPraying_count(), item.getPraying_count());
        item_view.txvValue.setText(txv_pray);
        // A null moment skips the thumbnail load entirely.
        if (item.getReading_moment() != null) {
            Picasso.with(context).load(FaithManager.shared().getMomentThumbnailDrawable(item.getReading_moment())).into(item_view.imgvIcon);
        } else {
            Picasso.with(context).cancelRequest(item_view.imgvIcon);
            item_view.imgvIcon.setImageDrawable(null);
        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives taps.
        item_view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public static ItemHolder getHolder(View itemView) {
            return new ItemHolder(itemView);
        }

        ImageView imgvIcon;
        TextView txvName;
        TextView txvValue;

        public ItemHolder(View itemView) {
            super(itemView);
            imgvIcon = itemView.findViewById(R.id.imgv_icon);
            txvName = itemView.findViewById(R.id.txv_title);
            txvValue = itemView.findViewById(R.id.txv_value);
        }
    }

}
