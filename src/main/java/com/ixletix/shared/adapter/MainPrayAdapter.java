/*
 * Lists the prayer choices from FaithManager, each row with a name, value text and thumbnail, and
 * forwards a tap on any row to one listener as the tapped view. The list is read once, in the
 * constructor. Binding stores each PrayData in the row's tag, which is how the listener can tell
 * which entry was tapped. Two rosary modes are drawn faded unless a bead device is paired.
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
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.data.PrayData;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MainPrayAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_ADD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    List<PrayData> list = new ArrayList<>();
    Context context;

    public interface paryListener {
        void onItemClick(View view);
    }

    /**
     * Null until setListener is called, and taps before then are dropped.
     */
    paryListener listener;

    public void setListener(paryListener listener) {
        this.listener = listener;
    }

    /**
     * One click handler is shared by all rows and attached when each row is created, not on every
     * bind.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    };

    /**
     * The list reference comes from FaithManager at construction, and no method here reloads it.
     */
    public MainPrayAdapter(Context context) {
        this.context = context;
        FaithManager.shared();
        this.list = FaithManager.getParyList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray, null);
        view.setOnClickListener(onItemClick);
        RecyclerView.ViewHolder holder = ItemHolder.getHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        ItemHolder item_view = (ItemHolder) holder;
        PrayData item = this.list.get(position);
        // The tag is the only link from the clicked view back to its PrayData.
        item_view.itemView.setTag(item);
        item_view.txvName.setText(item.getName());
        item_view.txvValue.setText(item.getValue());
        Picasso.with(context).load(item.getThumbnailId()).into(item_view.imgvIcon);

        item_view.itemView.setAlpha(1.0f);
        // Rosary modes that need a paired bead device are dimmed until one is paired
        if( (item.getName().equals(ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative)) ||
                item.getName().equals(ChangeLanguageHelper.getStringById(R.string.Rosary_thematic)))){
            // Pairing state is read on every bind, so rebinding after pairing restores full
            // opacity.
            boolean isPaired = DIPreference.getInstance().isBeadDevicePaired();
            // An alpha of 0.24 leaves the row visible but clearly faded next to the 1.0 of the
            // others.
            item_view.itemView.setAlpha(isPaired ? 1.0f : 0.24f);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Position 0 reports VIEW_TYPE_ADD, and every other position reports VIEW_TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return VIEW_TYPE_ADD;
        return VIEW_TYPE_ITEM;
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
