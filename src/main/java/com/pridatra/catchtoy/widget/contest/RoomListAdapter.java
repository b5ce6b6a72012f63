/*
 * Lists the machine rooms of one contest as cards and lets a tap join a room. addRooms appends
 * rooms and clear drops them. onBindViewHolder loads each room's picture, numbers the card from
 * its position, and sets the status badge and click action from the room's status. Joining asks
 * the server for the room's details under the current contest's id. A non-empty reply opens the
 * play screen with the room and the contest as extras, and a failure shows a toast.
 */
package com.pridatra.catchtoy.widget.contest;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.contest.MatchPlayActivity;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.RoomListInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.playershow.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int INVALID_POSITION = -1;
    private static final String TAG = RoomListAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    /**
     * Rows shown. getRoomList hands out this same list, so a caller that edits it changes the rows
     * without any notify call.
     */
    private List<RoomListInfo.RoomListBean> roomList = new ArrayList<>();
    /**
     * The contest whose rooms are shown. joinRoom reads it for the request id and again inside the
     * success callback, so a setMatch call between request and reply changes which contest the
     * play screen receives.
     */
    private MatchesData.ContestListBean match;

    public void setMatch(MatchesData.ContestListBean matchInfo){
        this.match = matchInfo;
    }

    public RoomListAdapter(MatchesData.ContestListBean matchInfo) {
        this.match = matchInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item_machine layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_machine, parent, false);
        return new MachineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Resources resources = AppContext.getInstance().getResources();
        final RoomListInfo.RoomListBean room = roomList.get(position);
        final MachineViewHolder machineViewHolder = (MachineViewHolder) holder;
        machineViewHolder.layout.setTag(position);

        // Captures this row's room id, so a tap joins the room bound in this call.
        View.OnClickListener joinRoomListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRoom(room.getId());
            }
        };

        // Loads the picture into the icon with corners rounded at radius 5 and margin 0, and
        // cross-fades it in.
        Glide.with(machineViewHolder.layout.getContext()).load(room.getPic()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)))
                .transition(DrawableTransitionOptions.withCrossFade()).into(machineViewHolder.icon);
        // Cards are numbered from 1: position 0 shows 1 through the machine_number format string.
        machineViewHolder.itemId.setText(String.format(resources.getString(R.string.machine_number), position+1));

        // Reset to GONE on every bind because the stopped case switches it to INVISIBLE and
        // holders are recycled.
        machineViewHolder.play.setVisibility(View.GONE);
        // room status 0: idle, 1: playing, anything else: stopped
        if (room.getRoomStat().getStatus() == 0){
            // Idle and playing rooms both get joinRoomListener; they differ only in badge text and
            // background.
            machineViewHolder.status.setText(resources.getString(R.string.idle));
            machineViewHolder.status.setBackground(resources.getDrawable(R.drawable.item_status_idle_background_shape));
            machineViewHolder.layout.setOnClickListener(joinRoomListener);
        }else if (room.getRoomStat().getStatus() == 1){
            machineViewHolder.status.setText(resources.getString(R.string.playing));
            machineViewHolder.status.setBackground(resources.getDrawable(R.drawable.item_status_playing_background_shape));
            machineViewHolder.layout.setOnClickListener(joinRoomListener);
        }else {
            machineViewHolder.status.setText(resources.getString(R.string.stop));
            machineViewHolder.status.setBackground(resources.getDrawable(R.drawable.item_status_stop_background_shape));
            // INVISIBLE keeps the button's space in the row, unlike the GONE set above.
            machineViewHolder.play.setVisibility(View.INVISIBLE);
            // Set on layout, as the other branches do, so it replaces their join listener.
            machineViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AppContext.getInstance().getApplicationContext(), R.string.stop,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (roomList == null) ? 0 : roomList.size();
    }

    /**
     * Appends and reports only the new range, starting at the size read before addAll. With 8
     * rooms held and 4 added, rows 8 to 11 are reported as inserted.
     */
    public void addRooms(List<RoomListInfo.RoomListBean> list) {
        int addPos = roomList.size();
        roomList.addAll(list);
        notifyItemRangeInserted(addPos, list.size());
    }

    public List<RoomListInfo.RoomListBean> getRoomList(){
        return this.roomList;
    }

    /**
     * Swaps in a new empty list and reports a full data change, so every card is removed at once.
     */
    public void clear() {
        if (roomList != null) {
            roomList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up its views by id once per holder. A missing id leaves that field null, which fails
     * on first use in onBindViewHolder.
     */
    static class MachineViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView itemId;
        Button play;
        TextView status;
        LinearLayout layout;

        public MachineViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            itemId = (TextView) itemView.findViewById(R.id.item_id);
            play = (Button) itemView.findViewById(R.id.play);
            status = (TextView) itemView.findViewById(R.id.item_status);
            layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }
    }


    private void joinRoom(String room_id){
        // The request pairs the current contest's id with the tapped room's id.
        ServerApi.getContestRoomInfo(match.getId(), room_id, new ResponseCallback(){
            @Override
            public void onSuccess(int statusCode, String msg, String result) {
                // An empty reply is only logged, so the tap has no visible effect.
                if (!TextUtils.isEmpty(result)){
                    RoomInfo roomData = new Gson().fromJson(result, RoomInfo.class);
                    Intent intent = new Intent(AppContext.getInstance(), MatchPlayActivity.class);
                    // The activity is started from the application context, so
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // The play screen receives MatchPlayActivity.FROM_LIST as its origin, together
                    // with the parsed room info and the contest.
                    bundle.putInt("match_from", MatchPlayActivity.FROM_LIST);
                    bundle.putParcelable("match_room_info", roomData);
                    bundle.putParcelable("room_match_info", match);
                    intent.putExtras(bundle);
                    AppContext.getInstance().startActivity(intent);
                }else {
                    DebugLog.logInfo("ToysAdapter","get Room info error");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The toast text differs for a lost connection and for any other failure, and the
                // status code and message are logged in both cases.
                if(!NetworkUtil.isNetworkConnected()){
                    Toast.makeText(AppContext.getInstance(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AppContext.getInstance(), "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
                DebugLog.logInfo("ToysAdapter", statusCode + ":" + errorMsg);
            }
        });
    }

}
