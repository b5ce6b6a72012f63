// Stand-in for PhotoPicker's full-screen preview (PhotoPagerActivity): shows the current photo of
// the ones PhotoPreview passed, loaded with Glide on a black screen; a tap closes it. It has no
// delete button, which the app never asks for.
package me.iwf.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        // Shows just the current photo with no swiping, unlike PhotoPicker's pager; the delete
        // flag is ignored.
        if (photos != null && current >= 0 && current < photos.size()) {
            Glide.with(this).load(photos.get(current)).into(imageView);
        }
    }
}
