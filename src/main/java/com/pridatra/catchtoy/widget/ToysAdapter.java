/*
 * Shows the toy catalogue as cards with name, price, machine count, an idle or playing badge and a
 * rounded image. Tapping a card routes by the toy's room count. With exactly one room,
 * enterToyRoom asks the server for the room list, and for a usable first room fetchRoomAndPlay
 * loads that room and starts PlayActivity; in every other case MachinesActivity opens with the
 * toy. Screens are started from the application context, so the static helpers need no Activity.
 * addToys and clearToys change the list and notify the view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.MachinesActivity;
import com.pridatra.catchtoy.activity.PlayActivity;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.RoomListInfo;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.playershow.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class ToysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Toys in display order; the adapter position equals the list index because there is no header
     * row.
     */
    private List<ToyInfo> toys = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_toy, viewGroup, false);
        return new ToyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Resources rs = AppContext.getInstance().getResources();
        ToyInfo data = toys.get(position);

        ToyViewHolder holder = (ToyViewHolder) viewHolder;
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, so this bound check keeps a click that
                // arrives after clearToys from throwing; the toy is then read again from the
                // current list.
                if (position < toys.size()) {
                    ToyInfo info = toys.get(position);
                    /**
                     * 1台机器 ，进入房间
                     * 多台机器，进入列表
                     * */
                    if (info.totalRoomNumber == 1) {
                        enterToyRoom(info);
                    } else {
                        openMachines(info);
                    }

                }
            }
        });
        holder.name.setText(data.name);
        holder.price.setText(String.format(rs.getString(R.string.item_price), data.coin));
        holder.totalCount.setText(String.format(rs.getString(R.string.item_machine_count), data.totalRoomNumber));
        // The badge reads playing only when every room is in use, e.g. 3 of 3 in use; with 2 of 3
        // in use it shows idle.
        if (data.totalRoomNumber == data.inuseRoomNumber) {
            holder.status.setText(rs.getString(R.string.playing));
            holder.status.setBackground(rs.getDrawable(R.drawable.item_status_playing_background_shape));
        } else {
            holder.status.setText(rs.getString(R.string.idle));
            holder.status.setBackground(rs.getDrawable(R.drawable.item_status_idle_background_shape));
        }
        // Rounded corners on all sides and a cross-fade are applied before the image reaches the
        // icon.
        Glide.with(holder.layout.getContext())
                .load(data.image)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(5, 0,
                        RoundedCornersTransformation.CornerType.ALL)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List<Object> payloads) {
        // Delegates to the base class, which ignores payloads and calls the two-argument
        // onBindViewHolder, so partial updates rebind the full row.
        super.onBindViewHolder(holder, i, payloads);
    }

    @Override
    public int getItemCount() {
        return toys == null ? 0 : toys.size();
    }

    public void addToys(List<ToyInfo> toys) {
        // New toys go after the existing ones, e.g. with 20 shown and 10 added the insert is
        // reported at position 20 for 10 rows.
        int size = this.toys.size();
        this.toys.addAll(toys);
        notifyItemRangeInserted(size, toys.size());
    }

    public List<ToyInfo> getToys() {
        return this.toys;
    }

    @Override
    public void onClick(View v) {
    }

    public void clearToys() {
        if (toys != null) {
            // Replacing the list rather than clearing it leaves a list returned earlier by getToys
            // untouched.
            toys = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    private static void openMachines(ToyInfo data) {
        Intent intent = new Intent(AppContext.getInstance(), MachinesActivity.class);
        // Starting an Activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // MachinesActivity receives the toy under the key "data".
        bundle.putParcelable("data", data);
        intent.putExtras(bundle);
        AppContext.getInstance().startActivity(intent);
    }

    /**
     * 进入房台的逻辑：
     * 1. 请求机台的房间列表
     * 2. 房间列表为空 或者data为空，进入到机台列表界面
     * 3. 取第一个房间，状态为-1时进入机台列表界面，否则请求房间信息
     * 4. 如果获取成功，进入房间
     */
    private static void enterToyRoom(ToyInfo data) {
        // The request is keyed by the toy id, and the success callback gets the response body as a
        // JSON string in its third argument.
        ServerApi.enterRoom(data.id, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String message, String s) {
                /**
                 * Request Room List Success
                 * */
                RoomListInfo roomListInfo = new Gson().fromJson(s, RoomListInfo.class);
                // Gson returns null for empty input, so an empty body falls back to the machine
                // list just as an empty room list does.
                if (roomListInfo == null || roomListInfo.getRoomList().size() == 0) {
                    openMachines(data);
                } else {
                    // The other rooms in the list are not looked at.
                    RoomListInfo.RoomListBean roomInfo = roomListInfo.getRoomList().get(0);
                    if (roomInfo.getRoomStat().getStatus() == -1) {
                        openMachines(data);
                    } else {
                        fetchRoomAndPlay(roomInfo.getId());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // The failure message depends on current connectivity: no network shows the
                // network string, otherwise a generic retry message appears.
                if (!NetworkUtil.isNetworkConnected()) {
                    Toast.makeText(AppContext.getInstance(), R.string.network_exception,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void fetchRoomAndPlay(final String roomId) {
        // The room request is started from doInBackground, and onPostExecute runs on the main
        // thread, where PlayActivity is launched.
        new AsyncTask<Void, Void, String>() {

            // Written by the success callback and returned by fetchRoom; it is the only state
            // shared between the request and the task.
            private String responseData = null;

            @Override
            protected String doInBackground(Void... params) {
                return fetchRoom(params);
            }

            @Override
            protected void onPostExecute(String roomInfoJson) {
                playRoom(roomInfoJson);
            }

            protected String fetchRoom(Void... params) {

                ServerApi.getRoomMachine(roomId, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String message, String data) {
                        DebugLog.logInfo("ToysAdapter", data);
                        responseData = data;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        (new Handler(AppContext.getInstance().getMainLooper()))
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!NetworkUtil.isNetworkConnected()) {
                                            Toast.makeText(AppContext.getInstance(), R.string.network_exception,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });
                        DebugLog.logInfo("ToysAdapter", code + ":" + message);
                    }
                });
                return responseData;
            }

            protected void playRoom(String responseData) {
                // A null or empty string means there is no room data, so nothing is started and
                // only a log line is written.
                if (!TextUtils.isEmpty(responseData)) {
                    RoomInfo room = new Gson().fromJson(responseData, RoomInfo.class);
                    Intent intent = new Intent(AppContext.getInstance(), PlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // PlayActivity gets the origin marker FROM_LIST and the parsed room under
                    // "room_info".
                    bundle.putInt("from", PlayActivity.FROM_LIST);
                    bundle.putParcelable("room_info", room);
                    intent.putExtras(bundle);
                    AppContext.getInstance().startActivity(intent);
                } else {
                    DebugLog.logInfo("ToysAdapter", "get Room info error");
                }
            }
        }.execute();
    }

    /**
     * Caches the card's child views, found once when the holder is created.
     */
    static class ToyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView totalCount;
        TextView price;
        TextView status;
        LinearLayout layout;

        public ToyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            name = (TextView) view.findViewById(R.id.item_name);
            totalCount = (TextView) view.findViewById(R.id.total_count);
            price = (TextView) view.findViewById(R.id.item_price);
            status = (TextView) view.findViewById(R.id.item_status);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }
}
