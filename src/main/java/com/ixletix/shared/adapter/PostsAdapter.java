/*
 * Shows prayer-wall posts as item_posts cards in a RecyclerView. refresh and refreshUserId replace
 * the whole list and then redraw every row: refresh picks a PostsManager query from the filter
 * value and passes the keyword on, and refreshUserId loads one author's posts. onBindViewHolder
 * fills a recycled ItemHolder for each post and sends the card's taps to the paryWallListener.
 * setFilter must be called before refresh for a new filter to show, and taps reach nothing until
 * setListener has been called.
 */
package com.ixletix.shared.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.post.PostsManager;
import com.ixletix.shared.realm.Posts;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.PicassoCache;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter{

    private static final int CONTENT_MAX_LINES = 4;

    Context context;
    paryWallListener listener;
    /**
     * Always replaced, never changed in place, by refresh and refreshUserId; it starts empty, so
     * no rows show before the first load.
     */
    List<Posts> list = new ArrayList<>();

    int currentPosition = 0;
    /**
     * Read only by refresh: 2 and 3 choose the narrower queries, and any other value, including
     * the default 1, loads all posts.
     */
    private int filter = 1;
    private int selectMorePos = -1;

    public void setCurrentPosition(int _currentPosition) {
        this.currentPosition = _currentPosition;
        this.notifyDataSetChanged();

    }

    public void setFilter(int filter) {
        // Only stores the value; the rows change on the next refresh call.
        this.filter = filter;

    }

    public PostsAdapter(Context context){

        this.context = context;
    }

    public void setListener(paryWallListener listener) {
        this.listener = listener;
    }

    public void refresh(String keyword) {

        // 2: my posts, 3: posts I prayed for, otherwise all posts
        if(filter == 2) {
            list = PostsManager.shared().getMyPrayerPosts(keyword);
        } else if (filter == 3) {
            list = PostsManager.shared().getMePrayedPosts(keyword);
        } else {
            list = PostsManager.shared().getAllPrayerPosts(keyword);
        }

        Logger.d("PostsAdapter filter: " + filter + ", keyword: " + keyword + ", list:" + list.size());

        notifyDataSetChanged();
    }

    public void refreshUserId(String userId) {
        // Ignores both filter and keyword and shows only the posts of the given author.
        list = PostsManager.shared().getAuthorPrayerPosts(userId);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_posts, null);

        return ItemHolder.getHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        final Posts item = list.get(position);

        // Holders are recycled, so state that a post may change is reset first. Without this
        // reset, a button disabled, labelled and lit for a prayed post would stay so for the next
        // post bound to the same holder.
        itemHolder.startPrayBtn.setEnabled(true);
        itemHolder.startPrayBtn.setText(itemHolder.prayText);
        itemHolder.startPrayBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        itemHolder.txvTitle.setVisibility(View.VISIBLE);
        // A null or empty title hides the title row instead of leaving a blank line.
        if(item.getTitle() == null || item.getTitle().isEmpty())
            itemHolder.txvTitle.setVisibility(View.GONE);
        else
            itemHolder.txvTitle.setText(item.getTitle());

        itemHolder.txvContent.setMaxLines(CONTENT_MAX_LINES);
        itemHolder.txvContent.setText(item.getContent());
        // The updated_at string is parsed by DateHelper and then formatted again as a date without
        // hours, minutes or seconds.
        String dateStr = DateHelper.shared().formatLocalDateWithoutHMS(DateHelper.shared().getDateFromString(item.getUpdated_at()));
        // The praying count both selects the plural form and fills in its number; for example, 1
        // takes the singular quantity and 5 the plural one.
        String prayStr = context.getResources().getQuantityString(R.plurals.Unit_pray, item.getPraying_count(), item.getPraying_count());
        itemHolder.txvDate.setText(dateStr + " | " + prayStr);

        itemHolder.txvProfileName.setText("");
        PicassoCache.getInstance(context).cancelRequest(itemHolder.imgProfile);
        itemHolder.imgProfile.setImageResource(R.drawable.placeholder_profile_picture);
        if(item.getAuthor() != null) {
            itemHolder.txvProfileName.setText(item.getAuthor().getName());
            if(item.getAuthor().getAvatar_url() != null ) {
                // Picasso caches the avatar under the URL's path alone, so URLs that differ only
                // in their query string share one cache entry.
                PicassoCache.getInstance(context).load(item.getAuthor().getAvatar_url())
                        .stableKey( Uri.parse(item.getAuthor().getAvatar_url()).getPath())
                        .placeholder(R.drawable.placeholder_profile_picture)
                        .into(itemHolder.imgProfile);
            }
        }

        // Posts the user already prayed for get a disabled button, the prayed label and the
        // coloured candle.
        if (PostsManager.shared().isMePostsPrayed(item.getId())) {
            itemHolder.startPrayBtn.setEnabled(false);
            itemHolder.startPrayBtn.setText(context.getString(R.string.Common_prayed));
            itemHolder.startPrayBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_candle_colored, 0, 0, 0);
        }

        // The More link shows only when the laid-out text differs, ignoring case, from the full
        // content, which means the view cut it short. A view that has not been laid out yet has a
        // null layout, so the link stays hidden on its first bind.
        itemHolder.txvMore.setVisibility(View.GONE);
        if(itemHolder.txvContent.getLayout() != null ) {
            if(itemHolder.txvContent.getLayout().getText().toString().equalsIgnoreCase(item.getContent()) == false) {
                itemHolder.txvMore.setVisibility(View.VISIBLE);
                itemHolder.txvContent.setClickable(true);
            } else {
                itemHolder.txvContent.setClickable(false);
                itemHolder.txvMore.setVisibility(View.GONE);
           }
        }

        itemHolder.txvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lifts the line limit on this holder only and hides the link; tapping the content
                // itself does the same.
                itemHolder.txvContent.setMaxLines(Integer.MAX_VALUE);
                itemHolder.txvMore.setVisibility(View.GONE);
            }
        });

        itemHolder.txvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.txvContent.setMaxLines(Integer.MAX_VALUE);
                itemHolder.txvMore.setVisibility(View.GONE);
            }
        });

        itemHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean editable = false;

                // A post is editable only when its author id equals the stored user id; a post
                // with no author or no author id is never editable.
                if(item.getAuthor() != null && item.getAuthor().getId() != null &&
                        DIPreference.getInstance().getUserId().equals(item.getAuthor().getId()))
                    editable = true;

                if(listener != null)
                    listener.onActionMore(view, item.getId(), editable);

            }
        });

        itemHolder.startPrayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onStartPrayClick(item.getId());
            }
        });

        itemHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onShareClick(item.getTitle(), item.getContent());
            }
        });

        itemHolder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Author taps are dropped when the post has no author.
                if(listener != null && item.getAuthor() != null)
                    listener.onAuthorClick(item.getAuthor().getId(), item.getAuthor().getName());
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports 0 rows when list is null.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the card's child views once per inflated view, so later binds reuse them.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        TextView txvTitle, txvContent, txvMore, txvDate, txvProfileName;
        ImageButton moreBtn;
        Button shareBtn, startPrayBtn;
        CharSequence prayText;
        ImageView imgProfile;
        View authorView;

        public static ItemHolder getHolder(View view) {
            return new ItemHolder(view);
        }

        public ItemHolder(View itemView) {
            super(itemView);

            txvTitle = itemView.findViewById(R.id.txv_title);
            txvContent = itemView.findViewById(R.id.txv_descript);
            imgProfile = itemView.findViewById(R.id.imgv_avatar);
            txvMore = itemView.findViewById(R.id.txv_more);
            txvDate = itemView.findViewById(R.id.txv_date);
            txvProfileName = itemView.findViewById(R.id.txv_profile_name);
            shareBtn = itemView.findViewById(R.id.btn_share);
            startPrayBtn = itemView.findViewById(R.id.btn_start);
            prayText = startPrayBtn.getText();
            moreBtn = itemView.findViewById(R.id.btn_more);
            authorView = itemView.findViewById(R.id.author_layout);
        }
    }

    /**
     * Callbacks from a post card; each one passes the post values the receiver needs, so no lookup
     * by position is required.
     */
    public interface paryWallListener {

        void onActionMore(View view, String postsId, boolean editable);

        void onShareClick(String title, String content);

        void onStartPrayClick(String id);

        void onAuthorClick(String id, String name);
    }

}
