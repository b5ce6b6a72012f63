/*
 * Shows a grid of one post's image thumbnails and reports taps along with the full-size image
 * URLs. Every cell uses the single view type passed to the constructor, and that type picks
 * between two cell layouts. Images arrive through addImages and are dropped by clear or reset, and
 * each of these redraws the whole grid. A tap hands the listener the tapped index and the list
 * built by getNormalImages, whose order matches the cells.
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

public class PlayerShowImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PlayerShowImageEntity> images;
    private PhotoClickListener listener;
    private Context context;
    public int VIEW_TYPE_ONE = 1;
    public int VIEW_TYPE_TWO = 2;
    public int VIEW_TYPE_THREE = 3;
    /**
     * Fixed at construction; getItemViewType returns it for every cell.
     */
    private int viewType;

    public PlayerShowImageAdapter(Context mContext, PhotoClickListener listener, int viewType) {
        this.context = mContext;
        this.listener = listener;
        this.viewType = viewType;
        images = new ArrayList<>();
    }

    public interface PhotoClickListener {
        void onPhotoClick(int pos, ArrayList<String> images);
    }

    /**
     * Returns the constructor's value for every position, so all cells in one grid share one
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Types 1 and 2 both inflate the photo_two layout; 3 and any other value inflate the
        // photo_three layout.
        if(viewType == VIEW_TYPE_ONE){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panda_item_player_show_list_photo_two, parent, false);
        }else if(viewType == VIEW_TYPE_TWO){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panda_item_player_show_list_photo_two, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panda_item_player_show_list_photo_three, parent, false);
        }
        return new ImageViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder vh = (ImageViewHolder) holder;

        PlayerShowImageEntity photo = images.get(holder.getAdapterPosition());


        // A failed load shows the error image in the cell.
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.img_error);

        // Cells load the small URL; the normal URL is kept for the preview opened on tap.
        Glide.with(context).load(photo.getSmall()).apply(options).into(vh.photo);

        vh.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a cell reports its current index, paired
                // with a fresh list of normal URLs.
                listener.onPhotoClick(holder.getAdapterPosition(), getNormalImages());
            }
        });
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        public ImageViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.player_show_image);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

    public void reset() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the new images and redraws every cell rather than only the new range.
     */
    public void addImages(List<PlayerShowImageEntity> list) {
        images.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Built anew on each call, in the same order as images, so index i in the result matches cell
     * i.
     */
    public ArrayList<String> getNormalImages() {
        ArrayList<String> list = new ArrayList<>();
        for (PlayerShowImageEntity image : images) {
            list.add(image.getNormal());
        }
        return list;
    }

}
