/*
 * Turns WeChat's payment result into an UmengUtil event, a local ACTION_WECHAT_PAY broadcast and a
 * short toast, then closes. onCreate hands the launching intent to the shared WeChat API object,
 * which calls onResp. onResp picks a branch by errCode, and every branch ends in one broadcast and
 * one toast. STATUS_SUCCESS is sent only for ERR_OK; all other codes send STATUS_FAILURE.
 */
package com.pridatra.xmwwj.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.umeng.UmengUtil;
import com.pridatra.xmwwj.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * This is the pay handler of the catchtoy package, with layout and strings from com.pridatra.xmwwj.R.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
    /**
     * Same action string as the catchtoy pay handler, so pay listeners registered with either
     * constant receive these results.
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

        // Delivers the intent's payment result to onResp on this instance; onResp ends by
        // finishing the activity.
        WxApiHelper.getWxApi(this).handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // For example, errCode -4 tracks "ERR_AUTH_DENIED", broadcasts status 0 and shows
        // pay_failed. Codes -1 to -6 differ only in the tracked label.
        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                // The extra data returned with the payment response is recorded only when
                // non-empty. The "OK" event is tracked either way.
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
            // Any code outside 0 to -6 skips tracking but still broadcasts failure and shows the
            // failure toast.
            default:
                sendStatusBroadcast(ACTION_WECHAT_PAY, STATUS_FAILURE);
                Toast.makeText(getApplicationContext(), getString(R.string.pay_failed), Toast.LENGTH_SHORT).show();
                break;
        }

        // Reached after every case, so each delivered result closes the activity exactly once.
        this.finish();
    }

    /**
     * Wraps the action and status in an intent and sends it on the LocalBroadcastManager of
     * AppContext, reaching only receivers registered in this app.
     */
    void sendStatusBroadcast(String action, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
