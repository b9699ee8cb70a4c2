/*
 * Shows a vertical list of date strings, each row holding the date as a title and a horizontal
 * nested list of that day's daily readings. Each newly inflated row gets its own
 * NewsDailyReadingAdapter once. When the row is reused for another date, getView parses the string
 * and calls refresh on that same nested adapter. Taps in a nested list open the news item as a
 * fragment in the hosting MainActivity.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.news.NewsContentFragment;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsMoreReadingsAdapter extends BaseAdapter {

    /**
     * Entries must parse as "yyyy-MM-dd" for readings to load, though any text still shows as the
     * title.
     */
    private List<String> readingList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public NewsMoreReadingsAdapter(Context context) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.readingList.size();
    }

    /**
     * Every add redraws the whole list, so adding many dates one at a time triggers one redraw per
     * date.
     */
    public void addItem(String item){
        readingList.add(item);
        notifyDataSetChanged();
    }

    public void clearItems(){readingList.clear();}

    @Override
    public Object getItem(int position) {
        return this.readingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Built once per inflated row and kept in the row's tag, so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        TextView txtTitle;
        RecyclerViewEmptySupport recycleReadings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_news_more_readings, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.reading_date);
            holder.recycleReadings = (RecyclerViewEmptySupport) convertView.findViewById(R.id.recycleview_readings);
            // The empty layout shows in place of the nested list when a day has no readings.
            holder.recycleReadings.setEmptyView(convertView.findViewById(R.id.empty_layout));
            holder.recycleReadings.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.recycleReadings.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            NewsDailyReadingAdapter readingAdapter = new NewsDailyReadingAdapter(context);
            readingAdapter.setListener(new NewsDailyReadingAdapter.Listener() {
                @Override
                public void newsClick(String id,int clickPosition) {
                    ((MainActivity) context).addFragment(NewsContentFragment.newInstance(id,
                            ChangeLanguageHelper.getStringById(R.string.News_dailyPrayersTitle),clickPosition));
                }
            });
            holder.recycleReadings.setAdapter(readingAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(readingList.get(position));


        Date date1;
        try {
            // A string that fails to parse skips the refresh, so a reused row keeps the readings
            // of the date it showed before.
            date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(readingList.get(position));

            NewsDailyReadingAdapter adapter = (NewsDailyReadingAdapter) holder.recycleReadings.getAdapter();
            // Starts an asynchronous reload of this row's nested adapter for the parsed day.
            adapter.refresh(date1);

        }catch (ParseException p){

        }

        return convertView;
    }
}
