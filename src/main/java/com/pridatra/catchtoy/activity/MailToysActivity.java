/*
 * Screen for choosing which won toys to ship and requesting delivery. onCreate binds the views,
 * then loadToys fetches the shippable toys, turns them into unselected MailToyBean rows for
 * MailToyAdapter, and shows the delivery address. A stored local address is preferred over the
 * server's, and the server's is cached when no local one exists. Each adapter selection change
 * rebuilds the counts and comma-joined id strings, and submitPost checks them before confirming
 * and calling saveWawaExpress. The WebSocket callback is active only between onResume and onPause,
 * and only a "userWait" message has an effect, opening a queue dialog.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.MailToyBean;
import com.pridatra.catchtoy.bean.PostToyInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.fragment.PostToyConfirmDialogFragment;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.MailToyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every click listener this activity registers, switching on the clicked
 * view's id.
 */
public class MailToysActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback, MailToyAdapter.SelectionListener {
    private static final String TAG = MailToysActivity.class.getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.toys_list)
    RecyclerView mToysRecyclerView;

    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;

    @Bind(R.id.has_address)
    RelativeLayout mHasAddressLayout;

    @Bind(R.id.address)
    TextView mAddress;

    @Bind(R.id.name_and_phone)
    TextView mNameAndPhone;

    @Bind(R.id.modify_address)
    Button mModifyAddress;

    @Bind(R.id.no_address)
    RelativeLayout mNoAddressLayout;

    @Bind(R.id.set_address)
    TextView mSetAddress;

    @Bind(R.id.checkbox)
    CheckBox mAllCheckBox;

    @Bind(R.id.count)
    TextView mCount;

    @Bind(R.id.select_all_layout)
    RelativeLayout mSelectAllLayout;

    @Bind(R.id.mail_cost)
    TextView mMailCost;

    @Bind(R.id.confirm)
    Button mConfirmButton;

    private MailToyAdapter mAdapter;
    /**
     * Holds the rows built by the last successful load; the adapter receives this same list.
     */
    private List<MailToyBean> mMailToys;
    /**
     * These counts and id strings are rebuilt only by onSelectionChanged and read by submitPost.
     * They stay zero or null until the first selection change.
     */
    private int mSelectedCount;
    private int mSelectedNormalCount;
    private String mNormalIds;
    private String mSfIds;
    private String mPlaceholderText;
    /**
     * Stays null until the first successful load; onResume and submitPost rely on it once that
     * load has happened.
     */
    private PostToyInfo mPostToyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_toys);
        // Binding must run before initViews, which dereferences the bound fields.
        ButterKnife.bind(this);
        initViews();
        loadToys();
    }

    /**
     * Paired with the removeCallback in onPause, so messages reach this screen only while it is in
     * the foreground.
     */
    private void registerWebSocketListener() {
        WSManager.getInstance().addCallback(this);
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mNetworkException.setOnClickListener(this);
        mModifyAddress.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mToysRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MailToyAdapter(this);
        mToysRecyclerView.setAdapter(mAdapter);

        mSelectAllLayout.setOnClickListener(this);
        // With the box not clickable, taps fall through to mSelectAllLayout, whose case in onClick
        // keeps the box and the adapter selection in step.
        mAllCheckBox.setClickable(false);
        mConfirmButton.setOnClickListener(this);
    }

    /**
     * Clears the list, then fetches the shippable toys. A failed fetch leaves the list empty and
     * shows the network error layout, which tries again.
     */
    private void loadToys() {
        // Clearing first means a retry from the network error layout replaces rows rather than
        // appending a second copy.
        mAdapter.clearToys();
        ServerApi.getWawaExpress(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String message, String data) {
                // The response can arrive after the activity is closing, when its views must not
                // be touched.
                if (!isDestroyed() && !isFinishing()) {
                    mPostToyInfo = new Gson().fromJson(data, PostToyInfo.class);
                    List<PostToyInfo.ListArrBean> toys = mPostToyInfo.getListArr();
                    mMailToys = new ArrayList<>(toys.size());
                    MailToyBean bean;
                    for (PostToyInfo.ListArrBean toy : toys) {
                        bean = new MailToyBean();
                        // Every row starts unselected, whatever was chosen before a reload.
                        bean.setSelected(false);
                        bean.setCoin(toy.getCoin());
                        bean.setGoods_id(toy.getGoods_id());
                        bean.setGoodsImage(toy.getGoodsImage());
                        bean.setGoodsName(toy.getGoodsName());
                        bean.setId(toy.getId());
                        bean.setSf(toy.getSf());
                        mMailToys.add(bean);
                    }

                    mAdapter.addToys(mMailToys);

                    mMailCost.setText("");
                    updateAddressView(mPostToyInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (!isDestroyed() && !isFinishing()) {
                    // Nothing else is shown on failure; tapping this layout hides it and calls
                    // loadToys again.
                    mNetworkException.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Chooses which address to show. A non-empty address in AppPrefs wins and overwrites
     * postToyInfo's express data. Otherwise the server's address is used if it has a contact
     * person, and is then cached. With neither, the set-address prompt shows instead. Example:
     * local empty and server contact present shows the server address and saves it, so the next
     * call takes the local branch.
     */
    private void updateAddressView(PostToyInfo postToyInfo) {
        boolean hasLocalAddress = !TextUtils.isEmpty(AppPrefs.getInstance().getAddress());
        boolean hasRemoteAddress = !TextUtils.isEmpty(postToyInfo.getExpressArr().getContact_person());

        if (hasLocalAddress) {
            // Replacing the bean matters beyond display, because submitPost reads tel and sends
            // this same express object to the server.
            postToyInfo.setExpressArr(new Gson().fromJson(AppPrefs.getInstance().getAddress(), PostToyInfo.ExpressArrBean.class));
            mNoAddressLayout.setVisibility(View.GONE);
            mHasAddressLayout.setVisibility(View.VISIBLE);
            mAddress.setText(postToyInfo.getExpressArr().getProvince() + postToyInfo.getExpressArr().getCity() +
                    postToyInfo.getExpressArr().getArea() + postToyInfo.getExpressArr().getAddress());
            mNameAndPhone.setText(postToyInfo.getExpressArr().getContact_person() + "    " + postToyInfo.getExpressArr().getTel());

            mModifyAddress.setOnClickListener(this);
        } else {
            if (!hasRemoteAddress) {
                mHasAddressLayout.setVisibility(View.GONE);
                mNoAddressLayout.setVisibility(View.VISIBLE);
                mSetAddress.setOnClickListener(this);
            } else {
                mNoAddressLayout.setVisibility(View.GONE);
                mHasAddressLayout.setVisibility(View.VISIBLE);
                mAddress.setText(postToyInfo.getExpressArr().getProvince() + postToyInfo.getExpressArr().getCity() +
                        postToyInfo.getExpressArr().getArea() + postToyInfo.getExpressArr().getAddress());
                mNameAndPhone.setText(postToyInfo.getExpressArr().getContact_person() + "    " + postToyInfo.getExpressArr().getTel());

                // cache the server-side address locally
                AppPrefs.getInstance().setAddress(postToyInfo.getExpressArr().toJson());
                mModifyAddress.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerWebSocketListener();
        // Runs the address logic again on every return to the screen, so the view follows what is
        // stored in AppPrefs at that moment. Before the first successful load there is nothing to
        // update.
        if (mPostToyInfo != null) {
            updateAddressView(mPostToyInfo);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super keeps messages from reaching a screen that is leaving the
        // foreground.
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                submitPost();
                break;
            case R.id.modify_address:
                startActivity(new Intent(MailToysActivity.this, AddressActivity.class));
                break;
            case R.id.set_address:
                startActivity(new Intent(MailToysActivity.this, AddressActivity.class));
                break;
            case R.id.select_all_layout:
                // The current box state decides the direction: checked clears every row and
                // unchecked selects every row.
                if (mAllCheckBox.isChecked()) {
                    mAdapter.selectAll(false);
                    mAllCheckBox.setChecked(false);
                } else {
                    mAdapter.selectAll(true);
                    mAllCheckBox.setChecked(true);
                }
                break;
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadToys();
                break;
            // The toolbar navigation click is the registered listener without a case of its own,
            // so it lands here and acts as back.
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first that fails shows a toast. Example: one normal toy
     * and one sf toy gives count 2 and non-empty mNormalIds, but mSelectedNormalCount is 1, so the
     * third check stops it. Selecting only sf toys stops at the second check. Two normal toys plus
     * a phone number reach the confirm dialog.
     */
    private void submitPost() {
        if (mSelectedCount == 0) {
            Toast.makeText(getApplicationContext(), "请选择需要发货的娃娃", Toast.LENGTH_SHORT).show();
        } else if (mSelectedCount > 0 && TextUtils.isEmpty(mNormalIds)) {
            Toast.makeText(getApplicationContext(), "顺风娃娃不可单独邮寄", Toast.LENGTH_LONG).show();
        } else if (mSelectedNormalCount < 2) {
            Toast.makeText(getApplicationContext(), "2个(含)以上非顺风娃娃才能申请发货", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mPostToyInfo.getExpressArr().getTel())) {
            Toast.makeText(getApplicationContext(), "请设置收货信息", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MailToysActivity.this, AddressActivity.class));
        }  else {
            final PostToyConfirmDialogFragment dialog = PostToyConfirmDialogFragment.newInstance();
            dialog.setListener(new PostToyConfirmDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The server receives the normal and sf id strings separately along with the
                    // address shown on screen.
                    ServerApi.saveWawaExpress(mNormalIds, 0, mPostToyInfo.getExpressArr(), mSfIds, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String message, String data) {
                            // After success the stored address is rewritten with an empty remark,
                            // so the next request does not carry the old one.
                            PostToyInfo.ExpressArrBean expressArrBean = new Gson().fromJson(AppPrefs.getInstance().getAddress(), PostToyInfo.ExpressArrBean.class);
                            expressArrBean.setRemark("");
                            AppPrefs.getInstance().setAddress(expressArrBean.toJson());

                            Toast.makeText(getApplicationContext(), "请求发货成功!", Toast.LENGTH_SHORT).show();
                            dialog.dismissAllowingStateLoss();
                            // A jumpUrl in the response is optional; if it is missing or the data
                            // is not JSON, the screen still closes.
                            try {
                                JSONObject content = new JSONObject(data);
                                String jumpUrl = content.optString("jumpUrl");
                                if (!TextUtils.isEmpty(jumpUrl)) {
                                    WebActivity.start(MailToysActivity.this, 0, "申请发货成功", jumpUrl);
                                }
                            } catch (JSONException ignored) {
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // The connectivity check only chooses which toast to show; the request
                            // is not retried.
                            if (!NetworkUtil.isNetworkConnected()) {
                                Toast.makeText(getApplicationContext(), "请检查您的网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // Guards against adding the same dialog instance twice.
            if (!dialog.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(dialog, "confirm").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onData(int code, String message) {
        DebugLog.logInfo(TAG, "type:" + code + "data:" + message);

        switch (code) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;

            case WSManager.CODE_SUCCESS:
                JsonParser parser = new JsonParser();
                // Only the action field is read here. A "userWait" message is parsed again as a
                // whole into QueueOkInfo, and other actions are ignored.
                final String action = parser.parse(message).getAsJsonObject().get("action").getAsString();
                switch (action) {
                    case "userWait":
                        showQueueDialog(new Gson().fromJson(message, QueueOkInfo.class));
                        break;
                }
                break;
        }
    }

    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment dialog = QueueDialogFragment.newInstance(queueOkInfo);
        dialog.setStyle(QueueDialogFragment.STYLE_NO_TITLE, 0);
        // The "queue" tag lookup keeps a second queue dialog from stacking on one already showing.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(dialog, "queue").commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilds all selection state from the full list on each call instead of updating it step by
     * step. Example: selected rows id "1" (sf 0), "2" (sf 1) and "3" (sf 0) give count 3,
     * mNormalIds "1,3", mSfIds "2" and mSelectedNormalCount 2.
     */
    @Override
    public void onSelectionChanged(List<MailToyBean> toys) {
        int count = 0;
        mPlaceholderText = "";
        mNormalIds = "";
        mSfIds = "";
        mSelectedNormalCount = 0;
        for (MailToyBean toy : toys) {
            if (toy.getSelected()) {
                count++;
                // sf == 1 marks a toy that cannot be shipped on its own
                if (toy.getSf() == 1) {
                    if (mSfIds.isEmpty()) {
                        mSfIds = toy.getId();
                    } else {
                        mSfIds = mSfIds + "," + toy.getId();
                    }
                } else {
                    if (mNormalIds.isEmpty()) {
                        mNormalIds = toy.getId();
                    } else {
                        mNormalIds = mNormalIds + "," + toy.getId();
                    }
                    mSelectedNormalCount++;
                }
            }
        }
        mCount.setText(String.format(getString(R.string.count_format), String.valueOf(count)));
        // An empty list also checks the box, since 0 equals 0.
        if (count == toys.size()) {
            mAllCheckBox.setChecked(true);
        } else {
            mAllCheckBox.setChecked(false);
        }

        // The cost line shows a notice only when every selected toy is sf; any mix or no selection
        // clears it.
        if (!TextUtils.isEmpty(mSfIds) && TextUtils.isEmpty(mNormalIds)) {
            mMailCost.setText("顺风娃娃不单独邮寄");
        } else {
            mMailCost.setText("");
        }
        // Assigned last, after the labels are updated; submitPost reads it on the next confirm
        // tap.
        mSelectedCount = count;
    }
}
