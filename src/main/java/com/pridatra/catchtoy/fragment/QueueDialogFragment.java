/*
 * Dialog shown once a queue turn is ready, counting down while the user chooses to play or to
 * cancel. The QueueOkInfo passed to newInstance supplies the wait time, the room id and the
 * contest id. Play enters either a contest room, through two chained requests, or a plain play
 * room, through an AsyncTask, and dismisses at once; the requests finish later and start the
 * activity from the application context. Cancel, or the countdown running out, tells the host
 * through QueueCallback, asks the server to cancel and dismisses. The host's callback also decides
 * whether the target room is the one it already shows.
 */
package com.pridatra.catchtoy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.PlayActivity;
import com.pridatra.catchtoy.activity.contest.MatchPlayActivity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.CountDownView;

public class QueueDialogFragment extends DialogFragment implements View.OnClickListener, CountDownView.CountDownListener {

    private static final String TAG = QueueDialogFragment.class.getSimpleName();

    @Bind(R.id.count_down)
    CountDownView mCountDownView;
    @Bind(R.id.cancel)
    Button mCancel;
    @Bind(R.id.to_play)
    Button mToPlayGame;

    private QueueOkInfo queueInfo;
    /**
     * Set by the host with setCallback and may stay null; every use checks for that.
     */
    private QueueCallback callback;

    public static QueueDialogFragment newInstance(QueueOkInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("QueueOkInfo", info);
        QueueDialogFragment fragment = new QueueDialogFragment();
        // Not cancelable, so back or a touch outside cannot close it; only the two buttons or the
        // countdown do.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_queue, container);
        ButterKnife.bind(this, rootView);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queueInfo = getArguments().getParcelable("QueueOkInfo");
        // The countdown starts from the wait value in the queue data, but it only runs once
        // onResume starts it.
        mCountDownView.setCountdownTime(queueInfo.getData().getWaitUser());
        mCountDownView.setCountDownListener(this);
        mCancel.setOnClickListener(this);
        mToPlayGame.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the countdown is started again each time the dialog comes
        // back.
        mCountDownView.start();
    }

    @Override
    public void onCountDownFinished() {
        // Running out of time takes exactly the cancel path: the host is notified, a server cancel
        // is sent and the dialog is dismissed.
        onClick(mCancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_play:
                // Any contest id other than "0" goes to a contest room; "0" goes to the plain play
                // room.
                if (!queueInfo.getData().getContestId().equals("0")) {
                    enterMatchRoom(queueInfo.getData().getContestId(), queueInfo
                            .getData().getRoomId());
                } else {
                    enterPlayRoom(queueInfo.getData().getRoomId());
                }
                // Dismissed right away; the room requests keep running and use AppContext rather
                // than this fragment's activity.
                dismissAllowingStateLoss();
                break;
            case R.id.cancel:
                if (callback!=null){
                    callback.onCancel();
                }
                // The cancel request's outcome is ignored; the dialog closes either way.
                ServerApi.cancelGame(queueInfo.getData().getRoomId(), new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String msg, String json) {
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                    }
                });
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setCallback(QueueCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host that shows the dialog. getRoomId gives the room the host currently
     * shows, and onAlreadyInRoom and onLeaveRoom are called before entering a room. onCancel is
     * called when the user cancels or time runs out.
     */
    public interface QueueCallback {
        int getRoomId();

        void onAlreadyInRoom();

        void onLeaveRoom();

        void onCancel();
    }

    private void enterMatchRoom(final String contestId, final String roomId) {
        // First fetches the room, then the contest; the activity only starts when both succeed.
        ServerApi.getContestRoomInfo(contestId, roomId, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, String msg, String content) {
                // 获取房间信息成功
                if (!TextUtils.isEmpty(content)) {

                    final Gson gson = new Gson();
                    final RoomInfo mCurrRoomInfo = gson.fromJson(content, RoomInfo.class);
                    ServerApi.getContestInfo(contestId, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String msg, String content) {
                            MatchesData.ContestListBean mCurrMatchInfo = gson.fromJson(content,
                                    MatchesData.ContestListBean.class);
                            // Only a MatchPlayActivity host is checked. If it already shows room
                            // 12 and roomId is "12", it is told so and nothing starts; otherwise
                            // it is told to leave. Integer.valueOf throws if roomId is not a
                            // number.
                            if (callback != null && callback instanceof MatchPlayActivity) {
                                if (callback.getRoomId() == Integer.valueOf
                                        (roomId)) {
                                    callback.onAlreadyInRoom();
                                    return;
                                } else {
                                    callback.onLeaveRoom();
                                }
                            }

                            Intent intent = new Intent(AppContext.getInstance(),
                                    MatchPlayActivity.class);
                            // Starting an activity from the application context needs a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            // The extras carry FROM_QUEUE as the source plus both parsed objects.
                            bundle.putInt("match_from", MatchPlayActivity.FROM_QUEUE);
                            bundle.putParcelable("match_room_info", mCurrRoomInfo);
                            bundle.putParcelable("room_match_info", mCurrMatchInfo);
                            intent.putExtras(bundle);
                            AppContext.getInstance().startActivity(intent);

                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    DebugLog.logInfo("ToysAdapter", "get Room info error");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // With no connection the toast names the network problem; otherwise a generic
                // failure text is shown.
                if (!NetworkUtil.isNetworkConnected()) {
                    Toast.makeText(AppContext.getInstance(), R.string.network_exception,
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }

                DebugLog.logInfo("ToysAdapter", statusCode + ":" + errorMsg);

            }
        });

    }

    private void enterPlayRoom(final String roomId) {
        new AsyncTask<Void, Void, String>() {

            // Filled by the success callback and returned from doInBackground; it stays null if
            // the request failed or had not answered by then.
            private String roomJson = null;

            @Override
            protected String doInBackground(Void... params) {
                ServerApi.getRoomMachine(roomId, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String msg, String content) {
                        DebugLog.logInfo(TAG, content);
                        roomJson = content;
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        DebugLog.logInfo(TAG, statusCode + ":" + errorMsg);
                    }
                });
                return roomJson;
            }

            @Override
            protected void onPostExecute(String json) {

                // A null or empty reply is only logged, and no room is entered.
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    RoomInfo mRoomInfo = gson.fromJson(json, RoomInfo.class);

                    // Same room check as the contest path, applied only when the host is a
                    // PlayActivity.
                    if (callback != null && callback instanceof PlayActivity) {
                        if (callback.getRoomId() == Integer.valueOf
                                (roomId)) {
                            callback.onAlreadyInRoom();
                            return;
                        } else {
                            callback.onLeaveRoom();
                        }
                    }

                    Intent intent = new Intent(AppContext.getInstance(), PlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // Puts 2 under the "from" key, with the parsed room under "room_info".
                    bundle.putInt("from", 2);
                    bundle.putParcelable("room_info", mRoomInfo);
                    intent.putExtras(bundle);
                    AppContext.getInstance().startActivity(intent);

                } else {
                    DebugLog.logInfo(TAG, "get Room info error");
                }
            }
        }.execute();
    }

}
