/*
 * Receives the WeChat app's reply to a login or share request and turns it into a local broadcast
 * or a toast. onCreate hands the launching intent to the shared WeChat API object, which calls
 * onResp with the result. onResp sorts the result by response type and error code, then finishes
 * the activity. A successful login first sends the returned auth code to the server through
 * ServerApi, so the login broadcast arrives later, from that callback. Listeners register for
 * ACTION_WECHAT_LOGIN or ACTION_WECHAT_SHARE and read EXTRA_STATUS.
 */
package com.pridatra.catchtoy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.DebugLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler
{

    /**
     * Key of the int extra on every broadcast sent here; its value is STATUS_SUCCESS (1) or
     * STATUS_FAILURE (0).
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

        // handleIntent parses the result carried by the launching intent and calls onReq or onResp
        // on this instance. finish is only called from onResp, so without this step the activity
        // would not close.
        WxApiHelper.getWxApi(this).handleIntent(this.getIntent(), this);
    }

    /**
     * Requests started from inside WeChat are ignored; only replies to this app's own requests are
     * acted on.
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

        // For a login reply, only ERR_OK carries a code worth sending to the server. Every other
        // error code becomes an immediate failure broadcast.
        if (baseResp instanceof SendAuth.Resp)
        {
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // The one-time code from WeChat goes to the server. The login broadcast is
                    // sent from the callback, not here, and the failure path also shows the
                    // server's message as a long toast.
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

            // Finishing here does not wait for the loginWithWechat callback. The callback uses
            // only getApplicationContext() and AppContext, not this activity's views.
            this.finish();
        }
        else if (baseResp instanceof SendMessageToWX.Resp)
        {
            DebugLog.logError("WXEntry", baseResp.transaction);

            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // A share tagged with the transaction "catch_result" is reported by broadcast.
                    // Any other share, including one with a null or empty transaction, only shows
                    // a short toast.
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
     * Puts the action and status into a new intent and sends it through the LocalBroadcastManager
     * of the app-wide AppContext, so only receivers inside this app see it.
     */
    void sendStatusBroadcast(String action, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
