/*
 * Handles WeChat's reply to this app's login or share request inside the com.pridatra.xmwwj
 * package. onCreate gives the launching intent to the shared WeChat API object, which calls
 * onResp. onResp branches on the response class and its error code, sends a local broadcast or
 * shows a toast, and closes the activity. For a successful login, the returned code is first
 * exchanged with the server, and the broadcast comes from that asynchronous reply.
 */
package com.pridatra.xmwwj.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.xmwwj.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * This is the same login and share handler as the catchtoy package, with layout and strings taken
 * from com.pridatra.xmwwj.R.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler
{

    /**
     * The action strings below match those of com.pridatra.catchtoy.wxapi.WXEntryActivity, so a
     * receiver that filters on either class's constant gets broadcasts from both.
     */
    public static final String EXTRA_STATUS = "status";
    public static final String ACTION_WECHAT_SHARE = "com.pridatra.catchtoy.wechatshare.win";
    public static final String ACTION_WECHAT_LOGIN = "com.pridatra.catchtoy.wechatlogin";
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wx);

        // Parses the WeChat result in the launching intent and calls onResp on this instance.
        // Every finish call sits in onResp, so this step is what closes the activity.
        WxApiHelper.getWxApi(this).handleIntent(this.getIntent(), this);
    }

    /**
     * Requests that WeChat starts are not handled; only responses reach the app's logic.
     */
    @Override
    public void onReq(BaseReq baseReq)
    {

    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        if (baseResp == null)
            this.finish();

        // SendAuth replies are login results. ERR_OK sends the code onward; any other errCode
        // broadcasts STATUS_FAILURE straight away without contacting the server.
        if (baseResp instanceof SendAuth.Resp)
        {
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // Server success broadcasts STATUS_SUCCESS. Server failure broadcasts
                    // STATUS_FAILURE and shows the returned message as a long toast.
                    ServerApi.loginWithWechat(((SendAuth.Resp) baseResp).code, new ResponseCallback()
                    {
                        @Override
                        public void onSuccess(int code, String message, String data)
                        {
                            sendStatusBroadcast(ACTION_WECHAT_LOGIN, STATUS_SUCCESS);
                        }

                        @Override
                        public void onFailure(int code, String message)
                        {
                            sendStatusBroadcast(ACTION_WECHAT_LOGIN, STATUS_FAILURE);

                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                default:
                    sendStatusBroadcast(ACTION_WECHAT_LOGIN, STATUS_FAILURE);
                    break;
            }

            // The activity closes without waiting for the server reply. The callbacks only need
            // getApplicationContext() and AppContext.
            this.finish();
        }
        else if (baseResp instanceof SendMessageToWX.Resp)
        {
            // Logs the share's transaction tag, which decides below whether the result is
            // broadcast or toasted.
            DebugLog.logError("WXEntry", baseResp.transaction);

            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // Only the exact transaction "catch_result" triggers ACTION_WECHAT_SHARE. For
                    // example, a share sent with transaction "abc" that succeeds shows
                    // share_success and broadcasts nothing.
                    if (!TextUtils.isEmpty(baseResp.transaction) && baseResp.transaction.equals("catch_result"))
                    {
                        sendStatusBroadcast(ACTION_WECHAT_SHARE, STATUS_SUCCESS);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    if (!TextUtils.isEmpty(baseResp.transaction) && baseResp.transaction.equals("catch_result"))
                    {
                        sendStatusBroadcast(ACTION_WECHAT_SHARE, STATUS_FAILURE);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            this.finish();
        }
        else
        {
            this.finish();
        }
    }

    /**
     * Sends an intent with the given action and EXTRA_STATUS through the app-wide
     * LocalBroadcastManager, which delivers only within this app.
     */
    void sendStatusBroadcast(String action, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
