/*
 * Backs a RecyclerView of game rows. onCreateViewHolder inflates item_game_history into a
 * GameViewHolder, which finds its image and three text views once. onBindViewHolder loads the toy
 * image through Glide and fills the name, result text and time from the entry at the bound
 * position. setData appends each page, clearData empties the list before a refresh, and each
 * follows its change with the matching notify call, so getItemCount stays in step with the view.
 */
package com.pridatra.catchtoy.widget;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.GameHistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's games, one row each: toy image and name, the result and the time. Each page given to
 * setData is appended; clearData empties the list for a refresh.
 */
public class GameHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GameHistoryInfo.GrabListBean> games = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_history, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resources rs = AppContext.getInstance().getResources();
        GameHistoryInfo.GrabListBean game = games.get(position);
        GameViewHolder vh = (GameViewHolder) holder;
        // The request is made with the application context, so the load follows the app's
        // lifecycle rather than a screen's. into() replaces whatever load the recycled ImageView
        // had before.
        Glide.with(AppContext.getInstance().getApplicationContext()).load(game.getGoodsImage()).into(vh.icon);
        vh.name.setText(game.getGoodsName());
        // The result is shown as the text the record supplies; no mapping from codes happens here.
        vh.status.setText(game.getStatusText());
        // created_at counts seconds; times 1000L gives milliseconds for Date, e.g. 1500000000
        // becomes 1500000000000.
        vh.time.setText(new SimpleDateFormat(rs.getString(R.string.coin_record_timestamp_format), Locale.getDefault())
                .format(new Date(Long.valueOf(game.getCreated_at()) * 1000L)));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * start is the size before the add: with 20 games and 10 new ones, positions 20 to 29 are
     * announced.
     */
    public void setData(List<GameHistoryInfo.GrabListBean> data) {
        int start = games.size();
        games.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clearData() {
        // Every row is dropped, so the full data set is reported as changed.
        games.clear();
        notifyDataSetChanged();
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, status, time;

        public GameViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.game_icon);
            name = (TextView) itemView.findViewById(R.id.game_name);
            status = (TextView) itemView.findViewById(R.id.game_status);
            time = (TextView) itemView.findViewById(R.id.game_time);
        }
    }
}
