/*
 * Shows a list of image URLs, one ImageView per entry, each loaded with Glide when its row is
 * bound.
 */
package com.pridatra.catchtoy.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.R;

import java.util.ArrayList;
import java.util.List;

public class ToyImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> images;

    public ToyImagesAdapter(ArrayList<String> images) {
        // The list is stored without copying; a null list yields zero rows.
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toy_additional_image, parent, false);
        return new ToyImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToyImageViewHolder viewHolder = (ToyImageViewHolder) holder;
        // Glide is tied to the image view's own context, and the URL at the same position is
        // loaded into it.
        Glide.with(viewHolder.icon.getContext()).load(images.get(position)).into(viewHolder.icon);
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Caches the single image view of each row.
     */
    static class ToyImageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ToyImageViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
        }
    }
}
