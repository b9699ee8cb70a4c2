/*
 * Lists the prayers of one rosary kind as numbered rows, each with an optional repeat count, a
 * music icon and a done check. The key, compared with localized rosary names, chooses which
 * FaithManager list refresh loads; until refresh runs, rows come from the list passed to the
 * constructor. Each bind reads FaithManager.shared().getReadCountArray() at the same position to
 * decide whether the row is drawn as completed, so that array must line up index by index with the
 * list. Row taps pass their position to the paryListener.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.data.DailyRosaryData;
import com.ixletix.shared.manager.FaithManager;

import java.util.ArrayList;
import java.util.List;

public class PrayersAdapter extends RecyclerView.Adapter{
    private static final int VIEW_TYPE_ADD = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    Context context;
    paryListener listener;
    List<DailyRosaryData> list = new ArrayList<>();
    int currentPosition = 0;
    /**
     * Compared with localized string resources, so it must equal one of the three rosary names for
     * refresh to switch lists.
     */
    String key = "";

    public PrayersAdapter(Context context, String key,List<DailyRosaryData> list){
        this.context = context;
        this.list = list;
        this.key = key;
    }
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();

    }

    public void setListener(paryListener listener) {
        this.listener = listener;
    }

    /**
     * When the key matches none of the names, the list stays as it was, but the rows are still
     * redrawn.
     */
    public void refresh() {
        if(key.equals(context.getString(R.string.Rosary_standard))){
            list = FaithManager.getStandardRosaryList();
        }else if(key.equals(context.getString(R.string.Rosary_contemplative))){
            list = FaithManager.getContemplativeRosaryList();
        }else if(key.equals(context.getString(R.string.Rosary_thematic))){
            list = FaithManager.getThematicRosaryList();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_prayer, null);
        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        final ItemHolder itemHolder = (ItemHolder) holder;

        final DailyRosaryData data = list.get(position);
        // The row view carries its data as its tag, for code that receives only the view.
        itemHolder.itemView.setTag(data);
        itemHolder.txvName.setText(data.getTitle());

        // Reset first because a recycled row may have been the last row and had its divider
        // hidden.
        itemHolder.lineView.setVisibility(View.VISIBLE);
        Log.d("onBindViewHolder","onBindViewHolder getValue: "+data.getValue());
        // The count shows only above 1: a value of 10 shows the plural text with 10, while 1 or 0
        // hides the view.
        if(data.getValue() > 1 ){
            itemHolder.txvValue.setVisibility(View.VISIBLE);
            String readTimes = context.getResources().getQuantityString(R.plurals.Faith_readTimes, data.getValue(), data.getValue());
            itemHolder.txvValue.setText(readTimes);
        }else{
            itemHolder.txvValue.setVisibility(View.GONE);
        }

        // The number font is loaded from the app assets on every bind.
        Typeface tf =  Typeface.createFromAsset(DIApplication.getInstance().getApplicationContext().getAssets(), "font/Times_New_Roman_Bold_Italic.ttf");
        itemHolder.txvNumber.setTypeface(tf);
        // Numbering starts at 1, so position 0 shows "1".
        itemHolder.txvNumber.setText(String.valueOf(position+1));

        if(position == list.size()-1){
            // The last row hides its divider; INVISIBLE keeps the divider's space, so the row
            // height stays the same.
            itemHolder.lineView.setVisibility(View.INVISIBLE);
        }

        Drawable drawable = DIApplication.getAppContext().getResources().getDrawable(R.drawable.icon_music);
        // setCompoundDrawables draws nothing without bounds, so the drawable gets its minimum size
        // here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // Cleared first so that a recycled row from a music item does not keep the icon.
        itemHolder.txvName.setCompoundDrawables(null, null, null, null);
        if(data.isMusic()){
            itemHolder.txvName.setCompoundDrawables(drawable, null, null, null);
        }

        itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position was captured at bind time and is passed on unchanged.
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        // Reset to the unchecked state before the read count below may mark the row as done.
        itemHolder.iconChecked.setVisibility(View.GONE);
        itemHolder.iconView.setSelected(false);
        itemHolder.txvNumber.setVisibility(View.VISIBLE);

        // A normal prayer counts as done when its read count reaches the required value (a value
        // of 10 needs 10 reads); a music item needs only 1. A missing or shorter array leaves the
        // row unchecked.
        if(FaithManager.shared().getReadCountArray() != null && FaithManager.shared().getReadCountArray().size() > position){
            int value = FaithManager.shared().getReadCountArray().get(position);
            if(value >= data.getValue() && !data.isMusic()){
                itemHolder.iconView.setSelected(true);
                itemHolder.iconChecked.setVisibility(View.VISIBLE);
                itemHolder.txvNumber.setVisibility(View.GONE);
            }else if(data.isMusic() && value >= 1){
                itemHolder.iconView.setSelected(true);
                itemHolder.iconChecked.setVisibility(View.VISIBLE);
                itemHolder.txvNumber.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 gets its own type, but onCreateViewHolder inflates the same layout for every
        // type.
        if(position == 0) {
            return VIEW_TYPE_ADD;

        } else {
            return VIEW_TYPE_ITEM;

        }
    }

    /**
     * Finds the row's views once for each inflated view.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        TextView txvName, txvValue, txvNumber;
        View lineView, itemLayout;
        View iconChecked;
        View iconView;
        ImageView imgMusic;

        public static ItemHolder getHolder(View view) {
            return new ItemHolder(view);
        }

        public ItemHolder(View itemView) {
            super(itemView);

            txvName = itemView.findViewById(R.id.txv_title);
            txvValue = itemView.findViewById(R.id.txv_value);
            txvNumber = itemView.findViewById(R.id.txv_number);
            lineView = itemView.findViewById(R.id.line_view);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconView = itemView.findViewById(R.id.circle_icon);
            iconChecked = itemView.findViewById(R.id.circle_icon_checked);
        }
    }

    public interface paryListener {
        void onItemClick(int position);
    }

}
