/*
 * Lists the catch history of one room and reports a pull-down at the list top to a
 * PullDownCallback. newInstance stores the room id in the arguments, and onViewCreated reads it
 * back. It sets up an empty adapter, a layout manager, and the touch and scroll listeners, then
 * asks ServerApi for the room's grab list. A successful reply is parsed with Gson and appended to
 * the adapter, and a failure shows the server message as a toast. Touches write mPullDown, and the
 * scroll listener reads it when scrolling stops.
 */
package com.pridatra.catchtoy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.base.BaseFragment;
import com.pridatra.catchtoy.callback.PullDownCallback;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.RoomCatchHistoryBean;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.widget.WinnerRecordAdapter;

public class ToyAdditionalWinnerRecordFragment extends BaseFragment {

    private static final String TAG = ToyAdditionalWinnerRecordFragment.class.getSimpleName();
    /**
     * Key used by both newInstance and onViewCreated for the room id.
     */
    private static final String ARG_ROOM_ID = "room_id";

    @Bind(R.id.record_recycler_view)
    RecyclerView mRecordRecyclerView;

    private WinnerRecordAdapter mAdapter;
    private PullDownCallback mListener;
    private LinearLayoutManager mLayoutManager;

    private float mDownY;
    private float mUpY;

    private boolean mPullDown;

    /**
     * Only the room id is passed; the records are fetched after the view exists.
     */
    public static ToyAdditionalWinnerRecordFragment newInstance(String roomId) {
        ToyAdditionalWinnerRecordFragment fragment = new ToyAdditionalWinnerRecordFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PullDownCallback listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_additional_info_winner_record, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        String roomId = args.getString(ARG_ROOM_ID);

        // Kept in a field so the network callback can add records to the same adapter the list
        // shows.
        mAdapter = new WinnerRecordAdapter();
        mLayoutManager = new LinearLayoutManager(getContext());

        mRecordRecyclerView.setLayoutManager(mLayoutManager);
        // Calls onPulledDownAtTop only when scrolling has stopped, the first item is fully visible or the
        // list is empty, and nothing is left above after a downward drag.
        mRecordRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Gives -1 when nothing is fully visible, such as with no records yet, which the
                // <= 0 test also accepts.
                int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (mPullDown && position <= 0 && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1) && mListener != null) {
                    mListener.onPulledDownAtTop();
                }
            }
        });
        mRecordRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        mUpY = event.getY();
                        break;
                }

                // Positive when the finger moved down between the last down and up; for example,
                // 80 to 260 gives 180, so the flag is true.
                mPullDown = mUpY - mDownY > 0;

                // Not consuming the event keeps normal RecyclerView scrolling.
                return false;
            }
        });
        mRecordRecyclerView.setAdapter(mAdapter);

        // The adapter is attached before the request starts, so records appear in the list as soon
        // as addRecords runs.
        ServerApi.getRoomGrabList(roomId, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Drops the reply if the fragment is no longer attached or its activity is
                // destroyed or finishing; getActivity is assumed to be a BaseActivity.
                if (getActivity() == null || ((BaseActivity) getActivity()).isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                // The data string is parsed as a RoomCatchHistoryBean, and its grab list is
                // appended to the adapter.
                RoomCatchHistoryBean roomCatchHistoryBean = new Gson().fromJson(data, RoomCatchHistoryBean.class);
                mAdapter.addRecords(roomCatchHistoryBean.getGrabList());
            }

            @Override
            public void onFailure(int code, String msg) {
                // Checks for detachment and destruction only, not for a finishing activity.
                if (getActivity() == null || ((BaseActivity) getActivity()).isDestroyed()) {
                    return;
                }
                // Uses the application context so the toast does not depend on the activity.
                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
