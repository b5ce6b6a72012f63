/*
 * Backs the photo grid of one player show. The grid column count, given at construction, picks the
 * cell layout. onBindViewHolder loads each photo's small image through Glide, showing img_error
 * when the load fails. A tap builds the list of all normal-size URLs in adapter order and passes
 * the tapped position with that list to the listener. setPhotos replaces the photos and refreshes
 * the whole grid.
 */
package com.pridatra.catchtoy.widget.playershow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.playershow.PlayerShowImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of one player show: cells show the small images, a tap hands the position and the
 * normal-size image URLs to the listener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Order matters: the index of a photo here equals the index of its URL in the list passed on
     * tap.
     */
    private List<PlayerShowImageEntity> photos = new ArrayList<>();
    private PhotoSelectListener listener;
    private Context context;
    /**
     * Used only to choose between the two cell layouts; it is not checked against the grid's real
     * column count.
     */
    private int spanCount;

    public PhotoAdapter(Context context, PhotoSelectListener listener, int spanCount) {
        this.context = context;
        this.listener = listener;
        this.spanCount = spanCount;
    }

    public interface PhotoSelectListener {
        void onPhotoSelect(int position, ArrayList<String> images);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One or two columns get the larger cell, three the smaller one.
        int layout = spanCount < 3 ? R.layout.panda_item_player_show_list_photo_two
                : R.layout.panda_item_player_show_list_photo_three;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        PlayerShowImageEntity photo = photos.get(position);
        // The grid shows the small image, while a tap passes on the normal-size URLs.
        Glide.with(context).load(photo.getSmall()).apply(new RequestOptions().error(R.mipmap.img_error)).into(vh.photo);
        vh.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap from the current photos, so it reflects any
                // setPhotos call made after binding.
                ArrayList<String> images = new ArrayList<>();
                for (PlayerShowImageEntity image : photos) {
                    images.add(image.getNormal());
                }
                // getAdapterPosition is read at tap time instead of capturing the bound position,
                // because the holder may have moved since; during a pending layout it can be
                // RecyclerView.NO_POSITION (-1).
                listener.onPhotoSelect(holder.getAdapterPosition(), images);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * The list is cleared and refilled, so the adapter keeps its own list and later changes to the
     * argument do not reach it.
     */
    public void setPhotos(List<PlayerShowImageEntity> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.player_show_image);
        }
    }
}
