/*
 * Shows rooms as rows with a rounded image, a sequential number, a status badge and an action
 * button, and chooses what a tap does from each room's status. A row tap or the start button leads
 * to enterRoom, which fetches the room's details in an AsyncTask and opens PlayActivity with the
 * parsed RoomInfo. Before that, the start button compares the user's total_coin with the toy's
 * coin price and opens the recharge page when it falls short. On a busy room the button joins or
 * leaves the queue through ServerApi, and the returned status is written into the room's bean
 * before its row is redrawn.
 */
package com.pridatra.catchtoy.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.PlayActivity;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.QueueInfo;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.RoomListInfo;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.playershow.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Value of getMyQueuingIndex meaning the user holds no place in the room's queue.
     */
    public static final int NOT_QUEUING = -1;
    private static final String TAG = RoomListAdapter.class.getSimpleName();

    private static final int TYPE_MACHINE = 0;
    private static final int TYPE_OTHER = 1;
    private List<RoomListInfo.RoomListBean> roomList = new ArrayList<>();
    private BaseActivity activity;

    /**
     * toyInfo supplies the coin price checked before a game starts; activity is where the recharge
     * page is opened from.
     */
    public RoomListAdapter(ToyInfo toyInfo, BaseActivity activity) {
        this.toyInfo = toyInfo;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from item_machine, whatever the viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_machine, parent, false);
        return new RoomViewHolder(view);
    }

    private ToyInfo toyInfo;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resources resources = AppContext.getInstance().getResources();
        final RoomListInfo.RoomListBean roomListBean = roomList.get(position);

        RoomViewHolder roomHolder = (RoomViewHolder) holder;
        roomHolder.layout.setTag(position);

        // Shared by idle and busy rows: tapping the row body enters the room with
        // PlayActivity.FROM_LIST as the origin.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterRoom(roomListBean.getId(), PlayActivity.FROM_LIST);
            }
        };

        Glide.with(roomHolder.layout.getContext())
                .load(roomListBean.getPic())
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())

                .into(roomHolder.icon);
        // Rows are numbered from their position, not from the room id, so the third row gets 3 in
        // the machine_number pattern.
        roomHolder.idText.setText(String.format(resources.getString(R.string.machine_number), String.valueOf(position + 1)));

        // Only a stopped row hides the play button, so a recycled row shows it again.
        roomHolder.playButton.setVisibility(View.VISIBLE);
        // Status 0 shows the idle badge and a start button, and status 1 shows the playing badge
        // and a queue button. Any other value is shown as stopped.
        if (roomListBean.getRoomStat().getStatus() == 0) {
            roomHolder.statusText.setText(resources.getString(R.string.idle));

            roomHolder.statusText.setBackground(resources.getDrawable(R.drawable.item_status_idle_background_shape));

            roomHolder.layout.setOnClickListener(listener);
            roomHolder.playButton.setText(R.string.start);
            roomHolder.playButton.setBackground(resources.getDrawable(R.drawable.item_machine_start_button_background_shape));
            roomHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // total_coin is kept as a string and parsed here. With 30 coins and a toy
                    // costing 50, the user goes to the recharge page at the session's pay URL;
                    // with 50 or more, the room is entered directly.
                    if (Integer.valueOf(SessionManager.getInstance().getUserInfo().total_coin) < toyInfo.coin) {
                        Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.need_charge, Toast.LENGTH_SHORT).show();
                        WebActivity.start(activity, 2, activity.getResources().getString(R.string.recharge_title), SessionManager.getInstance().getPayUrl());
                    } else {
                        enterRoom(roomListBean.getId(), 3);
                    }

                }
            });
        } else if (roomListBean.getRoomStat().getStatus() == 1) {
            roomHolder.statusText.setText(resources.getString(R.string.playing));
            roomHolder.statusText.setBackground(resources.getDrawable(R.drawable.item_status_playing_background_shape));
            roomHolder.layout.setOnClickListener(listener);
            // The button follows the user's queue state: NOT_QUEUING offers to join the queue, and
            // any other index offers to leave it.
            if (roomListBean.getRoomStat().getMyQueuingIndex() == RoomListAdapter.NOT_QUEUING) {
                roomHolder.playButton.setText(R.string.subscribe);
                roomHolder.playButton.setBackground(resources.getDrawable(R.drawable.item_machine_subscribe_button_background_shape));
                roomHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscribe(roomListBean, position);
                    }
                });
            } else {
                roomHolder.playButton.setText(R.string.un_subscribe);
                roomHolder.playButton.setBackground(resources.getDrawable(R.drawable.item_machine_subscribed_button_background_shape));
                roomHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unsubscribe(roomListBean.getId(), position);
                    }
                });
            }
        } else {
            roomHolder.statusText.setText(resources.getString(R.string.stop));
            roomHolder.statusText.setBackground(resources.getDrawable(R.drawable.item_status_stop_background_shape));
            // Stopped rows hide the play button and only show a toast when tapped; the listener
            // replaces the join listener that a recycled row's layout may hold.
            roomHolder.playButton.setVisibility(View.INVISIBLE);
            roomHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.stop, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Asks the server to queue the user for the room. A returned index of 0 enters the room at
     * once. Any other index builds a fresh room status from the reply with status set to 1, so the
     * redrawn row shows the leave-queue button, and a toast confirms the booking.
     */
    private void subscribe(final RoomListInfo.RoomListBean roomListBean, final int position) {
        ServerApi.queueGame(roomListBean.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // The reply body is parsed as QueueInfo; getMyQueuingIndex is the user's place in
                // line.
                QueueInfo queueInfo = new Gson().fromJson(data, QueueInfo.class);
                if (queueInfo.getMyQueuingIndex() == 0) {
                    enterRoom(roomListBean.getId(), 4);
                } else {
                    RoomInfo.RoomInfoBean.RoomStatBean roomStat = new RoomInfo.RoomInfoBean.RoomStatBean();
                    roomStat.setQueuingNumber(queueInfo.getQueuingNumber());
                    roomStat.setMyQueuingIndex(queueInfo.getMyQueuingIndex());
                    roomStat.setStatus(1);
                    // The room itself takes the status; its row is redrawn if the list still holds it,
                    // since the list may have been reloaded while the request was under way.
                    roomListBean.setRoomStat(roomStat);
                    if (roomList.indexOf(roomListBean) >= 0) {
                        notifyItemChanged(roomList.indexOf(roomListBean));
                    }
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.subscribe_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the server's failure message as it is.
                Toast.makeText(AppContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (roomList == null) ? 0 : roomList.size();
    }

    /**
     * With 20 rooms shown, adding 10 reports an insertion of 10 rows starting at position 20, so
     * only the new rows are bound.
     */
    public void addRooms(List<RoomListInfo.RoomListBean> rooms) {
        int originCount = roomList.size();
        roomList.addAll(rooms);
        notifyItemRangeInserted(originCount, rooms.size());
    }

    public List<RoomListInfo.RoomListBean> getRoomList() {
        return roomList;
    }

    /**
     * Replaces the list instead of clearing it, so a list taken earlier from getRoomList keeps its
     * old contents.
     */
    public void clearRooms() {
        if (roomList != null) {
            roomList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Asks the server to take the user out of the room's queue and parses the reply as the room's
     * new status. The bean at the captured position gets that status and is redrawn if the
     * position still exists. If the reply parses to null or the list has shrunk, only a success
     * toast is shown.
     */
    private void unsubscribe(String id, final int position) {
        ServerApi.cancelGame(id, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                RoomInfo.RoomInfoBean.RoomStatBean roomStat = new Gson().fromJson(data, RoomInfo.RoomInfoBean.RoomStatBean.class);
                DebugLog.logError(TAG, "取消预约成功");
                if (roomStat != null && position < roomList.size()) {
                    roomList.get(position).setRoomStat(roomStat);
                    notifyItemChanged(position);
                } else {
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.un_subscribe_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // As in subscribe, a failure shows the server's message.
                Toast.makeText(AppContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Static, so it reads no adapter state; it works only from its arguments and the application
     * context. Starting an activity from that non-activity context is why the Intent carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void enterRoom(final String machineId, final int from) {

        new AsyncTask<Void, Void, String>() {

            // Written by the request callback and returned by fetchRoomInfo.
            private String roomJson = null;

            @Override
            protected String doInBackground(Void... params) {
                return fetchRoomInfo(params);
            }

            @Override
            protected void onPostExecute(String roomJson) {
                handleRoomInfo(roomJson);
            }

            // Called from doInBackground on the worker thread. It starts getRoomMachine and
            // returns whatever roomJson holds when that call returns.
            protected String fetchRoomInfo(Void... params) {
                ServerApi.getRoomMachine(machineId, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {
                        DebugLog.logInfo("ToysAdapter", data);
                        roomJson = data;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The toasts are posted to the main looper so they are shown on the UI
                        // thread. A missing connection gets the network_exception message, and
                        // other failures get a generic one.
                        new Handler(AppContext.getInstance().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetworkUtil.isNetworkConnected()) {
                                    Toast.makeText(AppContext.getInstance(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        DebugLog.logInfo("ToysAdapter", code + ":" + msg);
                    }
                });
                return roomJson;
            }

            // Runs on the UI thread from onPostExecute. A null or empty reply is only logged.
            // Otherwise the JSON becomes RoomInfo, which is passed to PlayActivity as the
            // parcelable room_info together with the from origin.
            protected void handleRoomInfo(String roomJson) {
                if (TextUtils.isEmpty(roomJson)) {
                    DebugLog.logInfo("ToysAdapter", "get Room info error");
                    return;
                }

                RoomInfo roomInfo = new Gson().fromJson(roomJson, RoomInfo.class);
                Intent intent = new Intent(AppContext.getInstance(), PlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("from", from);
                bundle.putParcelable("room_info", roomInfo);
                intent.putExtras(bundle);
                AppContext.getInstance().startActivity(intent);
            }
        }.execute();
    }

    /**
     * Looks up the row's views once per inflated row so each bind can skip findViewById.
     */
    static class RoomViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView idText;
        TextView statusText;
        Button playButton;
        LinearLayout layout;

        public RoomViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            idText = (TextView) itemView.findViewById(R.id.item_id);
            playButton = (Button) itemView.findViewById(R.id.play);
            statusText = (TextView) itemView.findViewById(R.id.item_status);
            layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }
    }
}
