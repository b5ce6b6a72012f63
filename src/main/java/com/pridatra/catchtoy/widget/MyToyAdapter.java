/*
 * Lists the user's caught toys in a RecyclerView, with one header row at position 0 followed by
 * one row per entry of items, so adapter position p shows items[p - 1]. getItemViewType picks
 * header or item by position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, putting the text held in tips into the header. Tapping an item either
 * shows a toast or calls openDetail, which passes the entry and tips to MyToyDetailActivity.
 * addItems and clearItems change the list and send the matching change notifications.
 */
package com.pridatra.catchtoy.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.MyToyDetailActivity;
import com.pridatra.catchtoy.bean.MyToyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are compared with each entry's expressStatus to pick the status badge
     * background, and to block opening the detail screen for exchanged toys.
     */
    public static final int EXPRESS_STATUS_EXCHANGED = -1;
    public static final int EXPRESS_STATUS_CHECK_IN = 0;
    public static final int EXPRESS_STATUS_WAIT_MAIL = 1;
    public static final int EXPRESS_STATUS_MAILING = 2;
    public static final int EXPRESS_STATUS_MAIL_DONE = 3;
    public static final int EXPRESS_STATUS_MAILING_ALT = 4;
    public static final int EXPRESS_STATUS_MAIL_OK_ALT = 5;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Entries shown below the header; the entry at index i here appears at adapter position i + 1.
     */
    private List<MyToyInfo.WawaListBean> items = new ArrayList<>();
    /**
     * Header text, also passed to the detail screen; while it is null, binding leaves the header's
     * text view unchanged.
     */
    private String tips;

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEAD) {
            View view =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_toy_head, viewGroup, false);
            return new MyToyHeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_toy, viewGroup, false);
            return new MyToyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == TYPE_HEAD) {
            MyToyHeadViewHolder head = (MyToyHeadViewHolder) viewHolder;
            if (tips != null) {
                head.tips.setText(tips);
            }
        } else {
            // Position 0 is the header, so item rows are shifted by one: adapter position 3 reads
            // items.get(2).
            int mPosition = position - 1;
            Resources rs = AppContext.getInstance().getResources();
            MyToyInfo.WawaListBean info = items.get(mPosition);

            MyToyViewHolder holder = (MyToyViewHolder) viewHolder;
            // The tag stores the list index, not the adapter position.
            holder.layout.setTag(mPosition);

            Glide.with(AppContext.getInstance().getApplicationContext())
                    .load(info.goodsImage)
                    .into(holder.icon);
            holder.name.setText(info.goodsName);
            // createdAt is multiplied by 1000 because Date expects milliseconds, e.g. 1600000000
            // becomes 1600000000000; the date pattern comes from a string resource.
            holder.timeStamp.setText(new SimpleDateFormat(rs.getString(R.string.coin_record_timestamp_format),
                    Locale.getDefault())
                    .format(new Date(Long.valueOf(info.createdAt) * 1000L)));
            // Exchanged, mail-done and 5 share the mail-ok background, while 2 and 4 share the
            // mailing one; a value outside -1..5 leaves the background as it was.
            switch (info.expressStatus) {
                case EXPRESS_STATUS_EXCHANGED:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_mail_ok_background_shape));
                    break;
                case EXPRESS_STATUS_CHECK_IN:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_check_in_background_shape));
                    break;
                case EXPRESS_STATUS_WAIT_MAIL:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_wait_mail_background_shape));
                    break;
                case EXPRESS_STATUS_MAILING:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_mailling_background_shape));
                    break;
                case EXPRESS_STATUS_MAIL_DONE:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_mail_ok_background_shape));
                    break;
                case EXPRESS_STATUS_MAILING_ALT:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_mailling_background_shape));
                    break;
                case EXPRESS_STATUS_MAIL_OK_ALT:
                    holder.status.setBackground(rs.getDrawable(R.drawable.item_my_toys_status_mail_ok_background_shape));
                    break;
            }
            holder.status.setText(info.expressStatusText);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sf == 1 is checked first, so such an entry shows its tip even when it is
                    // also exchanged; only entries that pass both checks open the detail screen.
                    if (info.sf == 1) {
                        Toast.makeText(AppContext.getInstance(), R.string.my_toy_sf_tip, Toast.LENGTH_SHORT).show();
                    } else if (info.expressStatus == EXPRESS_STATUS_EXCHANGED) {
                        Toast.makeText(AppContext.getInstance(), R.string.my_toy_exchange_tip, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        openDetail(info);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; getSpanSize and onBindViewHolder rely on this same rule.
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The header counts even when items is empty, so an empty list still shows one row.
        return items == null ? 0 : items.size() + 1/* Head */;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only a grid layout needs span sizes; other layout managers are left as they are.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header fills a whole row while each item takes one cell, e.g. with 3
                    // spans the header spans 3 and items sit three to a row.
                    return getItemViewType(position) == TYPE_HEAD ? glm.getSpanCount() : 1;
                }
            });
            glm.setSpanCount(glm.getSpanCount());
        }
    }

    public void addItems(List<MyToyInfo.WawaListBean> items) {
        int preCount = 0;
        // When the list is empty the whole view is refreshed; otherwise new rows go after the
        // header and the existing entries, e.g. with 10 entries they start at adapter position 11.
        if (this.items.size() == 0) {
            preCount = 0;
        } else {
            preCount = this.items.size() + 1/*Head Count*/;
        }
        this.items.addAll(items);
        if (preCount == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(preCount, items.size());
        }
    }

    public List<MyToyInfo.WawaListBean> getItems() {
        // Returns the live list; clearItems replaces it, so a reference taken earlier no longer
        // backs the adapter.
        return this.items;
    }

    public void clearItems() {
        if (items != null) {
            items = new ArrayList<>();
        }
        // A full refresh is used because every item row disappears while the header remains.
        notifyDataSetChanged();
    }

    private void openDetail(MyToyInfo.WawaListBean info) {
        Intent intent = new Intent(AppContext.getInstance(), MyToyDetailActivity.class);
        // The intent is started from the application context rather than an Activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The receiving screen has to use these same keys to read the entry and the header text.
        bundle.putParcelable("my_toy_info", info);
        bundle.putString("tips", tips);
        intent.putExtras(bundle);
        AppContext.getInstance().startActivity(intent);
    }

    /**
     * Holds the item row's child views, looked up once per created holder so binding does not
     * search the layout again.
     */
    static class MyToyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView timeStamp;
        TextView status;
        LinearLayout layout;

        public MyToyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            name = (TextView) view.findViewById(R.id.item_name);
            status = (TextView) view.findViewById(R.id.toy_status);
            timeStamp = (TextView) view.findViewById(R.id.item_time_stamp);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }

    static class MyToyHeadViewHolder extends RecyclerView.ViewHolder {
        TextView tips;

        public MyToyHeadViewHolder(View view) {
            super(view);
            tips = (TextView) view.findViewById(R.id.tips);
        }
    }
}
