/*
 * Shows a list of contests as cards in a RecyclerView, each card styled by the contest's status
 * code. addContests appends pages of contests and clear drops them. onBindViewHolder reads the
 * contest at a position and picks texts, colours and backgrounds from its status and from whether
 * the signed-in user holds its ticket. It then fills in the start time, the fee and the five rank
 * bonuses. A tap on a card looks up the contest by the position stored as the card's tag and opens
 * the detail screen with that contest as a Parcelable extra.
 */
package com.pridatra.catchtoy.widget.contest;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.contest.MatchDetailActivity;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Status codes are held as strings and compared with the contest's getStatus() value in the
     * switch of onBindViewHolder.
     */
    public static final String STATUS_ENDED = "4";
    public static final String STATUS_PREPARE = "7";
    public static final String STATUS_SIGNUP = "8";
    public static final String STATUS_WAITING = "9";
    public static final String STATUS_PLAYING = "10";
    public static final String STATUS_CLOSED = "6";
    public static final String STATUS_CANCELED = "5";

    private static final String TAG = MatchesAdapter.class.getSimpleName();

    /**
     * Backing data for every position; only addContests and clear change it, and both notify the
     * RecyclerView.
     */
    private List<MatchesData.ContestListBean> contests = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item_match layout, whatever the view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
        return new MatchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DebugLog.logError(TAG, "onBindViewHolder--->" + position);
        final Resources resources = AppContext.getInstance().getResources();
        final MatchesData.ContestListBean listBean = contests.get(position);
        MatchItemViewHolder matchItemViewHolder = (MatchItemViewHolder) holder;
        // The position is stored on the card, so the click listener set at the end of this method
        // can read it back when the card is tapped.
        matchItemViewHolder.itemLayout.setTag(position);
        // The texts set on startTime and startDateAndPrice here are overwritten after the switch
        // by values built from the contest's start time and fee.
        matchItemViewHolder.startTime.setText("开始时间:20点30");
        matchItemViewHolder.startDateAndPrice.setText("2018/3/8  30元专场");
        // Each status sets either the background or the image of bgPart; both are cleared first.
        matchItemViewHolder.bgPart.setBackground(null);
        matchItemViewHolder.bgPart.setImageDrawable(null);
        // Holders are recycled, so each case sets the status views again. A status that matches no
        // case falls to default and keeps whatever the holder's previous contest left in those
        // views, except bgPart, which was cleared above.
        switch (listBean.getStatus()) {
            case STATUS_PREPARE:
                matchItemViewHolder.statusTitle.setText("预热中  ");
                matchItemViewHolder.checkInInfo.setVisibility(View.VISIBLE);
                // The action label depends on whether the session user's id equals the user id on
                // the contest's ticket; one label is used when they match, another otherwise.
                if(SessionManager.getInstance().getUserInfo().id.equals(listBean.getUserTicket().getUser_id())){
                    matchItemViewHolder.actionContent.setText("已报名");
                }else{
                    matchItemViewHolder.actionContent.setText("预热中");
                }
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_prepare);
                matchItemViewHolder.bgPart.setBackgroundResource(R.mipmap.match_bg_part_prepare);
                // Shown as tickets taken over the maximum: 12 and 50 give "12/50  ". Only the
                // prepare and signup cases update this text.
                matchItemViewHolder.countInfo.setText(listBean.getTicketCount() + "/" + listBean.getTicket_max() + "  ");
                matchItemViewHolder.prizeTitle.setText("实时奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                break;
            case STATUS_SIGNUP:
                matchItemViewHolder.statusTitle.setText("报名中  ");
                matchItemViewHolder.checkInInfo.setVisibility(View.VISIBLE);
                if(SessionManager.getInstance().getUserInfo().id.equals(listBean.getUserTicket().getUser_id())){
                    matchItemViewHolder.actionContent.setText("已报名");
                }else{
                    matchItemViewHolder.actionContent.setText("立即报名");
                }
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_prepare);
                matchItemViewHolder.bgPart.setBackgroundResource(R.mipmap.match_bg_part_prepare);
                matchItemViewHolder.countInfo.setText(listBean.getTicketCount() + "/" + listBean.getTicket_max() + "  ");
                matchItemViewHolder.prizeTitle.setText("实时奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                break;
            case STATUS_WAITING:
                matchItemViewHolder.statusTitle.setText("待开始  ");
                // The check-in block is made visible only for prepare and signup; every other
                // handled status hides it.
                matchItemViewHolder.checkInInfo.setVisibility(View.GONE);
                if(SessionManager.getInstance().getUserInfo().id.equals(listBean.getUserTicket().getUser_id())){
                    matchItemViewHolder.actionContent.setText("已报名");
                }else{
                    matchItemViewHolder.actionContent.setText("待开始");
                }
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_prepare);
                matchItemViewHolder.bgPart.setBackgroundResource(R.mipmap.match_bg_part_prepare);
                matchItemViewHolder.prizeTitle.setText("实时奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_prepare));
                break;
            case STATUS_PLAYING:
                matchItemViewHolder.statusTitle.setText("游戏中  ");
                matchItemViewHolder.checkInInfo.setVisibility(View.GONE);
                if(SessionManager.getInstance().getUserInfo().id.equals(listBean.getUserTicket().getUser_id())){
                    // In the playing state the matching ticket holder gets a different action
                    // label from everyone else.
                    matchItemViewHolder.actionContent.setText("开始游戏");
                }else{
                    matchItemViewHolder.actionContent.setText("观看比赛");
                }
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_playing);
                // Playing and ended cards set the image resource, while prepare-style cards set
                // the background.
                matchItemViewHolder.bgPart.setImageResource(R.mipmap.match_bg_part_playing);
                matchItemViewHolder.prizeTitle.setText("实时奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_playing));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_playing));
                break;
            // Closed (6) falls through to ended (4), so both show the same title, label, end-style
            // backgrounds and colours.
            case STATUS_CLOSED:
            case STATUS_ENDED:
                matchItemViewHolder.statusTitle.setText("已结束  ");
                matchItemViewHolder.checkInInfo.setVisibility(View.GONE);
                matchItemViewHolder.actionContent.setText("查看榜单");
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_end);
                matchItemViewHolder.bgPart.setImageResource(R.mipmap.match_bg_part_end);
                matchItemViewHolder.prizeTitle.setText("本场奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_end));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_end));
                break;
            // Canceled uses the same resources and action label as ended and differs only in its
            // title text.
            case STATUS_CANCELED:
                matchItemViewHolder.statusTitle.setText("已取消  ");
                matchItemViewHolder.checkInInfo.setVisibility(View.GONE);
                matchItemViewHolder.actionContent.setText("查看榜单");
                matchItemViewHolder.itemLayout.setBackgroundResource(R.mipmap.match_bg_end);
                matchItemViewHolder.bgPart.setImageResource(R.mipmap.match_bg_part_end);
                matchItemViewHolder.prizeTitle.setText("本场奖金:  ");
                matchItemViewHolder.startDateAndPrice.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_end));
                matchItemViewHolder.startTime.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_end));
                break;
            default:
                break;
        }
        // game_start_at is in seconds
        matchItemViewHolder.startDateAndPrice.setText(new SimpleDateFormat(resources.getString(R.string.match_item_date_format), Locale.getDefault())
                .format(new Date(Long.valueOf(listBean.getGame_start_at()) * 1000)) + "  " + listBean.getTicket_fee() + "元专场  ");
        // Both texts parse the string start time with Long.valueOf and multiply it by 1000 to get
        // the millisecond Date, so "1520000000" becomes 1520000000000 ms. Each text is formatted
        // with its own pattern from resources in the device locale. A non-numeric value throws
        // NumberFormatException.
        matchItemViewHolder.startTime.setText("开始时间:" + new SimpleDateFormat(resources.getString(R.string.match_item_time_format), Locale.getDefault())
                .format(new Date(Long.valueOf(listBean.getGame_start_at()) * 1000)) + "  ");
        // Each bonus value is concatenated with a trailing space, so the TextView receives a
        // String whatever type the getter returns.
        matchItemViewHolder.firstPrize.setText(listBean.getRankBonus().getFirst() + " ");
        matchItemViewHolder.secondPrize.setText(listBean.getRankBonus().getSecond() + " ");
        matchItemViewHolder.thirdPrize.setText(listBean.getRankBonus().getThree() + " ");
        matchItemViewHolder.fourthPrize.setText(listBean.getRankBonus().getFour() + " ");
        matchItemViewHolder.fifthPrize.setText(listBean.getRankBonus().getFive() + " ");

        // A new listener is set on each bind, replacing the one from the holder's previous use. It
        // reads the tag at click time and takes the contest from the current list.
        matchItemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMatchDetail(contests.get((int)v.getTag()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return (contests == null) ? 0 : contests.size();
    }

    /**
     * Appends a page and notifies only the new range, starting at the size read before addAll.
     * With 10 contests held and 5 added, rows 10 to 14 are reported as inserted.
     */
    public void addContests(List<MatchesData.ContestListBean> list) {
        int start = contests.size();
        contests.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }
    /**
     * Replaces the list with a new empty one and reports a full data change, so every row is
     * removed and getItemCount returns zero.
     */
    public void clear() {
        if (contests != null) {
            contests = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Starts the detail screen from the application context, which is not an Activity, so Android
     * requires FLAG_ACTIVITY_NEW_TASK. The contest goes in as the Parcelable extra "match_info".
     */
    private void openMatchDetail(MatchesData.ContestListBean matchInfo) {
        Intent intent = new Intent(AppContext.getInstance(), MatchDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("match_info", matchInfo);
        intent.putExtras(bundle);
        AppContext.getInstance().startActivity(intent);
    }

    /**
     * The fields are package-private so that the ViewBinder class in this package can assign them
     * directly.
     */
    static class MatchItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.status_title)
        TextView statusTitle;
        @Bind(R.id.count_info)
        TextView countInfo;
        @Bind(R.id.first)
        TextView firstPrize;
        @Bind(R.id.second)
        TextView secondPrize;
        @Bind(R.id.third)
        TextView thirdPrize;
        @Bind(R.id.fourth)
        TextView fourthPrize;
        @Bind(R.id.fifth)
        TextView fifthPrize;
        @Bind(R.id.start_time)
        TextView startTime;
        @Bind(R.id.start_date_and_price)
        TextView startDateAndPrice;
        @Bind(R.id.action_content)
        TextView actionContent;
        @Bind(R.id.check_in_info)
        RelativeLayout checkInInfo;
        @Bind(R.id.match_bg_part)
        ImageView bgPart;
        @Bind(R.id.prize_title)
        TextView prizeTitle;
        @Bind(R.id.item_layout)
        RelativeLayout itemLayout;
        public MatchItemViewHolder(View itemView) {
            super(itemView);
            // Fills every @Bind field from itemView through the ViewBinder class, and throws at
            // once if any id is missing.
            ButterKnife.bind(this, itemView);
        }
    }
}
