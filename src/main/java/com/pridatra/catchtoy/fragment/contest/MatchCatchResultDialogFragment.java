/*
 * Shows a dialog with a player's contest result. newInstance puts the ranking data and a result
 * type into the fragment arguments. onCreateView inflates the layout and binds the views.
 * onViewCreated then reads the arguments back and fills in the title, rank, prize count, attempts
 * and total time, and the OK button closes the dialog.
 */
package com.pridatra.catchtoy.fragment.contest;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.contest.RankData;

/**
 * description  比赛抓取结果
 */
public class MatchCatchResultDialogFragment extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.rank)
    TextView mCurrentRank; // 当前排名
    @Bind(R.id.prize_count)
    TextView mPrizeCount; // 已中奖个数
    @Bind(R.id.used_count)
    TextView mUsedCount; // 已使用次数,总次数
    @Bind(R.id.total_time)
    TextView mTotalTime; // 总用时 秒
    @Bind(R.id.ok)
    Button mOk;
    @Bind(R.id.title)
    TextView mTitle;

    private RankData rankData; // 排行榜信息
    private int resultType; // 0 继续加油 1 棒棒哒

    /**
     * Use this factory rather than the constructor. onViewCreated reads "rank_info" and
     * "result_type" from the arguments, and they survive re-creation of the fragment.
     */
    public static MatchCatchResultDialogFragment newInstance(RankData rankData, int resultType) {
        Bundle args = new Bundle();
        args.putParcelable("rank_info", rankData);
        args.putInt("result_type", resultType);
        MatchCatchResultDialogFragment fragment = new MatchCatchResultDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_dialog_result, container);
        ButterKnife.bind(this, view);
        setCancelable(true);
        // The window background is made transparent so only the layout's own drawn background
        // shows around the dialog content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This relies on arguments set by newInstance. Without them getArguments() returns null
        // and this line throws.
        rankData = getArguments().getParcelable("rank_info");
        resultType = getArguments().getInt("result_type");
        // Any result type other than 0 or 1 leaves the title with whatever text and colour the
        // layout gives it.
        switch (resultType) {
            case 0:
                mTitle.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_match_status_playing));
                mTitle.setText("亲！加油啊！");
                break;
            case 1:
                mTitle.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_item_count_text_color));
                mTitle.setText("哇！棒棒嗒！");
                break;
        }
        mCurrentRank.setText("当前排名:第" + rankData.getContest_rank() + "名");
        mPrizeCount.setText("已抓中个数:" + rankData.getPrize_yes() + "个");
        // Shows the attempts used over the total allowed, for example 3 used of 5 as "3/5".
        mUsedCount.setText("已使用:" + rankData.getGame_use() + "/" + rankData.getGame_num() + "次");
        // The total seconds are split into minutes and seconds. For example 125 gives minute 2 and
        // second 5, shown as "02分05秒". %02d only pads, so 6000 seconds shows "100分00秒".
        int minute = Integer.valueOf(rankData.getTime_total()) / 60;
        int second = Integer.valueOf(rankData.getTime_total()) % 60;
        mTotalTime.setText("总用时:" + String.format("%02d", minute) + "分" + String.format("%02d", second) + "秒");

        mOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok: // ok
                // The state-loss variant lets a tap arriving after the host has saved its state
                // still close the dialog without an exception.
                dismissAllowingStateLoss();
                break;
        }
    }
}
