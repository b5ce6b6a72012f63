/*
 * Shows whether the signed-in user already has an invite code, and lets a user without one submit
 * a code. refreshBindState reads invite_id from SessionManager's user info. When invite_id is "0"
 * it shows the input panel, and for any other value it shows the bound panel. Confirm sends the
 * trimmed input through ServerApi.bindInvite. On success the screen switches to the bound panel
 * and asks the session to reload user data. Its SessionListener callback then redraws the screen,
 * or closes it when the user info is null. While resumed, the activity also listens on the shared
 * WSManager and opens a single queue dialog when a "userWait" push arrives.
 */
package com.pridatra.catchtoy.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;

public class BindInviteCodeActivity extends BaseActivity implements View.OnClickListener,
        SessionManager.SessionListener, WSManager.DataCallback {

    /**
     * Tag used by the debug logging in onData.
     */
    private static final String logTag = BindInviteCodeActivity.class.getSimpleName();

    /**
     * Holds the code from the latest confirm click. The success callback reads this field instead
     * of a copy captured at request time, so it displays whatever the most recent click stored.
     */
    private String inviteCode;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.bond_layout)
    RelativeLayout mBondLayout;

    @Bind(R.id.bond_invite_code)
    TextView mBondTextView;

    @Bind(R.id.bind_layout)
    RelativeLayout mBindLayout;

    @Bind(R.id.invite_code)
    EditText mInviteCode;

    @Bind(R.id.confirm)
    Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // This must run before initToolbar, because binding is what fills the @Bind fields.
        // Without it mToolbar and the layouts would still be null.
        ButterKnife.bind(this);

        // 初始化Toolbar
        initToolbar();
    }

    private void registerWebSocketListener() {
        WSManager.getInstance().addCallback(this);
    }

    private void initToolbar() {
        mToolbar.setTitle(getTitle());
        // The navigation icon shares onClick with the confirm button, and onClick's default branch
        // handles the icon.
        mToolbar.setNavigationOnClickListener(this);
        refreshBindState();
    }

    /**
     * Requires SessionManager to return non-null user info, since invite_id is read straight from
     * it. The value "0" is the only value treated as not bound. For example, invite_id "0" shows
     * the input panel and wires the confirm button, while "A12" shows the bound panel with "A12"
     * appended to the label.
     */
    private void refreshBindState() {
        // 当前未绑定
        if (SessionManager.getInstance().getUserInfo().invite_id.equals("0")) {
            // 绑定按钮添加点击监听
            mConfirm.setOnClickListener(this);
            mBondLayout.setVisibility(View.GONE);
            mBindLayout.setVisibility(View.VISIBLE);
        } else {
            mBindLayout.setVisibility(View.GONE);
            mBondLayout.setVisibility(View.VISIBLE);
            // The bound label is rebuilt from the session's invite_id, not from local input, so it
            // reflects whatever the server returned.
            mBondTextView.setText("已绑定邀请码:" + SessionManager.getInstance().getUserInfo().invite_id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means socket pushes and session changes reach
        // this screen only while it is in the foreground.
        registerWebSocketListener();
        SessionManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        SessionManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onData(int type, String data) {

        // The raw type code and payload are logged for every push before dispatch.
        DebugLog.logInfo(logTag, "type:" + type + "data:" + data);

        switch (type) {
            case WSManager.CODE_SUCCESS: // 正常的数据推送
                // A success push is expected to be a JSON object with a string "action" field.
                // That field selects the handling, and any action other than "userWait" is
                // ignored.
                JsonObject root = new JsonParser().parse(data).getAsJsonObject();

                String action = root.get("action").getAsString();
                switch (action) {
                    case "userWait":

                        // The whole payload, not only the action field, is deserialized into
                        // QueueOkInfo for the dialog.
                        QueueOkInfo queueOkInfo = new Gson().fromJson(data, QueueOkInfo.class);

                        showQueueDialog(queueOkInfo);
                        break;
                }
                break;
            // A socket failure is only logged; the screen shows nothing to the user.
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(logTag, "WebSocket exception");
                break;
        }
    }

    /**
     * The dialog is always built, but it is only added when no fragment tagged "queue" is present,
     * so repeated pushes never stack dialogs.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        // With theme 0, DialogFragment picks its default theme for the no-title style.
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            // commitAllowingStateLoss lets the add go through even if the activity state was
            // already saved, at the cost of the dialog possibly not being restored.
            getSupportFragmentManager().beginTransaction()
                    .add(dialogFragment, "queue").commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.confirm: // 绑定
                // Trimming makes input that is only spaces count as empty, so it is rejected by
                // the check below.
                inviteCode = mInviteCode.getText().toString().trim();

                if (TextUtils.isEmpty(inviteCode)) {
                    Toast.makeText(getApplicationContext(), "请输入邀请码", Toast.LENGTH_SHORT).show();
                    return;
                }

                bindInviteCode();
                break;

            // Any other clicked view is treated as the toolbar navigation and goes back.
            default: // ToolBar
                onBackPressed();
                break;
        }
    }

    private void bindInviteCode() {
        ServerApi.bindInvite(inviteCode, new ResponseCallback() {

            @Override
            public void onSuccess(int code, String message, String data) {

                // The code, message and data arguments are ignored; success alone switches the UI
                // to the bound panel.
                Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                mBindLayout.setVisibility(View.GONE);
                mBondLayout.setVisibility(View.VISIBLE);
                mBondTextView.setText("已绑定邀请码:" + inviteCode);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden using the invite EditText's window token.
                imm.hideSoftInputFromWindow(mInviteCode.getWindowToken(),0);

                // Asks the session to reload user data. If that reaches onUserInfoChanged while
                // this screen is resumed, refreshBindState redraws from the server's invite_id.
                SessionManager.getInstance().refreshUserData();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The server's error text is shown as is, and the input panel stays visible for
                // another try.
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-null update redraws the bind state. A null one, meaning there is no user info, closes
     * this screen, because refreshBindState cannot run without it.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo != null) {
            refreshBindState();
        } else {
            finish();
        }
    }
}
