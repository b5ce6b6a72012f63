/*
 * Lists the catch records for a room, each row showing the catcher's nickname, a time text and an
 * avatar loaded by Glide. addRecords appends records and reports an inserted range, while
 * clearRecords swaps in an empty list and refreshes everything.
 */
package com.pridatra.catchtoy.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.RoomCatchHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class WinnerRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RoomCatchHistoryBean.GrabListBean> records = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_winner_record, parent, false);
        return new WinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomCatchHistoryBean.GrabListBean data = records.get(position);

        WinnerViewHolder h = (WinnerViewHolder) holder;
        // The tag holds the list index and is set on the time view.
        h.timeStamp.setTag(position);

        h.nickName.setText(data.getNickname());
        // The time text is shown exactly as the record provides it, with no formatting here.
        h.timeStamp.setText(data.getTimeText());

        Glide.with(h.nickName.getContext())
                .load(data.getAvatar())
                .into(h.avatar);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void addRecords(List<RoomCatchHistoryBean.GrabListBean> records) {
        // New records follow the old ones: with 5 shown and 3 added, rows 5 to 7 are reported as
        // inserted.
        int startIndex = this.records.size();
        this.records.addAll(records);
        notifyItemRangeInserted(startIndex, records.size());
    }

    public void clearRecords() {
        if (records != null) {
            // A fresh list replaces the old one, then a full refresh removes every row.
            records = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Holds each row's avatar, nickname and time views, found once per holder.
     */
    static class WinnerViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nickName;
        TextView timeStamp;

        public WinnerViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.icon);
            nickName = (TextView) view.findViewById(R.id.nick_name);
            timeStamp = (TextView) view.findViewById(R.id.time_stamp);
        }
    }
}
