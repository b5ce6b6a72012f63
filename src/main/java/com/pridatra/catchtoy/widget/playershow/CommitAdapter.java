/*
 * Backs a RecyclerView of comment rows. onCreateViewHolder inflates item_playershow_commit into a
 * CommitViewHolder with one TextView. onBindViewHolder writes "nickname: content" into that view
 * and attaches a click listener that passes the comment to the listener given at construction.
 * setComments replaces the whole list with a full refresh, and appendComments adds a page and
 * notifies only the new range.
 */
package com.pridatra.catchtoy.widget.playershow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.playershow.PlayerShowCommitEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments under a player show, one "nickname: content" row each; a tap on a row hands its
 * comment to the listener.
 */
public class CommitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PlayerShowCommitEntity> comments = new ArrayList<>();
    /**
     * Called directly on every tap, so it must not be null.
     */
    private CommitClickListener listener;

    public CommitAdapter(Activity activity, CommitClickListener listener) {
        this.listener = listener;
    }

    public interface CommitClickListener {
        void onCommitClick(PlayerShowCommitEntity commit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playershow_commit, parent, false);
        return new CommitViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click handler captures the comment of this binding; when a
        // recycled holder is rebound, a new handler with the new comment replaces the old one.
        final PlayerShowCommitEntity commit = comments.get(position);
        CommitViewHolder vh = (CommitViewHolder) holder;
        // E.g. nickname "Tom" and content "nice" show as "Tom: nice".
        vh.content.setText(commit.getNickname() + ": " + commit.getContent());
        vh.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommitClick(commit);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setComments(List<PlayerShowCommitEntity> comments) {
        // The list is cleared and refilled rather than swapped, so the adapter keeps its own list
        // and later changes to the argument do not reach it.
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows and notifies only the new range.
     */
    public void appendComments(List<PlayerShowCommitEntity> comments) {
        // start is taken before the add: with 15 comments and 5 new ones, positions 15 to 19 are
        // announced.
        int start = this.comments.size();
        this.comments.addAll(comments);
        notifyItemRangeInserted(start, comments.size());
    }

    static class CommitViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public CommitViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_commit_content);
        }
    }
}
