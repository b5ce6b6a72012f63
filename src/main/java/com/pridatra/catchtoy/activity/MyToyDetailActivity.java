/*
 * Shows the caught toy from the intent at once, then asks the server for the same record by id and
 * redraws the same views with the reply. A failed request leaves the intent's data on screen and
 * shows the error as a toast. The tips line is set once from the intent and is not touched by the
 * refresh.
 */
package com.pridatra.catchtoy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.MyToyInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One caught toy: shows the record passed in ("my_toy_info") with the list's tips ("tips"), then
 * the server's current record of it (wawa/detail, the same keys).
 */
public class MyToyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_toy_detail);
        setUpToolbar();
        // The intent must carry extras with both "my_toy_info" and "tips"; getExtras() is used
        // without a null check.
        MyToyInfo.WawaListBean info = getIntent().getExtras().getParcelable("my_toy_info");
        ((TextView) findViewById(R.id.detail_tips)).setText(getIntent().getExtras().getString("tips"));
        showToy(info);
        // The request uses the id of the record passed in. The reply replaces every shown field.
        ServerApi.getWawaDetail(info.id, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                // The reply can arrive after the screen has closed, so the redraw is skipped then.
                if (!isDestroyed() && !isFinishing()) {
                    showToy(new Gson().fromJson(data, MyToyInfo.WawaListBean.class));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showToastMessage(message);
            }
        });
    }

    private void showToy(MyToyInfo.WawaListBean info) {
        Glide.with(this).load(info.goodsImage).into((ImageView) findViewById(R.id.detail_image));
        ((TextView) findViewById(R.id.detail_name)).setText(info.goodsName);
        ((TextView) findViewById(R.id.detail_coin)).setText(String.format(getString(R.string.item_price), info.coin));
        ((TextView) findViewById(R.id.detail_time)).setText(new SimpleDateFormat(
                getString(R.string.coin_record_timestamp_format), Locale.getDefault())
                .format(new Date(Long.valueOf(info.createdAt) * 1000L)));
        ((TextView) findViewById(R.id.detail_status)).setText(info.expressStatusText);
    }
}
