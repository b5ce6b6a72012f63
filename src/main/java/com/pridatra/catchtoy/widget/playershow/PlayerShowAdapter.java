/*
 * Binds a list of player-show posts into RecyclerView rows. Each bound row gets the theme divider,
 * avatar, user name, formatted time, pinned sign, text and a photo grid. Posts are appended
 * through addItems and dropped through clear, which also empties expandStates, the map from
 * adapter position to the text's collapse state. On a post's first bind its text is measured in a
 * pre-draw pass and marked collapsible when it runs past three lines; later binds reuse the stored
 * state, and the expand button flips it through toggleExpand. bindComments fills a nested,
 * non-scrolling comment list, and praise sends a like to the server and raises the post's count on
 * success.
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

public class PlayerShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlayerShowEntity> items;
    private ItemActionListener listener;
    private Activity activity;
    private static final String TAG = "PLAYERSHOW";
    /**
     * Collapse states stored in expandStates: NONE is text of three lines or fewer with no button,
     * COLLAPSED is text clipped to three lines, and EXPANDED is text shown up to 100 lines.
     */
    public static int STATE_NONE = 0;
    public static int STATE_COLLAPSED = 1;
    public static int STATE_EXPANDED = 2;

    /**
     * Keyed by adapter position, so a state holds only while a post keeps its position. A missing
     * key means the post's text has not been measured yet. addItems appends at the end, which
     * leaves earlier keys valid, and clear empties the map together with the list.
     */
    private Map<Integer, Integer> expandStates;

    public PlayerShowAdapter(Activity activity, ItemActionListener listener) {
        this.activity = activity;
        items = new ArrayList<>();
        expandStates = new HashMap<>();
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onItemAction(View v, PlayerShowEntity show, int pos, PlayerShowCommitEntity commit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_playershow, parent, false);
        return new PlayerShowViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PlayerShowEntity entity = items.get(holder.getAdapterPosition());
        final PlayerShowViewHolder vh = (PlayerShowViewHolder) holder;

        // The theme is read from preferences on every bind, so a changed theme shows on rows as
        // they are rebound.
        bindTheme(vh);

        Glide.with(activity).load(entity.getAvatar()).into(vh.avatar);
        vh.userName.setText(entity.getUserName());
        vh.time.setText(ActivityNavigator.formatTime(Long.valueOf(entity.getCtime())));

        // Only top == 1 shows the pinned sign; any other value hides it, which also resets a
        // recycled row that showed it for an earlier post.
        if (entity.getTop() == 1) {
            vh.topSign.setVisibility(View.VISIBLE);
        } else {
            vh.topSign.setVisibility(View.GONE);
        }

        bindContent(vh, holder.getAdapterPosition());
        bindPhotos(vh, holder.getAdapterPosition());
    }

    /**
     * With a saved theme the divider shows the theme's show image; without one the divider is
     * hidden.
     */
    private void bindTheme(PlayerShowViewHolder vh) {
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
     * Announces only the inserted range: with 10 posts held and 5 added, rows 10 to 14 are
     * reported as new. Existing positions, and so the keys in expandStates, stay unchanged.
     */
    public void addItems(List<PlayerShowEntity> item) {
        int insStart = items.size();
        items.addAll(item);
        notifyItemRangeInserted(insStart, item.size());
    }

    /**
     * Empties the expand states along with the posts so that old states do not carry over to new
     * posts at the same positions, then redraws the whole list.
     */
    public void clear() {
        if (items != null) items.clear();
        if (expandStates != null) expandStates.clear();
        notifyDataSetChanged();
    }

    public void bindComments(final PlayerShowViewHolder vh, final int position) {
        // Each call gives the comments view a fresh vertical layout manager that refuses to
        // scroll, so the nested list is laid out at full height inside the outer list. It also
        // gets a fresh CommitAdapter for this post.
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
            }
        });

        vh.comments.setAdapter(commitAdapter);

        // A null or empty comment list hides the whole comment area.
        if (entity.getCommentList() == null || entity.getCommentList().size() == 0) {
            vh.commitLayout.setVisibility(View.GONE);
        } else {
            vh.commitLayout.setVisibility(View.VISIBLE);
            // Past three comments, the first three are shown and the button appends the rest once.
            // For example, with 5 comments, indexes 0 to 2 show, and a tap adds 3 to 4 and hides
            // the button. subList returns views backed by the post's comment list.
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

        vh.commitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vh.commitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void bindPhotos(final PlayerShowViewHolder vh, final int position) {

        PlayerShowEntity show = items.get(position);

        // Hides the grid when the post has no images; otherwise the images go into a three-column
        // grid that does not scroll on its own.
        if (show == null || show.getImage().size() == 0) {
            vh.photos.setVisibility(View.GONE);
        } else {
            vh.photos.setVisibility(View.VISIBLE);

            final int spanCount = 3;
            final GridLayoutManager mLayoutManager = new GridLayoutManager(activity, spanCount) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            vh.photos.setLayoutManager(mLayoutManager);
            // Holders are recycled and addItemDecoration stacks one more decoration per call, so
            // the 5 dp spacing is added only on the first bind of this photos view.
            if (vh.photos.getItemDecorationCount() == 0) {
                vh.photos.addItemDecoration(new GridSpacingDecoration(spanCount, ActivityNavigator.dpToPx(activity, 5), false));
            }
            PhotoAdapter photoAdapter = new PhotoAdapter(activity, new PhotoAdapter.PhotoSelectListener() {
                @Override
                public void onPhotoSelect(int selectedPosition, ArrayList<String> images) {
                    // Opens the photopicker library's preview at the tapped image, with the delete
                    // button hidden.
                    me.iwf.photopicker.PhotoPreview.builder().setPhotos(images).setCurrentItem(selectedPosition).setShowDeleteButton(false).start(activity);
                }
            }, spanCount);
            vh.photos.setAdapter(photoAdapter);

            photoAdapter.setPhotos(show.getImage());
        }
    }

    public void bindContent(final PlayerShowViewHolder vh, final int position) {
        // Measures once and remembers: the first bind of a position measures the text's line count
        // and stores a state, and every later bind applies that stored state directly.
        final PlayerShowEntity entity = items.get(position);

        int state;
        if (expandStates.get(position) != null) {
            state = expandStates.get(position);
        } else {
            state = -1;
        }
        // No stored state yet. At the next pre-draw, getLineCount gives the full count of the text
        // set below. Five lines yield COLLAPSED, which clips the text to 3 lines and shows the
        // show-more label; two lines yield NONE, which hides the button.
        if (state == -1) {
            vh.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first limits the measuring to one pass per bind.
                    vh.content.getViewTreeObserver().removeOnPreDrawListener(this);
                    // A row rebound to another post since this bind leaves the measuring to that bind.
                    if (vh.getAdapterPosition() != position) {
                        return true;
                    }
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
            // A recycled row may still carry a 3-line limit from an earlier post; lifting the
            // limit before setting the text lets the line count reflect this post's full text.
            vh.content.setMaxLines(Integer.MAX_VALUE);
            vh.content.setText(entity.getContent());

        } else {
            // A known state is applied at once, with no measuring pass.
            updateExpandButton(state, vh);
            vh.content.setText(entity.getContent());
        }
        vh.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the measuring has stored a state are ignored.
                if (expandStates.get(position) != null)
                    toggleExpand(position, expandStates.get(position), vh);
            }
        });

    }

    /**
     * Maps a state to the button's visibility, its label and the text's line limit: NONE and
     * EXPANDED allow up to 100 lines, COLLAPSED allows 3. Any other value leaves the row
     * unchanged.
     */
    public void updateExpandButton(int expandState, final PlayerShowViewHolder vh) {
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
     * Switches between COLLAPSED and EXPANDED and records the new state under position. NONE, or
     * any other value, does nothing, so text of three lines or fewer never toggles.
     */
    public void toggleExpand(int position, int state, final PlayerShowViewHolder vh) {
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
     * Holds the row's views, looked up once when the row is inflated; the avatar view is cast to
     * CircleImageView.
     */
    static class PlayerShowViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView userName;
        ImageView topSign;
        TextView content;
        RecyclerView photos;
        TextView position;
        RecyclerView comments;
        TextView time;
        ImageView divider;

        //--点赞,评论
        ImageView likeIcon;
        TextView likeNum;
        ImageView commitIcon;
        TextView commitNum;
        LinearLayout commitLayout;
        TextView expandButton;
        TextView moreCommentsButton;


        public PlayerShowViewHolder(View itemView) {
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
     * Sends a like for the post at position. On success the model's count rises by one, for
     * example from 7 to 8, and the post is marked liked.
     */
    public void praise(final int position, final PlayerShowViewHolder vh) {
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
                // The model is updated whether or not the row still shows this post, so the stored
                // count and liked flag are correct for later binds.
                items.get(position).setPraiseNum(oldCount + 1);
                items.get(position).setLike(true);   //  更改赞的状态
            }

            @Override
            public void onFailure(int i, String result) {
                // On failure only the server's message is toasted; the count and the like state
                // stay as they were.
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
