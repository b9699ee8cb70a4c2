/*
 * Shows keyword search results from Realm as news rows with a title, a pluralized praying count
 * and the first image as cover, and reports taps by news id. refresh(keyword) is the only way data
 * arrives. It sorts by published_at, newest first, replaces the list and redraws all rows.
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
import com.ixletix.shared.news.NewsManager;
import com.ixletix.shared.realm.News;
import com.ixletix.shared.realm.RealmManager;
import com.squareup.picasso.Picasso;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchAdapter extends RecyclerView.Adapter {

    public static final int TYPE_LARGE = 0;
    public static final int TYPE_TWINS = 1;
    public static final int TYPE_LIST = 2;

    private List<News> list = new ArrayList<>();
    private Listener listener;
    Context context;

    public interface Listener {
        void newsClick(String id);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every position is a plain list row, whatever its index.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST;
    }

    public NewsSearchAdapter(Context context) {
        this.context = context;
    }

    public void refresh(final String keyword) {
        // The keyword is passed as given, and results arrive asynchronously. An empty result
        // empties the rows.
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
        // Uses item_news_list, a different row layout from the other news adapters, with its own
        // view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_list, null);
        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        final News content = list.get(position);

        itemHolder.txvTitle.setText(content.getTitle());
        // Reset to visible on each bind because this view is reused across results.
        itemHolder.cover.setVisibility(View.VISIBLE);

        String txv_pray = context.getResources().getQuantityString(R.plurals.Unit_pray, content.getPraying_count(), content.getPraying_count());
        itemHolder.txvCount.setText(txv_pray);
        // Only the first entry of getImages is used, for its URL.
        if (content.getImages() != null && content.getImages().size() > 0) {
            String imgUrl = content.getImages().get(0).getImage_url();
            Picasso.with(context).load(imgUrl).stableKey(NewsManager.shared().getNewsUrlKey(imgUrl)).fit().centerCrop().into(itemHolder.cover);
        } else {
            Picasso.with(context).cancelRequest(itemHolder.cover);
            itemHolder.cover.setImageDrawable(null);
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
            txvCount = itemView.findViewById(R.id.txv_count_pray);
            cover = itemView.findViewById(R.id.cover);
        }
    }
}
