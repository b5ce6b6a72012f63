package com.pridatra.catchtoy.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

/**
 * Base of every screen: swipe-to-close (Slidr; a screen calls slidrConfig.lock() to turn it off)
 * and short toasts.
 */
public class BaseActivity extends AppCompatActivity {

    protected SlidrInterface slidrConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidrConfig = Slidr.attach(this);
    }

    public void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
