/*
 * Shows a recharge screen where the user picks a fixed amount or types one, then pays through
 * Alipay or WeChat. On create, the options come from a cached JSON list in AppPrefs or from string
 * resources; these fill capitalViews and the id-to-amount map capitalValues, and focus listeners
 * keep one option selected. Tapping a pay icon resolves the amount and asks ServerApi to create an
 * order behind a waiting dialog. The order result then goes to the matching payment SDK. While
 * resumed, the screen listens to WSManager socket data for the queue dialog, and from create to
 * destroy it listens to SessionManager to keep the balance current.
 */
package com.pridatra.catchtoy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ChargeInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.bean.WeChatPayInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.d.pay.AlipayHelper;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.fragment.WaitingDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,
    SessionManager.SessionListener, WSManager.DataCallback {

  private static final String TAG = RechargeActivity.class.getSimpleName();

  /**
   * Intent key for the int that start writes and initView reads into from.
   */
  public static final String EXTRA_FROM = "from";
  public static final int ALI_PAY_TYPE = 1;
  public static final int WECHAT_PAY_TYPE = 2;
  public static final int DEFAULT_AMOUNT = 10;
  public static final int MAX_AMOUNT = 11;

  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.capital_10) RadioButton mCapital10;
  @Bind(R.id.capital_30) RadioButton mCapital30;
  @Bind(R.id.capital_98) RadioButton mCapital98;
  @Bind(R.id.capital_298) RadioButton mCapital298;
  @Bind(R.id.capital_698) RadioButton mCapital698;
  @Bind(R.id.capital_1998) RadioButton mCapital1998;
  @Bind(R.id.capital_other_value) EditText mCapitalOtherValue;
  @Bind(R.id.ali_pay) ImageView mAliPay;
  @Bind(R.id.wechat_pay) ImageView mWeChatPay;
  @Bind(R.id.count) TextView mCount;
  @Bind(R.id.balance) TextView mBalance;

  /**
   * Option views in screen order. selectOption and resolveSelectedAmount both walk this list in
   * this order.
   */
  private List<View> capitalViews;
  /**
   * Maps each radio button id to the amount string sent to the server. The field is static, so all
   * instances share it, and each setupChargeOptions call replaces it.
   */
  private static SparseArray<String> capitalValues;
  /**
   * Parsed cached options. Stays null when the cache is empty.
   */
  private List<ChargeInfo> chargeInfos;
  private WaitingDialogFragment loadingDialog;
  /**
   * Set by resolveSelectedAmount just before each payment request. It keeps its earlier value when
   * no option matches.
   */
  private String selectedAmount;
  private int from;

  /**
   * Launches this screen from another BaseActivity. initView reads the from extra through
   * getExtras, so the screen expects to be opened this way.
   */
  public static void start(BaseActivity me, int from) {
    Intent i = new Intent(me, RechargeActivity.class);
    i.putExtra(EXTRA_FROM, from);
    me.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge);
    // Binding has to come before initView, which uses the bound views.
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {

    mToolbar.setTitle(R.string.recharge_title);
    setSupportActionBar(mToolbar);
    mToolbar.setNavigationOnClickListener(this);

    // A non-empty cached JSON array is parsed into ChargeInfo objects. An empty or missing cache
    // falls back to the built-in amounts.
    String cachedChargeList = AppPrefs.getInstance().getChargeInfo();
    if (TextUtils.isEmpty(cachedChargeList)) {
      setupChargeOptions(null);
    } else {
      chargeInfos = new Gson().fromJson(cachedChargeList,
          new TypeToken<List<ChargeInfo>>() {}.getType());
      setupChargeOptions(chargeInfos);
    }

    from = getIntent().getExtras().getInt(EXTRA_FROM);

    mAliPay.setOnClickListener(this);
    mWeChatPay.setOnClickListener(this);

    // Registered here and removed in onDestroy, so balance updates arrive for the whole life of
    // the activity, not only while it is visible.
    SessionManager.getInstance().addListener(this);
    // Shows the current balance right away. Later changes arrive through onUserInfoChanged.
    mBalance.setText(String.valueOf(SessionManager.getInstance().getUserInfo().total_coin));
  }

  /**
   * With a non-empty list, labels and amounts come from the field chargeInfos, which initView set
   * to the same list. The first six entries map in order to the buttons 10 through 1998, so the
   * list needs at least six entries, and the custom field is not added to capitalViews. Otherwise,
   * labels come from string resources and amounts are fixed strings. In that case the custom field
   * joins the options, with a watcher that updates the coin count.
   */
  private void setupChargeOptions(List<ChargeInfo> cached) {
    if (cached != null && cached.size() != 0) {
      // Labels are HTML, rendered with Html.fromHtml.
      mCapital10.setText(Html.fromHtml(chargeInfos.get(0).getText()));
      mCapital30.setText(Html.fromHtml(chargeInfos.get(1).getText()));
      mCapital98.setText(Html.fromHtml(chargeInfos.get(2).getText()));
      mCapital298.setText(Html.fromHtml(chargeInfos.get(3).getText()));
      mCapital698.setText(Html.fromHtml(chargeInfos.get(4).getText()));
      mCapital1998.setText(Html.fromHtml(chargeInfos.get(5).getText()));

      capitalViews = new ArrayList<>(8);
      capitalViews.add(mCapital10);
      capitalViews.add(mCapital30);
      capitalViews.add(mCapital98);
      capitalViews.add(mCapital298);
      capitalViews.add(mCapital698);
      capitalViews.add(mCapital1998);

      // Focusing any option makes it the only selected one.
      View.OnFocusChangeListener c = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            selectOption(v.getId());
          }
        }
      };

      for (View v : capitalViews) {
        v.setOnFocusChangeListener(c);
      }

      // Amounts are kept as strings, the form in which the server request takes them.
      capitalValues = new SparseArray<>(6);
      capitalValues.append(R.id.capital_10, chargeInfos.get(0).getMoney());
      capitalValues.append(R.id.capital_30, chargeInfos.get(1).getMoney());
      capitalValues.append(R.id.capital_98, chargeInfos.get(2).getMoney());
      capitalValues.append(R.id.capital_298, chargeInfos.get(3).getMoney());
      capitalValues.append(R.id.capital_698, chargeInfos.get(4).getMoney());
      capitalValues.append(R.id.capital_1998, chargeInfos.get(5).getMoney());
    } else {
      mCapital10.setText(Html.fromHtml(getResources().getString(R.string.capital_10)));
      mCapital30.setText(Html.fromHtml(getResources().getString(R.string.capital_30)));
      mCapital98.setText(Html.fromHtml(getResources().getString(R.string.capital_98)));
      mCapital298.setText(Html.fromHtml(getResources().getString(R.string.capital_298)));
      mCapital698.setText(Html.fromHtml(getResources().getString(R.string.capital_698)));
      mCapital1998.setText(Html.fromHtml(getResources().getString(R.string.capital_1998)));

      capitalViews = new ArrayList<>(8);
      capitalViews.add(mCapital10);
      capitalViews.add(mCapital30);
      capitalViews.add(mCapital98);
      capitalViews.add(mCapital298);
      capitalViews.add(mCapital698);
      capitalViews.add(mCapital1998);
      capitalViews.add(mCapitalOtherValue);

      View.OnFocusChangeListener c = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            selectOption(v.getId());
          }
        }
      };

      for (View v : capitalViews) {
        v.setOnFocusChangeListener(c);
      }

      capitalValues = new SparseArray<>(6);
      capitalValues.append(R.id.capital_10, "10");
      capitalValues.append(R.id.capital_30, "30");
      capitalValues.append(R.id.capital_98, "98");
      capitalValues.append(R.id.capital_298, "298");
      capitalValues.append(R.id.capital_698, "698");
      capitalValues.append(R.id.capital_1998, "1998");

      mCapitalOtherValue.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Reads the trimmed field text rather than s. The shown count is the amount times 10:
          // typing 25 shows 250, and an empty field shows 0.
          String amount = mCapitalOtherValue.getText().toString().trim();
          if (amount.length() == 0) {
            mCount.setText(String.format(getResources().getString(R.string.recharge_count), String.valueOf(0)));
          } else {
            mCount.setText(String.format(getResources().getString(R.string.recharge_count), String.valueOf(Long.parseLong(amount)*10)));
          }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });
    }
  }

  /**
   * Hides the keyboard for the custom amount field's window. selectOption calls this when another
   * option takes the selection.
   */
  void hideSoftKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mCapitalOtherValue.getWindowToken(), 0);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);

    // The menu item uses a custom action view, so the click listener goes on that view instead of
    // through onOptionsItemSelected.
    menu.findItem(R.id.action_recharge_list)
        .getActionView()
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            startActivity(new Intent(RechargeActivity.this, ChargeBillActivity.class));
          }
        });
    return true;
  }

  /**
   * Checks and focuses the view whose id is viewId, then unchecks and unfocuses every other
   * option. When the other option is the EditText, the keyboard is also hidden.
   */
  void selectOption(int viewId) {
    for (View v : capitalViews) {
      if (v.getId() == viewId) {
        if (v instanceof RadioButton) {
          ((RadioButton) v).setChecked(true);
        }
        v.requestFocus();
      } else {
        if (v instanceof RadioButton) {
          ((RadioButton) v).setChecked(false);
        }
        if (v instanceof EditText) {
          hideSoftKeyboard();
        }
        v.clearFocus();
      }
    }
  }

  /**
   * Both pay icons resolve the amount first. Any other id, which here is the toolbar navigation
   * click set in initView, goes back.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ali_pay:
        resolveSelectedAmount();
        requestPayment(ALI_PAY_TYPE,selectedAmount);
        break;
      case R.id.wechat_pay:
        resolveSelectedAmount();
        requestPayment(WECHAT_PAY_TYPE,selectedAmount);
        break;
      default:
        onBackPressed();
        break;
    }
  }

  /**
   * Walks capitalViews in order, and the first checked radio button sets its mapped amount and
   * stops the walk. If the walk reaches the EditText, which is last and present only in the
   * resource-based options, the trimmed text is used, or "10" when it is empty. For example, with
   * 30 checked the result is the capital_30 entry; with nothing checked and 50 typed, it is "50".
   */
  private void resolveSelectedAmount() {
    for (View view : capitalViews) {
      if (view instanceof RadioButton) {
        if (((RadioButton) view).isChecked()){
          selectedAmount = capitalValues.get(view.getId());
          break;
        }
      } else {
        String str = ((EditText)view).getText().toString().trim();
        if (!TextUtils.isEmpty(str)){
          selectedAmount = str;
        } else {
          selectedAmount = "10";
        }
      }
    }
  }

  /**
   * Sends the pay type and amount string to the server, which returns an order payload in result.
   * Each callback returns early if the activity is being destroyed or finishing, so no dialog or
   * SDK call reaches a dead activity. Alipay takes result as it is. For WeChat, result is parsed
   * as JSON into WeChatPayInfo and copied field by field into a PayReq.
   */
  private void requestPayment(final int payType, String str) {
    DebugLog.logDebug(TAG, "type:" + payType + "Capital is:" + str);
    // Shown before the request and dismissed in both callbacks.
    showWaitingDialog();
    ServerApi.createRechargeOrder(payType, str, new ResponseCallback() {
      @Override public void onSuccess(int code, String desc, String result) {
        if (isDestroyed() || isFinishing()) {
          return;
        }
        hideWaitingDialog();
        switch (payType) {
          case ALI_PAY_TYPE:
            AlipayHelper.pay(RechargeActivity.this, result,
                new PayResultHandler(getApplicationContext()));
            break;
          case WECHAT_PAY_TYPE:
            WeChatPayInfo resp = new Gson().fromJson(result, WeChatPayInfo.class);
            PayReq req = new PayReq();
            req.appId = resp.getAppid();
            req.partnerId = resp.getPartnerid();
            req.prepayId = resp.getPrepayid();
            req.packageValue = resp.getPackageX();
            req.nonceStr = resp.getNoncestr();
            // PayReq takes the timestamp as a string.
            req.timeStamp = String.valueOf(resp.getTimestamp());
            req.sign = resp.getSign();
            WxApiHelper.getWxApi(RechargeActivity.this).sendReq(req);
            break;
        }
      }

      @Override public void onFailure(int code, String message) {
        if (isDestroyed() || isFinishing()) {
          return;
        }
        hideWaitingDialog();
        Toast.makeText(getApplicationContext(), R.string.charge_fail, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Type -1 reports a socket error and 0 carries a JSON message. Only the "userWait" message is
   * acted on; it opens the queue dialog.
   */
  @Override public void onData(int type, String data) {
    DebugLog.logInfo(TAG, "type:" + type + "data:" + data);
    switch (type) {
      case WSManager.CODE_FAILURE:
        DebugLog.logInfo(TAG, "WebSocket exception");
        break;
      case WSManager.CODE_SUCCESS:
        // The message needs a string action field. Actions other than userWait fall through the
        // switch and do nothing.
        JsonObject msg = new JsonParser().parse(data).getAsJsonObject();
        String action = msg.get("action").getAsString();
        switch (action) {
          case "userWait":
            // The same text is parsed again, this time as a whole, into QueueOkInfo.
            QueueOkInfo queueOkInfo = new Gson().fromJson(data, QueueOkInfo.class);
            showQueueDialog(queueOkInfo);
            break;
        }
        break;
    }
  }

  private void showQueueDialog(QueueOkInfo queueOkInfo) {
    QueueDialogFragment fragment = QueueDialogFragment.newInstance(queueOkInfo);
    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    // A dialog already showing under the tag "queue" is kept. State loss is allowed because socket
    // data can arrive near onSaveInstanceState.
    if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
      getSupportFragmentManager().beginTransaction().add(fragment, "queue").commitAllowingStateLoss();
    }
  }

  /**
   * Each call creates a new dialog and overwrites loadingDialog, so hideWaitingDialog dismisses
   * only the latest one. Because the dialog is not cancelable, it stays until a callback dismisses
   * it.
   */
  private void showWaitingDialog() {
    loadingDialog = new WaitingDialogFragment();
    loadingDialog.setCancelable(false);
    loadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    loadingDialog.show(getSupportFragmentManager(), "waiting");
  }

  private void hideWaitingDialog() {
    loadingDialog.dismiss();
  }

  @Override protected void onResume() {
    super.onResume();
    // Refreshing on every resume updates the balance through onUserInfoChanged, for example after
    // returning from a payment screen.
    SessionManager.getInstance().refreshUserData();
    // Added here and removed in onPause, so queue dialogs only appear while this screen is in the
    // foreground.
    WSManager.getInstance().addCallback(this);
  }

  @Override protected void onPause() {
    WSManager.getInstance().removeCallback(this);
    super.onPause();
  }

  @Override protected void onDestroy() {
    SessionManager.getInstance().removeListener(this);
    super.onDestroy();
  }

  /**
   * A null update is ignored and the last shown balance stays.
   */
  @Override public void onUserInfoChanged(UserInfo userInfo) {
    if (userInfo != null){
      mBalance.setText(String.valueOf(userInfo.total_coin));
    }
  }

  /**
   * Receives the Alipay result as a Map in msg.obj and reports it with a toast using the given
   * context.
   */
  public static class PayResultHandler extends Handler {
    private Context context;

    public PayResultHandler(Context context) {
      this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      Map<String, String> result = (Map<String, String>) msg.obj;

      // A resultStatus of exactly "9000" shows the fixed success toast. Any other status shows the
      // result's memo text.
      if (result.get("resultStatus").equals("9000")) {
        Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(context, result.get("memo"), Toast.LENGTH_LONG).show();
      }
    }
  }
}
