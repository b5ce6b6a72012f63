/*
 * Loads the saved shipping address, a JSON string in AppPrefs, into seven text fields and, on
 * save, copies the trimmed field values back into the same bean. It then stores the bean as JSON
 * and closes. The bean is read once in onCreate and written only by the save button, so leaving
 * the screen any other way keeps the stored address unchanged.
 */
package com.pridatra.catchtoy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.PostToyInfo;
import com.pridatra.catchtoy.helper.AppPrefs;

/**
 * Edits the shipping address kept in AppPrefs; saving returns to the shipping screen, which
 * shows the saved address when it resumes.
 */
public class AddressActivity extends BaseActivity {
    private EditText mName, mTel, mProvince, mCity, mArea, mAddress, mRemark;
    /**
     * Holds the parsed saved address, or a blank bean when nothing is saved. The save handler
     * fills it from the fields and stores it.
     */
    private PostToyInfo.ExpressArrBean address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setUpToolbar();
        mName = (EditText) findViewById(R.id.address_name);
        mTel = (EditText) findViewById(R.id.address_tel);
        mProvince = (EditText) findViewById(R.id.address_province);
        mCity = (EditText) findViewById(R.id.address_city);
        mArea = (EditText) findViewById(R.id.address_area);
        mAddress = (EditText) findViewById(R.id.address_detail);
        mRemark = (EditText) findViewById(R.id.address_remark);

        String saved = AppPrefs.getInstance().getAddress();
        // An empty or missing saved string gives a new blank bean rather than going to Gson, so
        // the getters below have an object to read.
        address = TextUtils.isEmpty(saved) ? new PostToyInfo.ExpressArrBean()
                : new Gson().fromJson(saved, PostToyInfo.ExpressArrBean.class);
        mName.setText(address.getContact_person());
        mTel.setText(address.getTel());
        mProvince.setText(address.getProvince());
        mCity.setText(address.getCity());
        mArea.setText(address.getArea());
        mAddress.setText(address.getAddress());
        mRemark.setText(address.getRemark());

        findViewById(R.id.address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is trimmed before it is stored. Fields are not checked, so an empty
                // field is saved as an empty string.
                address.setContact_person(mName.getText().toString().trim());
                address.setTel(mTel.getText().toString().trim());
                address.setProvince(mProvince.getText().toString().trim());
                address.setCity(mCity.getText().toString().trim());
                address.setArea(mArea.getText().toString().trim());
                address.setAddress(mAddress.getText().toString().trim());
                address.setRemark(mRemark.getText().toString().trim());
                // The address is written before finish(), so it is already in AppPrefs when the
                // previous screen resumes and reads it.
                AppPrefs.getInstance().setAddress(address.toJson());
                finish();
            }
        });
    }
}
