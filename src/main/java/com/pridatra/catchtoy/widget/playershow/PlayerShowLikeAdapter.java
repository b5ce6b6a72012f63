/*
 * Binds player-show posts into full rows with likes and comments. Besides the avatar, name, time,
 * pinned sign, collapsible text and photo grid, each row shows the like and comment counts and a
 * liked or unliked icon. Taps on the like icon or like count call praise when the post is not
 * liked yet. Taps on the comment icon, the comment count or a single comment are forwarded to the
 * LikeItemActionListener. The text's collapse state lives in expandStates, keyed by adapter
 * position; it is filled by a pre-draw measuring pass on a post's first bind and flipped by the
 * expand button. The photo grid is a nested PlayerShowImageAdapter whose column count and cell
 * layout follow the image count, up to three.
 */
package com.pridatra.catchtoy.widget.playershow;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.bean.playershow.PlayerShowCommitEntity;
import com.pridatra.catchtoy.bean.playershow.PlayerShowEntity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.ThemeUtil;
import com.pridatra.catchtoy.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerShowLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlayerShowEntity> items;
    private LikeItemActionListener listener;
    private Activity activity;
    private static final String TAG = "PLAYERSHOW";
    /**
     * Collapse states kept in expandStates: NONE means three lines or fewer and no button,
     * COLLAPSED means clipped to three lines, EXPANDED means up to 100 lines.
     */
    public static int STATE_NONE = 0;
    public static int STATE_COLLAPSED = 1;
    public static int STATE_EXPANDED = 2;

    /**
     * Adapter position to collapse state. A missing key means the text has not been measured yet;
     * clear empties the map together with the posts.
     */
    private Map<Integer, Integer> expandStates;


    public PlayerShowLikeAdapter(Activity activity, LikeItemActionListener listener) {
        this.activity = activity;
        items = new ArrayList<>();
        expandStates = new HashMap<>();
        this.listener = listener;

    }

    public interface LikeItemActionListener {
        void onItemAction(View v, PlayerShowEntity show, int pos, PlayerShowCommitEntity commit);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playershow, parent, false);
        return new PlayerShowLikeViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PlayerShowEntity entity = items.get(holder.getAdapterPosition());
        final PlayerShowLikeViewHolder vh = (PlayerShowLikeViewHolder) holder;

        bindTheme(vh);

        Glide.with(activity).load(entity.getAvatar()).into(vh.avatar);
        vh.userName.setText(entity.getUserName());
        // The counts are turned into strings because TextView.setText(int) would treat a bare int
        // as a resource id.
        vh.commitNum.setText(entity.getCommentNum() + "");
        vh.likeNum.setText(entity.getPraiseNum() + "");
        vh.time.setText(ActivityNavigator.formatTime(Long.valueOf(entity.getCtime())));
        if (entity.getTop() == 1) {

            vh.topSign.setVisibility(View.VISIBLE);
        } else {

            vh.topSign.setVisibility(View.GONE);
        }
        // The icon is set on every bind so that a recycled row never keeps the previous post's
        // liked icon.
        if (entity.isLike()) {
            vh.likeIcon.setImageResource(R.mipmap.playershow_zaned);
        } else {
            vh.likeIcon.setImageResource(R.mipmap.playershow_zan);
        }
        vh.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unliked post sends a like. entity is the post from this bind, while the
                // position is read at tap time.
                if (!entity.isLike())
                    praise(holder.getAdapterPosition(), vh);
            }
        });
        vh.likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!entity.isLike())
                    praise(holder.getAdapterPosition(), vh);
            }
        });

        bindComments(vh, holder.getAdapterPosition());

        bindContent(vh, holder.getAdapterPosition());

        bindPhotos(vh, holder.getAdapterPosition());
    }


    private void bindTheme(PlayerShowLikeViewHolder vh) {
        ThemeInfo themeInfo = AppPrefs.getInstance().getAppTheme();
        if (themeInfo != null) {
            vh.divider.setVisibility(View.VISIBLE);
            ThemeUtil.loadImage(AppContext.getInstance(), themeInfo.getImg_list().getShow(), vh.divider);
        } else {
            vh.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The parameter shadows the field, hence this.items for the stored list. The insertion starts
     * at the old size, so with 4 posts held and 3 added, rows 4 to 6 are announced.
     */
    public void addItems(List<PlayerShowEntity> items) {
        int insStart = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(insStart, items.size());
    }

    /**
     * Clears the stored states together with the posts so that no old state applies to a new post
     * at the same position, then redraws the whole list.
     */
    public void clear() {
        if (items != null) items.clear();
        if (expandStates != null) expandStates.clear();
        notifyDataSetChanged();
    }

    //绑定评论区
    public void bindComments(final PlayerShowLikeViewHolder vh, final int position) {
        // Each bind gives the comment list a fresh non-scrolling vertical layout, so it is laid
        // out at full height inside the row, and a fresh CommitAdapter whose clicks carry this
        // post and position.
        final PlayerShowEntity entity = items.get(position);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        vh.comments.setLayoutManager(mLayoutManager);

        final CommitAdapter commitAdapter = new CommitAdapter(activity, new CommitAdapter.CommitClickListener() {
            @Override
            public void onCommitClick(PlayerShowCommitEntity commit) {

                // A tap on one comment forwards the post, its position and that comment, with the
                // comment-icon view as the source view.
                listener.onItemAction(vh.commitIcon, entity, position, commit);

            }
        });

        vh.comments.setAdapter(commitAdapter);

        if (entity.getCommentList() == null || entity.getCommentList().size() == 0) {
            vh.commitLayout.setVisibility(View.GONE);
        } else {
            vh.commitLayout.setVisibility(View.VISIBLE);
            // More than three comments: three are shown and the button appends the remainder once.
            // For example, with 6 comments a tap adds indexes 3 to 5 and hides the button.
            if (entity.getCommentList().size() > 3) {
                commitAdapter.setComments(entity.getCommentList().subList(0, 3));

                vh.moreCommentsButton.setVisibility(View.VISIBLE);
                vh.moreCommentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vh.moreCommentsButton.setVisibility(View.GONE);
                        commitAdapter.appendComments(entity.getCommentList().subList(3, entity.getCommentList().size()));
                    }
                });
            } else {
                commitAdapter.setComments(entity.getCommentList());
                vh.moreCommentsButton.setVisibility(View.GONE);
            }
        }

        // Icon and count taps pass a null comment, which marks a tap on the post's comments as a
        // whole rather than on one comment.
        vh.commitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(vh.commitIcon, entity, position, null);
            }
        });
        vh.commitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(vh.commitIcon, entity, position, null);
            }
        });

    }

    public void bindPhotos(final PlayerShowLikeViewHolder vh, final int position) {

        PlayerShowEntity show = items.get(position);

        // Hides the grid when the post has no images.
        if (show == null || show.getImage().size() == 0) {
            vh.photos.setVisibility(View.GONE);
        } else {
            vh.photos.setVisibility(View.VISIBLE);

            // Columns follow the image count, capped at three: 1 image gives 1 column, 2 give 2,
            // and 5 give 3. The same number is the image adapter's view type, so 1 and 2 use the
            // photo_two cell and 3 uses photo_three.
            final int spanCount = show.getImage().size()<3 ? show.getImage().size() : 3;
            final GridLayoutManager mLayoutManager = new GridLayoutManager(activity, spanCount){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            vh.photos.setLayoutManager(mLayoutManager);
            // addItemDecoration stacks one decoration per call, so spacing is added only on the
            // first bind of this recycled photos view.
            if (vh.photos.getItemDecorationCount() == 0) {
                vh.photos.addItemDecoration(new GridSpacingDecoration(spanCount, ActivityNavigator.dpToPx(activity, 5), false));
            }
            PlayerShowImageAdapter photoAdapter = new PlayerShowImageAdapter(activity, new PlayerShowImageAdapter.PhotoClickListener() {
                @Override
                public void onPhotoClick(int selectedPosition, ArrayList<String> images) {
                    // Opens the photopicker preview at the tapped image, with deleting disabled.
                    me.iwf.photopicker.PhotoPreview.builder().setPhotos(images).setCurrentItem(selectedPosition).setShowDeleteButton(false).start(activity);
                }
            }, spanCount);
            vh.photos.setAdapter(photoAdapter);

            photoAdapter.addImages(show.getImage());
        }
    }

    public void bindContent(final PlayerShowLikeViewHolder vh, final int position) {
        // Reads any stored state for this position: a stored state is applied directly, and a
        // missing one triggers a measuring pass before the next draw.
        final PlayerShowEntity entity = items.get(position);

        int state;
        if (expandStates.get(position) != null) {
            state = expandStates.get(position);
        } else {
            state = -1;
        }
        if (state == -1) {
            // The pre-draw listener runs after layout, once getLineCount reflects the unlimited
            // text set below. More than 3 lines stores COLLAPSED; otherwise it stores NONE and
            // hides the button.
            vh.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so that the measuring runs only once per bind.
                    vh.content.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (vh.content.getLineCount() > 3) {
                        updateExpandButton(STATE_COLLAPSED, vh);
                        expandStates.put(position, STATE_COLLAPSED);
                    } else {
                        updateExpandButton(STATE_NONE, vh);
                        expandStates.put(position, STATE_NONE);
                    }
                    return true;
                }
            });
            // The limit is lifted before the text is set because a recycled row may still hold the
            // 3-line limit of an earlier post.
            vh.content.setMaxLines(Integer.MAX_VALUE);
            vh.content.setText(entity.getContent());

        } else {
            updateExpandButton(state, vh);
            vh.content.setText(entity.getContent());
        }
        vh.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come before the measuring has stored a state.
                if (expandStates.get(position) != null)
                    toggleExpand(position, expandStates.get(position), vh);
            }
        });
    }

    /**
     * Sets the button and line limit for a state: NONE hides the button with 100 lines, COLLAPSED
     * shows show-more with 3 lines, EXPANDED shows hide with 100 lines.
     */
    public void updateExpandButton(int expandState, final PlayerShowLikeViewHolder vh) {
        if (expandState == STATE_NONE) {
            vh.expandButton.setVisibility(View.GONE);
            vh.content.setMaxLines(100);
        } else if (expandState == STATE_COLLAPSED) {
            vh.expandButton.setVisibility(View.VISIBLE);
            vh.expandButton.setText(R.string.text_btn_showmore);
            vh.content.setMaxLines(3);
        } else if (expandState == STATE_EXPANDED) {
            vh.expandButton.setVisibility(View.VISIBLE);
            vh.expandButton.setText(R.string.text_btn_hide);
            vh.content.setMaxLines(100);
        }
    }

    /**
     * Flips COLLAPSED to EXPANDED and back, storing the result under position; a NONE state is
     * left as it is.
     */
    public void toggleExpand(int position, int state, final PlayerShowLikeViewHolder vh) {
        if (state == STATE_EXPANDED) {
            vh.expandButton.setVisibility(View.VISIBLE);
            vh.expandButton.setText(R.string.text_btn_showmore);
            vh.content.setMaxLines(3);
            expandStates.put(position, STATE_COLLAPSED);
        } else if (state == STATE_COLLAPSED) {
            vh.expandButton.setVisibility(View.VISIBLE);
            vh.expandButton.setText(R.string.text_btn_hide);
            vh.content.setMaxLines(100);
            expandStates.put(position, STATE_EXPANDED);
        }
    }

    /**
     * Caches the row's views, looked up once per inflated row; the avatar view is cast to
     * CircleImageView.
     */
    static class PlayerShowLikeViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView userName;
        ImageView topSign;
        TextView content;
        RecyclerView photos;
        RecyclerView comments;
        TextView position;
        ImageView likeIcon;
        TextView likeNum;
        ImageView commitIcon;
        TextView commitNum;
        LinearLayout commitLayout;
        TextView expandButton;
        TextView moreCommentsButton;
        TextView time;
        ImageView divider;

        public PlayerShowLikeViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_playershow_icon);
            userName = (TextView) itemView.findViewById(R.id.tv_playershow_name);
            topSign = (ImageView) itemView.findViewById(R.id.iv_playershow_sign);
            content = (TextView) itemView.findViewById(R.id.tv_playershow_content);
            photos = (RecyclerView) itemView.findViewById(R.id.rv_player_show_photo);
            comments = (RecyclerView) itemView.findViewById(R.id.rv_player_show_commit);
            position = (TextView) itemView.findViewById(R.id.tv_player_show_position);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_player_show_like);
            likeNum = (TextView) itemView.findViewById(R.id.tv_player_show_like_num);
            commitIcon = (ImageView) itemView.findViewById(R.id.iv_player_show_commit);
            commitNum = (TextView) itemView.findViewById(R.id.tv_player_show_commit_num);
            commitLayout = (LinearLayout) itemView.findViewById(R.id.ll_player_show_commit_layout);
            expandButton = (TextView) itemView.findViewById(R.id.hide_show);
            moreCommentsButton = (TextView) itemView.findViewById(R.id.rv_player_show_commit_btn_more);
            time = (TextView) itemView.findViewById(R.id.tv_playershow_time);
            divider = (ImageView) itemView.findViewById(R.id.img_divide);
        }


    }


    /**
     * Sends a like for the post at position. The row is updated only if the holder still sits at
     * that position, but the model gets the new count and liked flag either way.
     */
    public void praise(final int position, final PlayerShowLikeViewHolder vh) {
        ServerApi.praisePlayershow(items.get(position).getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                //更改点赞数量和赞的状态
                final int oldCount = items.get(position).getPraiseNum();
                // A row recycled for another post since the tap keeps that post's like.
                if (vh.getAdapterPosition() == position) {
                    vh.likeIcon.setImageResource(R.mipmap.playershow_zaned);
                    vh.likeNum.setText(oldCount + 1 + "");
                }
                // With the post marked liked, later taps on this post's row skip praise.
                items.get(position).setPraiseNum(oldCount + 1);
                items.get(position).setLike(true);   //  更改赞的状态
            }

            @Override
            public void onFailure(int i, String result) {
                // A failed like only toasts the server's message and leaves the count unchanged.
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
