/*
 * Loads news items from Realm and shows them as rows with a title, a pluralized praying count and
 * a cover image, reporting taps by news id. refresh() loads the "pray_with_pope" items in the app
 * language, newest source_date first, and turns the positional view types on. refresh(keyword)
 * loads a keyword search sorted by published_at and turns them off. Both fetches replace the list
 * inside a callback and redraw everything.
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
import com.ixletix.shared.utilities.PicassoCache;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * Position 0 is TYPE_LARGE, positions 1 and 2 are TYPE_TWINS, and the rest are TYPE_LIST.
     */
    public static final int TYPE_LARGE = 0;
    public static final int TYPE_TWINS = 1;
    public static final int TYPE_LIST = 2;

    private List<News> list = new ArrayList<>();
    private Listener listener;
    Context context;

    /**
     * When true, every position reports TYPE_LIST. Both refresh methods set this flag, so the next
     * refresh overrides any value given to setIgnoreType.
     */
    private boolean ignoreType = false;

    public interface Listener {
        void newsClick(String newsId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIgnoreType(boolean ignoreType) {
        this.ignoreType = ignoreType;
    }

    /**
     * Example: with ignoreType false, position 2 gives TYPE_TWINS and position 3 gives TYPE_LIST.
     * With it true, position 0 also gives TYPE_LIST.
     */
    @Override
    public int getItemViewType(int position) {
        if (!ignoreType) {
            if (position == 0) {
                return TYPE_LARGE;
            } else if (position == 1 || position == 2) {
                return TYPE_TWINS;
            }
        }
        return TYPE_LIST;
    }

    public NewsAdapter(Context context) {
        this.context = context;
        // The first load starts in the constructor, so rows may appear only after the adapter is
        // attached.
        refresh();
    }

    public void refresh() {
        String appLang = DIApplication.getInstance().getAppLocaleLanguage();
        // Portuguese is queried as "pt-pt", so a plain "pt" is widened before the fetch. Other
        // codes pass through unchanged, so "en" stays "en".
        if (appLang.equals("pt")) {
            appLang = "pt-pt";
        }
        this.ignoreType = false;
        RealmManager.getInstance().fetchItems(News.class, "source_type", "pray_with_pope", "lang", appLang, "source_date", Sort.DESCENDING, new RealmManager.OnFetchCallback() {
            @Override
            public void onSuccess(List news_list) {
                // The raw List from the callback becomes the adapter's list as it is. On failure,
                // the previous list stays in place.
                list = news_list;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void refresh(final String keyword) {
        this.ignoreType = true;
        RealmManager.getInstance().fetchNewsKeywordItems(keyword, "published_at", Sort.DESCENDING, new RealmManager.OnFetchCallback() {
            @Override
            public void onSuccess(List news_list) {
                list = news_list;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                list = new ArrayList<>();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout serves every view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray, null);
        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        final News content = list.get(position);

        itemHolder.txvTitle.setText(content.getTitle());
        // Made visible again because a recycled row may have hidden it for an item without assets.
        itemHolder.cover.setVisibility(View.VISIBLE);
        PicassoCache.getInstance(context).cancelRequest(itemHolder.cover);
        itemHolder.cover.setImageDrawable(null);

        String txv_pray = context.getResources().getQuantityString(R.plurals.Unit_pray, content.getPraying_count(), content.getPraying_count());
        itemHolder.txvCount.setText(txv_pray);

        // Each image asset is loaded into the same cover view, so with several images the last
        // request is the one that remains. The stable key lets the cache identify an image by the
        // key NewsManager derives from its URL.
        if(content.getSourceAssets() != null && content.getSourceAssets().size() > 0){
            for(Assets asset : content.getSourceAssets()){
                if(asset.getType().equals("image")) {
                    String imgUrl = asset.getUrl();
                    PicassoCache.getInstance(context).load(imgUrl).stableKey(NewsManager.shared().getNewsUrlKey(imgUrl)).fit().centerCrop().into(itemHolder.cover);
                }else if(asset.getType().equals("video")){
                }
            }
        }else{
            itemHolder.cover.setVisibility(View.GONE);
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.newsClick(content.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts zero when the list has been set to null.
        return list != null ? list.size() : 0;
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        public static ItemHolder getHolder(View itemView) {
            return new ItemHolder(itemView);
        }

        TextView txvTitle;
        TextView txvCount;
        ImageView cover;

        public ItemHolder(View itemView) {
            super(itemView);
            txvTitle = itemView.findViewById(R.id.txv_title);
            txvCount = itemView.findViewById(R.id.txv_value);
            cover = itemView.findViewById(R.id.imgv_icon);
        }
    }
}
