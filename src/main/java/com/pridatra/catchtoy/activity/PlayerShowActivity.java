/*
 * Shows a paged list of player-show posts with pull-to-refresh, load-more on scroll, and an inline
 * comment box. LoadDataScrollController calls back onRefresh and onLoadMore, which pass a page
 * number to loadData. The ServerApi callback then goes to onDataLoaded or onLoadError, and both
 * clear the loading state. The page and hasMore fields are shared between these callbacks. Tapping
 * an item action stores a post id and reply target, and the send button later passes them to
 * sendComment.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.playershow.PlayerShowCommitEntity;
import com.pridatra.catchtoy.bean.playershow.PlayerShowEntity;
import com.pridatra.catchtoy.bean.playershow.PlayerShowListEntity;
import com.pridatra.catchtoy.fragment.WaitingDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.widget.playershow.LoadDataScrollController;
import com.pridatra.catchtoy.widget.playershow.PlayerShowLikeAdapter;

public class PlayerShowActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		LoadDataScrollController.OnLoadDataListener, PlayerShowLikeAdapter.LikeItemActionListener {
	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.rv_player_list)
	RecyclerView recyclePlayerView;
	@Bind(R.id.swipe_refresh_widget)
	SwipeRefreshLayout mRefreshLayout;
	@Bind(R.id.empty_layout)
	RelativeLayout emptyLayout;
	@Bind(R.id.rl_comment_layout)
	RelativeLayout commentLayout;
	@Bind(R.id.tv_player_show_btn)
	Button btnSendComment;
	@Bind(R.id.et_player_show_comment)
	EditText etSendComment;

	private PlayerShowLikeAdapter adapter;
	private LinearLayoutManager layoutManager;
	private WaitingDialogFragment loadingFragment;
	private LoadDataScrollController scrollController;
	/**
	 * Page of the latest request, starting at 1. onRefresh resets it, onLoadMore raises it, and a
	 * failed request above page 1 lowers it again.
	 */
	private int page = 1;
	/**
	 * True only while the last non-empty response reported more pages than the current one.
	 * onLoadMore reads it to choose between a request and the no-more toast.
	 */
	private boolean hasMore;
	/**
	 * Post whose comment box was opened last. It is read together with replyUserId when the send
	 * button is pressed.
	 */
	private String selectedEntityId;
	/**
	 * Empty string when commenting on the post itself rather than replying to a comment.
	 */
	private String replyUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playershow);
		// Binding must come before initToolbar and initViews, because both use the bound fields.
		ButterKnife.bind(this);
		initToolbar();
		initViews();
	}

	private void initToolbar() {
		mToolbar.setTitle(getTitle());
		setSupportActionBar(mToolbar);
		// onClick sends every id other than the send button to onBackPressed, so a tap on the
		// navigation icon goes back.
		mToolbar.setNavigationOnClickListener(this);
	}

	/**
	 * 右上角按钮，打开发布玩家秀页面.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_circle, menu);
		MenuItem item = menu.findItem(R.id.action_matches_list);
		item.setVisible(true);
		item.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayerShowActivity.this, PandaSendPlayerShowActvitiy.class));
			}
		});
		return true;
	}

	private void initViews() {
		layoutManager = new LinearLayoutManager(this);
		recyclePlayerView.setLayoutManager(layoutManager);
		// One controller serves both pull-to-refresh and scroll events on the list.
		scrollController = new LoadDataScrollController(this);
		mRefreshLayout.setOnRefreshListener(scrollController);
		recyclePlayerView.addOnScrollListener(scrollController);
		adapter = new PlayerShowLikeAdapter(this, this);
		recyclePlayerView.setAdapter(adapter);
		// The first page is requested as soon as the list and adapter exist.
		loadData(page);
		recyclePlayerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityNavigator.hideSoftInput(PlayerShowActivity.this, v);
				commentLayout.setVisibility(View.GONE);
				// Returning false leaves the touch to the RecyclerView, so the list still scrolls
				// while the keyboard and comment box are dismissed.
				return false;
			}
		});
		btnSendComment.setOnClickListener(this);
		// The button starts disabled; afterTextChanged enables it once the field holds text.
		btnSendComment.setEnabled(false);
		etSendComment.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any character counts, including spaces. onClick trims the text, so a comment made only
		// of spaces is sent as an empty string.
		if (s.length() > 0) {
			btnSendComment.setEnabled(true);
			btnSendComment.setBackgroundResource(R.drawable.panda_playershow_list_comment_btn_select);
		} else {
			btnSendComment.setEnabled(false);
			btnSendComment.setBackgroundResource(R.drawable.panda_playershow_list_comment_btn_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_player_show_btn:
			String content = etSendComment.getText().toString().trim();
			sendComment(selectedEntityId, replyUserId, content);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the adapter first means the next onDataLoaded call fills the list with page 1
		// only. hasMore stays false until that response arrives, so load-more is refused in the
		// meantime.
		adapter.clear();
		this.page = 1;
		loadData(page);
		hasMore = false;
		scrollController.setLoading(true);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request is sent, and goes back if the request fails.
		if (hasMore) {
			page++;
			loadData(page);
			scrollController.setLoading(true);
		} else {
			showToast(R.string.no_more);
		}
	}

	@Override
	public void onItemAction(final View v, PlayerShowEntity showEntity, int position, PlayerShowCommitEntity replyCommit) {
		// The id stays in the field for the later sendComment call. A null replyCommit means a
		// comment on the post; otherwise the hint names the user being replied to.
		selectedEntityId = showEntity.getId();
		commentLayout.setVisibility(View.VISIBLE);
		ActivityNavigator.showSoftInput(this);
		etSendComment.requestFocus();
		if (replyCommit == null) {
			replyUserId = "";
			etSendComment.setHint("");
		} else {
			replyUserId = replyCommit.getUser_id();
			String hint = String.format(getResources().getString(R.string.comment_playershow_reply), replyCommit.getNickname());
			etSendComment.setHint(hint);
		}
		// 滚动列表，使被点击的条目出现在评论框上方
		commentLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: the item's top is at 900px, the comment box is at 1200px, and 30dp is
				// 90px. Then deltaY is -210, and the item's top ends at 1110px, 90px above the
				// box. The 200ms delay lets the box's visibility change take effect before
				// positions are read.
				int[] itemLocation = new int[2];
				v.getLocationOnScreen(itemLocation);
				int[] commentLayoutLocation = new int[2];
				commentLayout.getLocationOnScreen(commentLayoutLocation);
				int deltaY = itemLocation[1] - commentLayoutLocation[1] + ActivityNavigator.dip2px(30.0F);
				recyclePlayerView.smoothScrollBy(0, deltaY);
			}
		}, 200);
	}

	public void showLoading() {
		// The dialog is created once and reused. The isAdded check stops a second add while it is
		// already shown.
		if (loadingFragment == null) {
			loadingFragment = new WaitingDialogFragment();
			loadingFragment.setCancelable(false);
			loadingFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		}
		if (!loadingFragment.isAdded()) {
			// commitAllowingStateLoss lets this commit even after the activity's state has been
			// saved.
			getSupportFragmentManager().beginTransaction().add(loadingFragment, "waiting").commitAllowingStateLoss();
		}
	}

	public void hideLoading() {
		// Removal is skipped once the activity is going away, or when the dialog was never added.
		if (!isDestroyed() && !isFinishing() && loadingFragment != null && loadingFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
		}
	}

	public void loadData(int page) {
		showLoading();
		ServerApi.getPlayershowPage(new ResponseCallback() {
			@Override
			public void onSuccess(int rCode, String message, String result) {
				// Late responses that arrive after the activity finishes are dropped without
				// touching any views.
				if (isDestroyed() || isFinishing()) {
					return;
				}
				hideLoading();
				PlayerShowListEntity playerShowListEntity = new Gson().fromJson(result, PlayerShowListEntity.class);
				onDataLoaded(playerShowListEntity);
			}

			@Override
			public void onFailure(int errCode, String error) {
				if (isDestroyed() || isFinishing()) {
					return;
				}
				hideLoading();
				// This page is the parameter for this request. For example, a failed page 3 sets
				// the field back to 2, while a failed page 1 leaves it at 1.
				if (page > 1) {
					PlayerShowActivity.this.page = page - 1;
				}
				onLoadError(error);
			}
		}, page);
	}

	public void onDataLoaded(PlayerShowListEntity entity) {
		scrollController.setLoading(false);
		mRefreshLayout.setRefreshing(false);
		// New items are appended after those from earlier pages.
		adapter.addItems(entity.getShowList());
		// With an empty list, hasMore keeps its previous value and the page count is not read.
		if (adapter.getItemCount() == 0) {
			return;
		}
		// For example, page 2 with a pageCount of 3 sets hasMore to true, and page 3 of 3 sets it
		// to false.
		if (page < entity.getPages().getPageCount()) {
			hasMore = true;
		} else {
			hasMore = false;
		}
	}

	public void onLoadError(String error) {
		// Clears both loading indicators so that another refresh or load-more can start.
		scrollController.setLoading(false);
		mRefreshLayout.setRefreshing(false);
		showToastMessage(error);
	}

	public void sendComment(String selectedEntity, String reply_user, String comment) {
		// No waiting dialog is shown while a comment request is pending.
		ServerApi.commentPlayershow(selectedEntity, reply_user, comment, new ResponseCallback() {
			@Override
			public void onSuccess(int rCode, String message, String result) {
				if (isDestroyed() || isFinishing()) {
					return;
				}
				onCommentSuccess();
			}

			@Override
			public void onFailure(int errCode, String error) {
				showMessage(error);
			}
		});
	}

	public void onCommentSuccess() {
		showToast(R.string.title_player_show_comment_suc);
		ActivityNavigator.hideSoftInput(this, recyclePlayerView);
		// Clearing the text fires afterTextChanged, which disables the send button again.
		etSendComment.setText("");
		commentLayout.setVisibility(View.GONE);
	}

	public void showMessage(String msg) {
		showToastMessage(msg);
	}
}
