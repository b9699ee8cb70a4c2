/*
 * Lists statistics entries in two kinds of row. An entry whose isOnClick flag is set becomes a
 * tappable title row that calls showAllData on the listener; every other entry becomes a simple
 * row showing its title. refresh copies the given entries into the adapter's own list, installs
 * the listener in the same call and redraws.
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

public class PrayRecordsAdapter extends RecyclerView.Adapter{
    Context context;
    private onResultListener listener;
    List<StatisticListData> results = new ArrayList<>();
    /**
     * View type ids returned by getItemViewType and compared when rows are created and bound.
     */
    private int TITLE_TYPE = 0;
    private int NORMAL_TYPE = 1;

    public PrayRecordsAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        StatisticListData data = results.get(position);
        // The entry's isOnClick flag decides the row kind; its position does not.
        if(data.isOnClick()){
            return TITLE_TYPE;
        }
        return NORMAL_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_value_list_simple_item, null);
        if(viewType == TITLE_TYPE){
            // Title rows use their own layout, and the value layout inflated above is not used for
            // them.
            return  titleItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_list_simple_item, null));
        }

        return SimpleItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StatisticListData data = results.get(position);
        // Title rows only get a tap handler; their text keeps what the layout defines.
        if(getItemViewType(position) == TITLE_TYPE){
            ((titleItemHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.showAllData();
                }
            });
        }else{
            SimpleItemHolder simpleItemHolder = (SimpleItemHolder) holder;
            // Normal rows set only the title; the second title and value views keep their layout
            // defaults.
            simpleItemHolder.txvTitle.setText(data.getTitle());
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void refresh(List<StatisticListData> resultList, onResultListener listener) {

        // The entries are copied into the existing list, so later changes to resultList do not
        // reach the rows until the next refresh; an empty resultList clears all rows.
        results.clear();
        results.addAll(resultList);
        // A null listener is accepted, and title taps then do nothing.
        this.listener = listener;
        notifyDataSetChanged();
    }

    public interface onResultListener {

        void showAllData();

    }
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

    private static class SimpleItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvSecTitle, txvDetail;

        public static SimpleItemHolder getHolder(View view) {
            return new SimpleItemHolder(view);
        }

        public SimpleItemHolder(View itemView) {
            super(itemView);

            txvTitle = itemView.findViewById(R.id.txv_title);
            txvSecTitle = itemView.findViewById(R.id.txv_second_title);
            txvDetail = itemView.findViewById(R.id.txv_value);
        }
    }

}
