/*
 * Receives the WeChat payment result, records it through UmengUtil, tells in-app listeners the
 * outcome and shows a toast before closing. onCreate passes the launching intent to the shared
 * WeChat API object, which calls onResp. onResp switches on the error code, and every branch sends
 * an ACTION_WECHAT_PAY local broadcast carrying EXTRA_STATUS. Only ERR_OK produces STATUS_SUCCESS;
 * every other code, listed or not, produces STATUS_FAILURE and the pay_failed toast.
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
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.umeng.UmengUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
    /**
     * Payment listeners register for this action. Its value differs from the login and share
     * actions, so pay results never reach those receivers.
     */
    public static final String ACTION_WECHAT_PAY = "com.pridatra.catchtoy.wechat_pay";
    public static final String EXTRA_STATUS = "status";

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wx);

        // Sends the result in the launching intent to onResp on this instance; the activity is
        // finished only from there.
        WxApiHelper.getWxApi(this).handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Each case tracks an event label, then broadcasts and toasts. For example, errCode -2
        // tracks "ERR_USER_CANCEL", broadcasts STATUS_FAILURE (0) and shows pay_failed.
        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                // extData is the extra string returned with the payment response. It is recorded
                // only when non-empty, so a null or "" value skips recordWxPay but still tracks
                // "OK".
                String extData = ((PayResp) resp).extData;

                if (!TextUtils.isEmpty(extData))
                {
                    UmengUtil.recordWxPay(extData);
                }

                UmengUtil.trackEvent(this.getApplicationContext(), "OK");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_SUCCESS);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_COMM");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_USER_CANCEL");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            case -3:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_SENT_FAILED");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            case -4:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_AUTH_DENIED");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            case -5:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_UNSUPPORT");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            case -6:
                UmengUtil.trackEvent(this.getApplicationContext(), "ERR_BAN");
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
            // Codes outside 0 to -6 get no tracked event but still broadcast a failure, so a
            // listener receives a status for every result.
            default:
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every branch, so the activity closes once per delivered result, whatever the
        // code.
        this.finish();
    }

    /**
     * Builds an intent from the given action and status and sends it on the LocalBroadcastManager
     * of the app-wide AppContext. Receivers outside this app process do not get it.
     */
    void sendStatusBroadcast(String action, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
