package com.pridatra.catchtoy.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.pridatra.catchtoy.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

/**
 * Base of every screen: swipe-to-close (Slidr; a screen calls slidrConfig.lock() to turn it off)
 * short toasts, and the toolbar of a screen that includes include_toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    protected SlidrInterface slidrConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attach once, after super.onCreate; the returned interface is the only handle for locking
        // or unlocking the swipe later.
        slidrConfig = Slidr.attach(this);
    }

    /** The toolbar titled with the screen's label, its back arrow closing the screen. */
    protected void setUpToolbar() {
        // Call after setContentView with a layout that has R.id.toolbar; without it findViewById
        // returns null and the next line throws.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showToast(int resId) {
        // The application context means the toast does not hold this screen, so it can stay up
        // after finish().
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
