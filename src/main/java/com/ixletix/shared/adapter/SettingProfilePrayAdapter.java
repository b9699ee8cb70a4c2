/*
 * Lists a user's Mindfulnesses records as rows showing a title, a duration and a start date. A
 * record whose mode is "Footer" is drawn instead as a tappable title row that calls showAllData on
 * the listener. The footer arrives as an ordinary entry in the list, so its place in that list
 * decides where it appears. refresh copies the records, sets the listener and redraws in one step.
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
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingProfilePrayAdapter extends RecyclerView.Adapter{
    Context context;
    private onResultListener listener;
    List<Mindfulnesses> results = new ArrayList<>();
    private int FOOTER_TYPE = 0;
    private int NORMAL_TYPE = 1;

    public SettingProfilePrayAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        Mindfulnesses data = results.get(position);
        // Every entry must have a non-null mode, because this comparison calls equals on it.
        if(data.getMode().equals("Footer")){
            return FOOTER_TYPE;
        }
        return NORMAL_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faith_records, null);
        // 0 is the value of FOOTER_TYPE, so footer entries get the title layout.
        if(viewType == 0){
            return  titleItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_list_simple_item, null));
        }

        return ValueItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Mindfulnesses data = results.get(position);
        if(getItemViewType(position) == FOOTER_TYPE){
            titleItemHolder footerholder = (titleItemHolder) holder;

            // The footer's text comes from its translated lectionary.
            footerholder.txvTitle.setText(data.translateLectionary());

            footerholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.showAllData();
                }
            });
        }else{
            ValueItemHolder itemHolder = (ValueItemHolder) holder;
            // Title priority: lectionary and scripture as "lectionary-scripture", then lectionary
            // alone, then the reading moment's title from FaithManager, then an empty string. The
            // empty string also clears text left on a recycled row.
            if(data.getLectionary() != null && !data.getLectionary().isEmpty()) {
                if(data.getScripture() != null && !data.getScripture().isEmpty()) {
                    itemHolder.txvTitle.setText(data.translateLectionary() + "-" + data.translateScripture());
                }else {
                    itemHolder.txvTitle.setText(data.translateLectionary());
                }
            }else if(data.getReading_moment() != null && !data.getReading_moment().isEmpty()) {
                itemHolder.txvTitle.setText(FaithManager.shared().getMomentTitle(data.getReading_moment()));
            }else {
                itemHolder.txvTitle.setText("");
            }
            // The cast applies to the millisecond difference before the division by 1000, so a
            // difference of 90500 gives 90 seconds. Both times must be non-null.
            int sec = (int) (data.getEnd_time().getTime()- data.getStart_time().getTime()) / 1000;
            itemHolder.txvSubTitle.setText(StringHelper.formatSeconds(sec));
            // The start time is shown as a date formatted by DateHelper.
            itemHolder.txvValue.setText(DateHelper.shared().getFormattedPrefixDate(data.getStart_time()));

        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void refresh(List<Mindfulnesses> resultList, onResultListener listener) {

        results.clear();
        // The records are copied into the existing list; an empty list clears every row, footer
        // included.
        results.addAll(resultList);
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

    private static class ValueItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvValue,txvSubTitle;

        public static ValueItemHolder getHolder(View view) {
            return new ValueItemHolder(view);
        }

        public ValueItemHolder(View itemView) {
            super(itemView);

            txvTitle = itemView.findViewById(R.id.txv_title);
            txvValue = itemView.findViewById(R.id.txv_value);
            txvSubTitle = itemView.findViewById(R.id.txv_subtitle);
        }
    }

}
