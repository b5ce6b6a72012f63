// Stand-in for the Tencent LiteAV SDK's TXCloudVideoView: the view the live player renders into,
// here a plain FrameLayout (usable in layouts) that shows nothing of its own.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        // Only clears child views; the LiteAV SDK's version also frees its rendering resources.
        removeAllViews();
    }
}
