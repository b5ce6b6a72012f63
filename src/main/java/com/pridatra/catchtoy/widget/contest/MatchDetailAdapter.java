/*
 * Drives a contest detail list. Position 0 is a header built from the contest, and later positions
 * show beans from items as either check-in rows or prize ranking rows, chosen by contest status.
 * Header binding hides every stage section and then shows those for the current status. It may
 * also start one shared CountDownTimer; when that timer finishes it swaps sections and wires the
 * payment or match-room clicks. Payment clicks create an order through ServerApi and hand the
 * reply to Alipay or WeChat. appendItems and clearItems change the rows, and updateContest
 * refreshes the header.
 */
package com.pridatra.catchtoy.widget.contest;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.RechargeActivity;
import com.pridatra.catchtoy.activity.contest.MatchRoomsActivity;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.WeChatPayInfo;
import com.pridatra.catchtoy.bean.contest.MatchDetailCheckInData;
import com.pridatra.catchtoy.bean.contest.MatchDetailRankData;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.d.pay.AlipayHelper;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * T is the row bean type. onBindViewHolder casts items to TicketListBean for check-in rows and to
 * RankListBean for prize rows, so the list must hold whichever type getViewTypeForPosition picks
 * for the current contest status, or the cast throws.
 */
public class MatchDetailAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHECK_IN_USER = 1;
    private static final int VIEW_TYPE_PRIZE_USER = 2;

    /**
     * Code strings compared with equals or in the switch: the first against the user's ticket
     * status, the rest against contest.getStatus(); the switch also uses the literal codes "4" and
     * "7" to "10".
     */
    private static final String TICKET_STATUS_NOT_CHECKED_IN = "0";
    private static final String STATUS_PAID = "2";
    private static final String STATUS_CANCELLED = "5";
    private static final String STATUS_ENDED = "6";
    private static final String STATUS_CHECK_IN = "7";

    private static final String TAG  = MatchDetailAdapter.class.getSimpleName();

    /**
     * Used to load Glide images and as the context for both payment SDK calls.
     */
    private BaseActivity activity;
    /**
     * Drives the header content and also decides the row type of every non-header position.
     */
    private MatchesData.ContestListBean contest;

    /**
     * Row beans, offset by one from adapter positions because the header takes position 0.
     */
    private List<T> items = new ArrayList();

    public MatchDetailAdapter(BaseActivity activity,MatchesData.ContestListBean contest){
        this.activity = activity;
        this.contest = contest;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value other than header or check-in falls
        // through to the prize row layout.
        if(viewType == VIEW_TYPE_HEADER){
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_match_detail,parent,false));
        }else if(viewType == VIEW_TYPE_CHECK_IN_USER){
            return new CheckInUserItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_match_detail_check_in_user,parent,false));
        }else {
            return new PrizeUserItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_match_detail_prize_user, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DebugLog.logError(TAG,"onBindViewHolder--->"+position);
        final Resources resources = AppContext.getInstance().getResources();
        if(holder instanceof HeaderViewHolder){
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.name.setText(contest.getName());

            // Builds "<date>  <start>-<end>" from Unix-second timestamps, multiplied by 1000 to
            // get the milliseconds that Date expects; SimpleDateFormat here uses the device's
            // default time zone.
            String time = (new SimpleDateFormat(resources.getString(R.string.match_item_date_format2))).format(
                    new Date(Long.valueOf(contest.getGame_start_at())*1000L))+"  "
                    +(new SimpleDateFormat(resources.getString(R.string.match_item_time_format)))
                    .format(new Date(Long.valueOf(contest.getGame_start_at())*1000L))
                    +"-"+(new SimpleDateFormat(resources.getString(R.string.match_item_time_format)))
                    .format(new Date(Long.valueOf(contest.getGame_end_at())*1000L));
            // Fills the base info template with the time range, fee, game count, game time, and a
            // ticketCount/ticket_max figure such as 12/50.
            String info = String.format(Locale.getDefault(),resources.getString(R.string.match_base_info_format),time,
                    contest.getTicket_fee(),contest.getGame_num(),contest.getGame_time(),contest.getTicketCount()+"/"
                            +contest.getTicket_max());
            headerViewHolder.baseInfo.setText(info);
            // Five rank bonus values, one per line, from first to fifth.
            headerViewHolder.prizeInfo.setText(contest.getRankBonus().getFirst()+"\n"+contest.getRankBonus().getSecond()
                    +"\n"+contest.getRankBonus().getThree()+"\n"+contest.getRankBonus().getFour()
                    +"\n"+contest.getRankBonus().getFive());

            headerViewHolder.rules.setText(contest.getHint());

            // A recycled or rebound header keeps the visibility set for its previous status, so
            // every stage section and both list headers are hidden first. The switch then turns on
            // only what the current status needs, and an unknown status leaves everything hidden.
            headerViewHolder.prizeUserListHeader.setVisibility(View.GONE);
            headerViewHolder.checkInListHeader.setVisibility(View.GONE);
            headerViewHolder.checkInLayout.setVisibility(View.GONE);
            headerViewHolder.endAndCancelLayout.setVisibility(View.GONE);
            headerViewHolder.prepareLayout.setVisibility(View.GONE);
            headerViewHolder.playingLayout.setVisibility(View.GONE);
            headerViewHolder.checkedLayout.setVisibility(View.GONE);

            switch (contest.getStatus()){
                case "4":
                    //赛事结束,已结束布局与已取消布局相同
                    headerViewHolder.endAndCancelLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.prizeUserListHeader.setVisibility(View.VISIBLE);
                    headerViewHolder.endImage.setImageResource(R.mipmap.match_end);
                    headerViewHolder.endContent.setText("已结束");
                    break;
                case STATUS_CANCELLED:
                    //赛事已取消，布局与已结束相同，区别在于文字提示不一样
                    headerViewHolder.endAndCancelLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.prizeUserListHeader.setVisibility(View.VISIBLE);
                    headerViewHolder.endImage.setImageResource(R.mipmap.match_end);
                    headerViewHolder.endContent.setText("已取消");
                    break;
                case STATUS_ENDED:
                    //赛事结束,同 "4"
                    headerViewHolder.endAndCancelLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.prizeUserListHeader.setVisibility(View.VISIBLE);
                    headerViewHolder.endImage.setImageResource(R.mipmap.match_end);
                    headerViewHolder.endContent.setText("已结束");
                    break;
                // Counts down to ticket_start_at. When the timer finishes, it replaces the
                // preparing section with the payment section and wires both payment icons. If the
                // start time has already passed, the countdown just reads 00:00:00 and the payment
                // section stays hidden.
                case "7":
                    //报名开始前倒计时，结束后显示报名支付入口
                    headerViewHolder.checkInListHeader.setVisibility(View.VISIBLE);
                    headerViewHolder.prepareLayout.setVisibility(View.VISIBLE);

                    long untilTicketStart = Long.valueOf(contest.getTicket_start_at())*1000L - System.currentTimeMillis();
                    // Only one timer is kept. The earlier one is cancelled so it cannot keep
                    // writing into a holder that now shows a different state.
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if(untilTicketStart > 0){
                        DebugLog.logError(TAG,"CountDown-->"+untilTicketStart);
                        countDownTimer = new CountDownTimer(untilTicketStart,1000){

                            @Override
                            public void onTick(long l) {
                                // Splits the remaining milliseconds into h:m:s. For l = 3,725,000
                                // this gives 1 hour, (125,000/60)/1000 = 2 minutes and 5,000/1000
                                // = 5 seconds, shown as 01:02:05.
                                int hours = (int)(l/(60*60*1000));
                                int minute = (int)((l%(60*60*1000)/60)/1000);
                                int second  = (int)((l%(1000*60))/1000);
                                headerViewHolder.timeCountDownTv.setText("报名即将开始\n"+String.format("%02d",hours)+":"+String.format("%02d",minute)
                                        +":"+String.format("%02d",second));
                            }

                            @Override
                            public void onFinish() {
                                headerViewHolder.prepareLayout.setVisibility(View.GONE);
                                headerViewHolder.checkInLayout.setVisibility(View.VISIBLE);

                                // One listener serves both icons; requestPayment tells them apart
                                // by the id of the clicked view.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPayment(v,headerViewHolder);
                                    }
                                };
                                headerViewHolder.wechatPay.setOnClickListener(listener);
                                headerViewHolder.alipay.setOnClickListener(listener);
                            }
                        }.start();
                    }else {
                        headerViewHolder.timeCountDownTv.setText("00:00:00");
                    }

                    break;
                // The user's ticket status picks the branch. "0" shows the payment section at
                // once; any other value shows the checked-in section with a countdown to game
                // start in checkedContent.
                case "8":
                    headerViewHolder.checkInListHeader.setVisibility(View.VISIBLE);
                    if(contest.getUserTicket().getStatus().equals(TICKET_STATUS_NOT_CHECKED_IN)) {
                        //未签到，显示签到布局
                        headerViewHolder.checkInLayout.setVisibility(View.VISIBLE);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPayment(v,headerViewHolder);
                            }
                        };
                        headerViewHolder.wechatPay.setOnClickListener(listener);
                        headerViewHolder.alipay.setOnClickListener(listener);
                    }else {
                        //签到之后进行开赛倒计时，开赛之后进入游戏或者观看比赛
                        headerViewHolder.checkedLayout.setVisibility(View.VISIBLE);

                        // If game start has already passed, no timer is created and only the
                        // checked-in section stays visible.
                        long untilGameStart = Long.valueOf(contest.getGame_start_at())*1000L - System.currentTimeMillis();
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if(untilGameStart > 0){
                            DebugLog.logError(TAG,"CountDown-->"+untilGameStart);
                            countDownTimer = new CountDownTimer(untilGameStart,1000){

                                @Override
                                public void onTick(long l) {
                                    int hours = (int)(l/(60*60*1000));
                                    int minute = (int)((l%(60*60*1000)/60)/1000);
                                    int second  = (int)((l%(1000*60))/1000);
                                    headerViewHolder.checkedContent.setText("游戏即将开始\n"+String.format("%02d",hours)+":"+String.format("%02d",minute)
                                            +":"+String.format("%02d",second));
                                }

                                @Override
                                public void onFinish() {
                                    headerViewHolder.checkedLayout.setVisibility(View.GONE);
                                    headerViewHolder.playingLayout.setVisibility(View.VISIBLE);
                                    // Reads the ticket status again when the timer ends: "0"
                                    // offers watching the match and any other value offers
                                    // starting the game; both open the match rooms screen.
                                    if(contest.getUserTicket().getStatus().equals(TICKET_STATUS_NOT_CHECKED_IN)){
                                        headerViewHolder.playingContent.setText("观看比赛");
                                    }else {
                                        headerViewHolder.playingContent.setText("开始游戏");
                                    }
                                    headerViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //游戏开始之后点击跳转到比赛房间
                                            openMatchRooms(contest);
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                    break;
                // Counts down to game start in the preparing section's timeCountDownTv. onFinish
                // hides both the preparing and checked-in sections before showing the playing
                // section.
                case "9":
                    //开赛前倒计时，开赛之后进入游戏或者观看比赛
                    headerViewHolder.checkInListHeader.setVisibility(View.VISIBLE);
                    headerViewHolder.prepareLayout.setVisibility(View.VISIBLE);

                    long untilGameStart = Long.valueOf(contest.getGame_start_at())*1000L - System.currentTimeMillis();
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if(untilGameStart > 0){
                        DebugLog.logError(TAG,"CountDown-->"+untilGameStart);
                        countDownTimer = new CountDownTimer(untilGameStart,1000){

                            @Override
                            public void onTick(long l) {
                                int hours = (int)(l/(60*60*1000));
                                int minute = (int)((l%(60*60*1000)/60)/1000);
                                int second  = (int)((l%(1000*60))/1000);
                                headerViewHolder.timeCountDownTv.setText("游戏即将开始\n"+String.format("%02d",hours)+":"+String.format("%02d",minute)
                                        +":"+String.format("%02d",second));
                            }

                            @Override
                            public void onFinish() {
                                headerViewHolder.prepareLayout.setVisibility(View.GONE);
                                headerViewHolder.checkedLayout.setVisibility(View.GONE);
                                headerViewHolder.playingLayout.setVisibility(View.VISIBLE);
                                if(contest.getUserTicket().getStatus().equals(TICKET_STATUS_NOT_CHECKED_IN)){
                                    headerViewHolder.playingContent.setText("观看比赛");
                                }else {
                                    headerViewHolder.playingContent.setText("开始游戏");
                                }
                                headerViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //游戏开始之后点击跳转到比赛房间
                                        openMatchRooms(contest);
                                    }
                                });
                            }
                        }.start();
                    }else {
                        headerViewHolder.timeCountDownTv.setText("00:00:00");
                    }
                    break;
                // The game is already running: no timer, and the playing section is shown at once
                // together with the prize list header.
                case "10":
                    //比赛已经开始，点击跳转房间
                    headerViewHolder.playingLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.prizeUserListHeader.setVisibility(View.VISIBLE);
                    if(contest.getUserTicket().getStatus().equals(TICKET_STATUS_NOT_CHECKED_IN)){
                        headerViewHolder.playingContent.setText("观看比赛");
                    }else {
                        headerViewHolder.playingContent.setText("开始游戏");
                    }
                    headerViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //游戏开始之后点击跳转到比赛房间
                            openMatchRooms(contest);
                        }
                    });
                    break;
                default:
                    break;
            }
        }else if(holder instanceof CheckInUserItemViewHolder){
            // position - 1 maps the adapter position to items because the header sits at 0. The
            // displayed rank is the adapter position itself, so the first row reads 1.
            MatchDetailCheckInData.TicketListBean bean =
                    (MatchDetailCheckInData.TicketListBean)items.get(position-1);
            CheckInUserItemViewHolder checkInUserItemViewHolder = (CheckInUserItemViewHolder)holder;
            // created_at is in seconds and is shown only as a time of day, in the same format as
            // the header times.
            checkInUserItemViewHolder.checkInTime.setText((new SimpleDateFormat(resources
                    .getString(R.string.match_item_time_format))).format(new Date(Long.valueOf(bean
                    .getCreated_at())*1000l)));
            checkInUserItemViewHolder.nickName.setText(bean.getNickname());
            checkInUserItemViewHolder.rank.setText(String.valueOf(position));
            // Glide ties the avatar load to the activity's lifecycle and cross-fades it into the
            // circular image view.
            Glide.with(activity).load(bean.getAvatar()).transition(DrawableTransitionOptions.withCrossFade()).into(checkInUserItemViewHolder.userIcon);
        }else {
            MatchDetailRankData.RankListBean bean =
                    (MatchDetailRankData.RankListBean)items.get(position-1);
            PrizeUserItemViewHolder prizeUserItemViewHolder = (PrizeUserItemViewHolder)holder;
            prizeUserItemViewHolder.prize.setText(bean.getGame_use());
            prizeUserItemViewHolder.nickName.setText(bean.getNickname());
            Glide.with(activity).load(bean.getAvatar()).transition(DrawableTransitionOptions.withCrossFade()).into(prizeUserItemViewHolder.userIcon);
            // Reads as prize_yes/game_use, for example 3/10.
            prizeUserItemViewHolder.catchCount.setText(bean.getPrize_yes()+"/"+bean.getGame_use());
            prizeUserItemViewHolder.prize.setText(bean.getRank_bonus());
            // time_total is a count of seconds: 125 gives 125/60 = 2 and 125%60 = 5, shown as
            // 02分05秒.
            int minute = Integer.valueOf(bean.getTime_total())/60;
            int second = Integer.valueOf(bean.getTime_total())%60;
            prizeUserItemViewHolder.usedTime.setText(String.format("%02d",minute)+"分"
                    +String.format("%02d",second)+"秒");

            // Positions 1 to 3 show a medal image and hide the number, while later positions do
            // the reverse. Both branches set the visibility of both views because a recycled
            // holder keeps the previous row's state.
            if(position < 4){
                prizeUserItemViewHolder.rankText.setVisibility(View.GONE);
                if(position == 1){
                    prizeUserItemViewHolder.rankImage.setImageResource(R.mipmap.prize_first);
                }
                if(position == 2){
                    prizeUserItemViewHolder.rankImage.setImageResource(R.mipmap.prize_second);
                }
                if(position == 3){
                    prizeUserItemViewHolder.rankImage.setImageResource(R.mipmap.prize_third);
                }
                prizeUserItemViewHolder.rankImage.setVisibility(View.VISIBLE);
            }else {
                prizeUserItemViewHolder.rankImage.setVisibility(View.GONE);
                prizeUserItemViewHolder.rankText.setVisibility(View.VISIBLE);
                prizeUserItemViewHolder.rankText.setText(String.valueOf(position));
            }
        }
    }

    /**
     * Shared by every header bind. Each case cancels the previous timer before creating a new one,
     * so at most one runs at a time.
     */
    private CountDownTimer countDownTimer;

    /** Stops the countdown when the screen goes. */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Maps the clicked icon to a pay type (alipay's id gives 1, anything else gives 2). It then
     * asks the server to create a ticket order for this contest and passes the reply to the
     * matching payment SDK.
     */
    private void requestPayment(final View view,HeaderViewHolder headerViewHolder){
        int payType=2;//1支付宝支付，2微信支付
        if(view.getId() == headerViewHolder.alipay.getId()){
            payType=1;
        }else {
            payType=2;
        }
        // Copied into a final local so the anonymous callback can read it.
        final int finalPayType = payType;
        ServerApi.createContestTicketOrder(payType, contest.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int errorCode, String errorMsg, String msg) {
                // For Alipay, msg goes to AlipayHelper unchanged, with RechargeActivity's result
                // handler built on the application context.
                if (finalPayType == 1) {//支付宝
                    AlipayHelper.pay(activity, msg, new RechargeActivity.PayResultHandler(activity.getApplicationContext()));
                } else {
                    // 微信支付
                    Gson gson = new Gson();
                    // For WeChat, msg is parsed as JSON into WeChatPayInfo, and its fields are
                    // copied one to one into the SDK's PayReq; the timestamp becomes a string
                    // because that is how PayReq holds it.
                    final WeChatPayInfo bean = gson.fromJson(msg, WeChatPayInfo.class);
                    PayReq request = new PayReq();
                    request.appId = bean.getAppid();
                    request.partnerId = bean.getPartnerid();
                    request.prepayId = bean.getPrepayid();
                    request.packageValue = bean.getPackageX();
                    request.nonceStr = bean.getNoncestr();
                    request.timeStamp = String.valueOf(bean.getTimestamp());
                    request.sign = bean.getSign();
                    WxApiHelper.getWxApi(activity).sendReq(request);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Without a network connection, a generic network message is shown instead of the
                // server's errorMsg; otherwise errorMsg is shown.
                if (!NetworkUtil.isNetworkConnected()) {
                    Toast.makeText(view.getContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeForPosition(position);
    }

    /**
     * Position 0 is the header. Every other position gets the same type: check-in rows for
     * statuses 7, 8, 9 and 5, and prize rows for all others. When the contest status changes, the
     * type therefore changes for all rows together.
     */
    private int getViewTypeForPosition(int position){
        if(position == 0){
            return VIEW_TYPE_HEADER;
        }else{
            if(contest.getStatus().equals("7")
                    || contest.getStatus().equals("8") || contest.getStatus().equals("9")
                    || contest.getStatus().equals(STATUS_CANCELLED)){
                return VIEW_TYPE_CHECK_IN_USER;
            }else {
                return VIEW_TYPE_PRIZE_USER;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; a null list still yields the header alone.
        return items ==null?1:items.size()+1;
    }

    /**
     * Insertion starts one past the current list size to skip the header. With 3 rows present and
     * 2 appended, positions 4 and 5 are reported as inserted.
     */
    public void appendItems(List<T> items){
        int startPosition = this.items.size()+1;
        this.items.addAll(items);
        notifyItemRangeInserted(startPosition,items.size());
    }

    /**
     * Replaces the contest and rebinds only the header. The running timer is cancelled so that the
     * header's next bind can start one for the new state.
     */
    public void updateContest(MatchesData.ContestListBean contest){
        this.contest = contest;
        notifyItemChanged(0);
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Swaps in an empty list and redraws everything, which leaves only the header.
     */
    public void clearItems(){
        if(items != null){
            items = new ArrayList<T>();
        }
        notifyDataSetChanged();
    }

    /**
     * 打开比赛房间
     */
    private void openMatchRooms(MatchesData.ContestListBean bean){
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required; the contest travels as a Parcelable under the key "match_machine_list_info".
        Intent intent = new Intent(AppContext.getInstance(), MatchRoomsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("match_machine_list_info",bean);
        intent.putExtras(bundle);
        AppContext.getInstance().startActivity(intent);
    }

    /**
     * Row for one checked-in user. Its fields are filled by the generated binder when the
     * constructor calls ButterKnife.bind.
     */
    static class CheckInUserItemViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.rank_text)
        TextView rank;
        @Bind(R.id.head_img)
        CircleImageView userIcon;
        @Bind(R.id.nick_name)
        TextView nickName;
        @Bind(R.id.check_in_time)
        TextView checkInTime;

        public CheckInUserItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Row for one ranked player. It holds both a medal image and a rank text, and the adapter
     * shows one of the two.
     */
    static class PrizeUserItemViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.rank_img)
        ImageView rankImage;
        @Bind(R.id.rank_text)
        TextView rankText;
        @Bind(R.id.head_img)
        CircleImageView userIcon;
        @Bind(R.id.nick_name)
        TextView nickName;
        @Bind(R.id.catch_count)
        TextView catchCount;
        @Bind(R.id.used_time)
        TextView usedTime;
        @Bind(R.id.prize)
        TextView prize;

        public PrizeUserItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Header holder. The RelativeLayout and LinearLayout fields are the stage sections toggled per
     * contest status, and the timers update the text and image fields inside them.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.match_name)
        TextView name;
        @Bind(R.id.base_info)
        TextView baseInfo;
        @Bind(R.id.prize_info)
        TextView prizeInfo;
        @Bind(R.id.rules)
        TextView rules;
        @Bind(R.id.check_in_layout)
        LinearLayout checkInLayout;//签到布局
        @Bind(R.id.ali_pay)
        ImageView alipay;
        @Bind(R.id.wechat_pay)
        ImageView wechatPay;
        @Bind(R.id.checked_in_layout)
        RelativeLayout checkedLayout;//检票布局
        @Bind(R.id.checked_content)
        TextView checkedContent;
        @Bind(R.id.prepare_layout)
        RelativeLayout prepareLayout;//准备布局
        @Bind(R.id.prepare_image)
        ImageView prepareImage;
        @Bind(R.id.time_count_down)
        TextView timeCountDownTv;
        @Bind(R.id.playing_layout)
        RelativeLayout playingLayout;//进入比赛布局
        @Bind(R.id.playing_content)
        TextView playingContent;
        @Bind(R.id.playing_image)
        ImageView actionButton;//观看比赛或者开始游戏
        @Bind(R.id.end_image)
        ImageView endImage;//结束标志
        @Bind(R.id.end_content)
        TextView endContent;//区别：已取消、已结束
        @Bind(R.id.end_and_cancel_layout)
        RelativeLayout endAndCancelLayout;
        @Bind(R.id.check_in_user_list_header)
        RelativeLayout checkInListHeader;
        @Bind(R.id.prize_user_list_header)
        RelativeLayout prizeUserListHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
