/*
 * Shows "daily_prayer" news items as rows with a title, a pluralized praying count and a cover
 * image, and reports a tap with the news id and the row's position. Data arrives only through the
 * refresh methods, either for one day in the app language (today by default) or for a date range.
 * Each refresh replaces the list asynchronously and redraws it. Until a refresh succeeds, the list
 * is empty.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.news.NewsManager;
import com.ixletix.shared.realm.Assets;
import com.ixletix.shared.realm.News;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.PicassoCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDailyReadingAdapter extends RecyclerView.Adapter {

    List<News> list = new ArrayList<>();
    Context context;
    /**
     * Null until setListener is called, and taps before then do nothing.
     */
    Listener listener;

    public interface Listener {
        void newsClick(String id,int positon);
    }

    public NewsDailyReadingAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Same as refresh(new Date()), loading the current day.
     */
    public void refresh() {
        refresh(new Date());
    }

    public void refresh(Date date) {
        String appLang = DIApplication.getInstance().getAppLocaleLanguage();
        // Portuguese is queried as "pt-pt", and other language codes are used unchanged.
        if(appLang.equals("pt")){
            appLang = "pt-pt";
        }
        // The day is matched as the string DateHelper builds from the date, compared against
        // source_date.
        String key = DateHelper.getStringyyyyMMdd(date);
        RealmManager.getInstance().fetchItems(News.class, "source_type", "daily_prayer", "lang", appLang, "source_date", key, new RealmManager.OnFetchCallback() {
            @Override
            public void onSuccess(List news_list) {
                list = news_list;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Unlike the single-day refresh, this query has no language filter.
     */
    public void refresh(Date start_date, Date end_date) {
        RealmManager.getInstance().fetchItems(News.class, "source_type", "daily_prayer", "source_date", start_date, end_date, new RealmManager.OnFetchCallback() {
            @Override
            public void onSuccess(List news_list) {
                // On failure the callback is not used, so the earlier list stays in place.
                list = news_list;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray, null);
        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        final News news = list.get(position);

        itemHolder.txvName.setText(news.getTitle());
        // Reset to visible because a recycled row may have hidden the image for an item without
        // assets.
        itemHolder.imgvIcon.setVisibility(View.VISIBLE);

        String txv_pray = context.getResources().getQuantityString(R.plurals.Unit_pray, news.getPraying_count(), news.getPraying_count());
        itemHolder.txvValue.setText(txv_pray);

        // Every image asset is loaded into the same view, so the last one requested is what
        // remains.
        if(news.getSourceAssets() != null && news.getSourceAssets().size() > 0){
            boolean hasImage = false;
            for(Assets asset : news.getSourceAssets()){
                if(asset.getType().equals("image"))  {
                    hasImage = true;
                    String image = asset.getUrl();
                    PicassoCache.getInstance(context).load(image).stableKey(NewsManager.shared().getNewsUrlKey(image)).fit().centerCrop().into(itemHolder.imgvIcon);
                }
            }
            if(!hasImage){
                itemHolder.imgvIcon.setVisibility(View.GONE);
            }
        }else{
            itemHolder.imgvIcon.setVisibility(View.GONE);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getLayoutPosition is read at tap time, so it gives where the row sits now
                    // rather than where it was bound.
                    listener.newsClick(news.getId(), itemHolder.getLayoutPosition());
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
