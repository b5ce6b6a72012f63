/*
 * Backs a RecyclerView of coin rows. onCreateViewHolder inflates item_coin into a CoinViewHolder,
 * which finds its remark, amount and time views once. onBindViewHolder fills those views from the
 * entry at the bound position. setData and clearData are the only writers of records, and each is
 * followed by its notify call, so getItemCount agrees with the rows the view has been told about.
 */
package com.pridatra.catchtoy.widget;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.CoinRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Coin records, one row per change of the balance: what it was for, the amount and the time.
 * Each page given to setData is appended; clearData empties the list for a refresh.
 */
public class CoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CoinRecord.ConinListBean> records = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin, parent, false);
        return new CoinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Resources come from the application instance, not from the holder's context; they are
        // needed here only for the timestamp pattern.
        Resources rs = AppContext.getInstance().getResources();
        CoinRecord.ConinListBean record = records.get(position);
        CoinViewHolder vh = (CoinViewHolder) holder;
        vh.remark.setText(record.getRemark());
        vh.coin.setText(record.getCoin());
        // created_at counts seconds; multiplying by 1000L gives the milliseconds Date expects,
        // e.g. 1500000000 becomes 1500000000000.
        vh.time.setText(new SimpleDateFormat(rs.getString(R.string.coin_record_timestamp_format), Locale.getDefault())
                .format(new Date(Long.valueOf(record.getCreated_at()) * 1000L)));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Appends rather than replaces: start is the old size, so with 20 entries and 10 new ones,
     * positions 20 to 29 are announced as inserted.
     */
    public void setData(List<CoinRecord.ConinListBean> data) {
        int start = records.size();
        records.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clearData() {
        // All rows go at once, so the whole data set is reported as changed instead of a range.
        records.clear();
        notifyDataSetChanged();
    }

    static class CoinViewHolder extends RecyclerView.ViewHolder {
        TextView remark, coin, time;

        public CoinViewHolder(View itemView) {
            super(itemView);
            remark = (TextView) itemView.findViewById(R.id.coin_remark);
            coin = (TextView) itemView.findViewById(R.id.coin_change);
            time = (TextView) itemView.findViewById(R.id.coin_time);
        }
    }
}
