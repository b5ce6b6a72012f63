/*
 * Shows CustomMenu entries as tappable rows, each inflated from item_custom_mine_menu with the
 * entry's title, and opens WebActivity with that title and URL when a row is tapped. The caller
 * fills the list with setMenus or empties it with clearMenus; both reuse one backing list and
 * rebind every row. The divider line is hidden on the last row only.
 */
package com.pridatra.catchtoy.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.bean.CustomMenu;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts out empty, so getItemCount and setMenus work before any data arrives.
     */
    private List<CustomMenu> menus = new ArrayList<>();
    private Activity activity;

    public CustomMenuAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_mine_menu, parent, false);
        return new CustomMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CustomMenu menu = menus.get(position);

        CustomMenuViewHolder viewHolder = (CustomMenuViewHolder) holder;

        viewHolder.nameText.setText(menu.getTitle());

        // Set on every bind, so a recycled row opens the page of the menu it now shows.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(activity, 0, menu.getTitle(), menu.getUrl());
            }
        });

        // With three menus, positions 0 and 1 show the divider and position 2 hides it. The else
        // branch restores the line on a recycled former last row.
        if (position == menus.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return (menus == null) ? 0 : menus.size();
    }

    /**
     * Copies the given entries rather than keeping the caller's list, so later edits to that list
     * do not reach the adapter.
     */
    public void setMenus(List<CustomMenu> menus) {
        if (this.menus == null) {
            this.menus = new ArrayList<>();
        } else {
            this.menus.clear();
        }
        this.menus.addAll(menus);
        notifyDataSetChanged();
    }

    public List<CustomMenu> getMenus() {
        return menus;
    }

    public void clearMenus() {
        if (menus == null) {
            menus = new ArrayList<>();
        } else {
            menus.clear();
            notifyDataSetChanged();
        }
    }

    static class CustomMenuViewHolder extends RecyclerView.ViewHolder {
        View line;
        TextView nameText;
        RelativeLayout layout;

        public CustomMenuViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.custom_menu_line);
            nameText = (TextView) itemView.findViewById(R.id.custom_menu_name);
            layout = (RelativeLayout) itemView.findViewById(R.id.custom_menu_layout);
        }
    }
}
