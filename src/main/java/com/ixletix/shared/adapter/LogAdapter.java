/*
 * Rebuilds device log entries from packet-split responses and lists one row per complete entry,
 * with its time above its text. refresh stitches packets together in order: a packet marked first
 * starts a new entry carrying the time, packet count and format. Following packets append their
 * message text until the count is reached. Only finished entries reach fwlist, which is what the
 * list shows.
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
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.response.LogResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter {

    Context context;
    List<LogResponse> fwlist = new ArrayList<>();
    boolean isAppLog = false;

    public LogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears the previous entries first; a null list returns right after the clear.
     */
    public void refresh(List<LogResponse> list) {
        isAppLog = false;
        fwlist.clear();
        LogResponse temp = null;
        if (list == null) {
            return;
        }
        int count = 0;
        // The count includes the first packet. With a packet count of 3, the first packet makes
        // count 1, the next two make it 2 and 3, and at 3 the entry is added and the count reset
        // to 0.
        for (LogResponse item : list) {
            if (item.isFirst()) {
                temp = LogResponse.getResponse();
                temp.setFirstLogMessageTime(item.getFirstLogMessageTime());
                temp.setPacketCount(item.getPacketCount());
                temp.setLogMessageFormat(item.getLogMessageFormat());

                count = 1;
                if (count == temp.getPacketCount()) {
                    fwlist.add(temp);
                    count = 0;
                }
            } else {
                // Packets that arrive before any first packet are skipped because temp is still
                // null; a packet with no message still counts toward the total.
                if (temp != null) {
                    count++;
                    if (item.getLogMessage() != null) {
                        String logMessage = (temp.getLogMessage() == null) ? "" : temp.getLogMessage();
                        logMessage = logMessage + item.getLogMessage();
                        temp.setLogMessage(logMessage);
                    }

                    if (count == temp.getPacketCount()) {
                        fwlist.add(temp);
                        count = 0;
                        continue;
                    }
                }
            }
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ((ItemHolder.getHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false))));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        LogResponse model = fwlist.get(position);
        Logger.d("LogFragment  getLogMesssageTime " + model.getLogMesssageTime());
        // Visibility is reset to visible on every bind because a recycled row may have been hidden
        // by the else branch below.
        itemHolder.txvTitle.setVisibility(View.VISIBLE);
        itemHolder.txvContent.setText(model.getLogMessage());

        // Times are in seconds and are multiplied by 1000 for Calendar. The message time is tried
        // first and the first-packet time is the fallback; when neither is positive, the time line
        // is hidden.
        if (model.getLogMesssageTime() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(model.getLogMesssageTime() * 1000L);
            String date = DateHelper.shared().formatLocalDate(calendar.getTime());
            itemHolder.txvTitle.setText(date);
            return;

        }
        if (model.getFirstLogMessageTime() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(model.getFirstLogMessageTime() * 1000L);
            String date = DateHelper.shared().formatLocalDate(calendar.getTime());
            itemHolder.txvTitle.setText(date);
        } else {
            itemHolder.txvTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if (fwlist != null) return fwlist.size();
        return 0;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView txvTitle, txvContent;

        public static ItemHolder getHolder(View view) {
            ItemHolder vh = new ItemHolder(view);
            return vh;
        }

        public ItemHolder(View view) {
            super(view);
            txvTitle = view.findViewById(R.id.txv_time);
            txvContent = view.findViewById(R.id.txv_message);
        }
    }
}
