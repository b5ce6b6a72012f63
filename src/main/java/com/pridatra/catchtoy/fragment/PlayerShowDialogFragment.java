/*
 * Bottom dialog that lists player shows for one goods id, loading them page by page from
 * ServerApi. initViews wires a LoadDataScrollController to the list. When the controller reports
 * the end of the list, onLoadMore fetches the next page while hasMore allows it. Responses are
 * parsed with Gson and appended to the PlayerShowAdapter, and the page count in each response
 * decides whether another page exists. The close icon dismisses the dialog.
 */
package com.pridatra.catchtoy.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.playershow.PlayerShowCommitEntity;
import com.pridatra.catchtoy.bean.playershow.PlayerShowEntity;
import com.pridatra.catchtoy.bean.playershow.PlayerShowListEntity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.widget.playershow.LoadDataScrollController;
import com.pridatra.catchtoy.widget.playershow.PlayerShowAdapter;

public class PlayerShowDialogFragment extends DialogFragment implements View.OnClickListener,
        LoadDataScrollController.OnLoadDataListener, PlayerShowAdapter.ItemActionListener {

    @Bind(R.id.rv_player_list)
    RecyclerView recyclePlayerView;

    @Bind(R.id.dialog_close)
    ImageView ivClose;

    private LinearLayoutManager layoutManager;
    private PlayerShowAdapter adapter;
    private LoadDataScrollController scrollController;
    /**
     * Starts false, so load-more only fetches once a response has shown that a later page exists.
     */
    private boolean hasMore;
    /**
     * The last page asked for, starting at 1; onLoadMore raises it and a failed request lowers it
     * again.
     */
    private int page = 1;
    private String goodsId;
    public static PlayerShowDialogFragment newInstance(String goodsId){
        Bundle args = new Bundle();
        args.putString("goodsId",goodsId);
        PlayerShowDialogFragment fragment = new PlayerShowDialogFragment();
        // The style is set here, before the dialog is created.
        fragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.BottomDialogStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_playershow,container);
        ButterKnife.bind(this, rootView);
        setCancelable(true);
        // Makes the window background transparent so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Full screen width and two thirds of the height, anchored to the bottom: on a 1920 px
            // tall screen the dialog is 1280 px high.
            dialog.getWindow().setLayout(width,2*height/3);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
    public void initViews(){
        // Read from the arguments here and sent with every page request.
        goodsId = getArguments().getString("goodsId");
        ivClose.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclePlayerView.setLayoutManager(layoutManager);
        scrollController = new LoadDataScrollController(this);
        recyclePlayerView.addOnScrollListener(scrollController);
        adapter = new PlayerShowAdapter(getActivity(),this);
        recyclePlayerView.setAdapter(adapter);
        loadPlayerShows(page);
    }


    public void loadPlayerShows(int page) {

        ServerApi.getPlayershowData(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String msg, String content) {
                Gson gson = new Gson();
               // Each response holds one page of shows plus the page info that onShowsLoaded uses.
               PlayerShowListEntity data = gson.fromJson(content, PlayerShowListEntity.class);
               onShowsLoaded(data);
            }
            @Override
            public void onFailure(int statusCode, String errorMsg) {
               // A failed page is asked for again on the next load-more.
               if (page > 1) {
                   PlayerShowDialogFragment.this.page = page - 1;
               }
               onLoadFailed(errorMsg);
            }
        }, page,goodsId);
    }
    public void onShowsLoaded(PlayerShowListEntity data){
        // Clears the loading flag that onLoadMore set.
        scrollController.setLoading(false);
        adapter.addItems(data.getShowList());
        // hasMore is only recomputed when the adapter holds items: after page 2 of 3 it is true,
        // after page 3 of 3 it is false. An empty result leaves it as it was.
        if (adapter.getItemCount()!=0){
            if (page<data.getPages().getPageCount()){
                hasMore =true;
            }else {
                hasMore =false;
            }
        }
    }

    @TargetApi(17)
    public void onLoadFailed(String errorMsg){
        // Skip UI work when the dialog has closed or the activity is going away; isDestroyed needs
        // API 17.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            scrollController.setLoading(false);
            showToast(errorMsg);
        }
    }

    protected void showToast(String errorMsg) {
        // Null and empty messages show no toast.
        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_close:
                // Allows dismissal even after the activity has saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore){
            // The page number is raised before the request; onFailure lowers it again so the same
            // page is asked for next time.
            page++;
            loadPlayerShows(page);
            // Marks the controller as loading; onShowsLoaded and onLoadFailed clear the flag.
            scrollController.setLoading(true);
        }else {
           // Once the last page is reached, load-more only shows a toast.
           showToast(getResources().getString(R.string.no_more));
        }
    }

    @Override
    public void onItemAction(View v, PlayerShowEntity show, int pos, PlayerShowCommitEntity commit) {

    }
}
