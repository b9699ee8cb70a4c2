/*
 * Lists prayer records as a flat sequence in which records whose mode is "Title" act as date
 * headers and all others are record rows. getItemViewType picks the layout from that mode,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills a header with the
 * start date or a record with its title, length and start time. The adapter does not sort or
 * group, so headers appear exactly where the caller placed them in the list.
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
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaithAllRecordsAdapter extends RecyclerView.Adapter {

    Context context;
    private int DATE_TYPE = 0;
    private int NORMAL_TYPE = 1;
    private RecordCallback listener;
    private List<Mindfulnesses> list = new ArrayList<>();

    public interface RecordCallback {
        void onDateClick(Date calling_moment);
    }

    public FaithAllRecordsAdapter(Context context) {
        this.context = context;
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list itself and redraws all rows; a null list gives zero rows.
     */
    public void setList(List<Mindfulnesses> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "Title" makes a header; any other mode, including differently
        // cased text, becomes a record row.
        Mindfulnesses mindfulnesses = list.get(position);
        if (mindfulnesses.getMode().equals("Title"))
            return DATE_TYPE;
        else
            return NORMAL_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faith_records, null);
        if (viewType == DATE_TYPE) {
            return ((FaithAllRecordsAdapter.DateItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faith_date, null))));
        } else {
            return ((FaithAllRecordsAdapter.ValueItemHolder.getHolder(view)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The same position's mode decides both the view type and which holder cast is taken here,
        // so the two always agree.
        Mindfulnesses mindfulnesses = list.get(position);
        if (getItemViewType(position) == DATE_TYPE) {
            DateItemHolder dateHolder = (DateItemHolder) holder;
            dateHolder.txvTitle.setText(DateHelper.shared().formatLocalDateWithoutHMS(mindfulnesses.getStart_time()));

        } else {


            ValueItemHolder valueHolder = (ValueItemHolder) holder;

            // Title
            String title = "";
            // A non-empty lectionary comes first, translated, and gets the translated scripture
            // appended after a dash. For example, "Standard" with scripture "Glorious Mysteries"
            // gives the localized standard name, "-" and the localized glorious label. Without a lectionary, the reading moment's title
            // is used; with neither, the title stays empty.
            if (mindfulnesses.getLectionary() != null && !mindfulnesses.getLectionary().isEmpty()) {
                title = mindfulnesses.translateLectionary();
                if (mindfulnesses.getScripture() != null && !mindfulnesses.getScripture().isEmpty()) {
                    title = title + "-" + translateScripture(mindfulnesses.getScripture());
                }
            } else {
                if (mindfulnesses.getReading_moment() != null && !mindfulnesses.getReading_moment().isEmpty()) {
                    title = FaithManager.shared().getMomentTitle(mindfulnesses.getReading_moment());
                }
            }
            valueHolder.txvTitle.setText(title);

            // Subtitle
            int duration = (int) (mindfulnesses.getEnd_time().getTime() - mindfulnesses.getStart_time().getTime()) / 1000;
            String text = StringHelper.formatSeconds(duration);
            valueHolder.txvSubTitle.setText(text);

            // Time
            valueHolder.txvValue.setText(DateHelper.shared().formatLocalDateString(mindfulnesses.getStart_time(), "hma"));
        }
    }

    /**
     * Maps a scripture name to its localized label; any value other than the luminous, sorrowful
     * or glorious names, including unknown text, falls back to the joyful label.
     */
    private String translateScripture(String lectionary) {
        if (lectionary.equals("Luminous Mysteries")) {
            return ChangeLanguageHelper.getStringById(R.string.Pray_luminousMysteries);
        } else if (lectionary.equals("Sorrowful Mysteries")) {
            return ChangeLanguageHelper.getStringById(R.string.Pray_sorrowfulMysteries);
        } else if (lectionary.equals("Glorious Mysteries")) {
            return ChangeLanguageHelper.getStringById(R.string.Pray_gloriousMysteries);
        } else{
            return ChangeLanguageHelper.getStringById(R.string.Pray_joyfulMysteries);
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) return list.size();
        return 0;
    }

    /**
     * Header holder for item_faith_date, holding only the date text.
     */
    private static class DateItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle;

        public static DateItemHolder getHolder(View view) {
            return new DateItemHolder(view);
        }

        public DateItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_title);
        }
    }

    /**
     * Record holder for item_faith_records: the title, the subtitle for the duration and the value
     * for the start time.
     */
    private static class ValueItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvValue, txvSubTitle;

        public static ValueItemHolder getHolder(View view) {
            return new ValueItemHolder(view);
        }

        public ValueItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_title);
            txvValue = view.findViewById(R.id.txv_value);
            txvSubTitle = view.findViewById(R.id.txv_subtitle);
        }
    }
}
