/*
 * Backs a RecyclerView of bill rows. The list bills holds the records in display order; addData
 * appends a page and notifies only the inserted range, and clearData empties the list with a full
 * refresh. onCreateViewHolder inflates item_bill into a BillViewHolder, which looks up its three
 * TextViews once, and onBindViewHolder fills them from the record at the bound position.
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
import com.pridatra.catchtoy.bean.BillRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Charge bills, one row per paid order: amount, coins bought and time; pages are appended.
 */
public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only addData and clearData change this list, and each is followed by its notify call, so
     * getItemCount matches what the view was told.
     */
    private List<BillRecord> bills = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resources rs = AppContext.getInstance().getResources();
        BillRecord bill = bills.get(position);
        BillViewHolder vh = (BillViewHolder) holder;
        // The money value goes into the bill_money_format pattern, and the coin amount gets a
        // leading plus sign, e.g. 50 shows as +50.
        vh.money.setText(String.format(rs.getString(R.string.bill_money_format), bill.getMoney()));
        vh.coin.setText("+" + bill.getCoin());
        // created_at counts seconds and Date wants milliseconds, so 1500000000 becomes
        // 1500000000000; the pattern is the shared coin record timestamp format.
        vh.time.setText(new SimpleDateFormat(rs.getString(R.string.coin_record_timestamp_format), Locale.getDefault())
                .format(new Date(Long.valueOf(bill.getCreated_at()) * 1000L)));
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Appends a page after the current rows.
     */
    public void addData(List<BillRecord> records) {
        // start is read before the add: with 20 rows and a page of 10, positions 20 to 29 are
        // announced.
        int start = bills.size();
        bills.addAll(records);
        notifyItemRangeInserted(start, records.size());
    }

    public void clearData() {
        bills.clear();
        notifyDataSetChanged();
    }

    static class BillViewHolder extends RecyclerView.ViewHolder {
        TextView money, coin, time;

        public BillViewHolder(View itemView) {
            super(itemView);
            money = (TextView) itemView.findViewById(R.id.bill_money);
            coin = (TextView) itemView.findViewById(R.id.bill_coin);
            time = (TextView) itemView.findViewById(R.id.bill_time);
        }
    }
}
