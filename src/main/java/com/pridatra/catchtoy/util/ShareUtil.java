/*
 * Shares content through the Umeng social library. shareInfo.getShow picks the kind: 1 shares a
 * web link with a title, a description and a thumbnail, and 2 shares an image loaded from the
 * thumb value. The target platform comes from looking up shareInfo.getTo in PLATFORM_MAP. One
 * listener handles every outcome and reports success, failure or cancel with a short toast on the
 * activity; the start callback does nothing.
 */
package com.pridatra.catchtoy.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.ShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class ShareUtil {

    /**
     * Maps numeric target codes to share platforms, e.g. a getTo() of 103 selects
     * SHARE_MEDIA.WEIXIN; get returns null for codes not listed.
     */
    private static final HashMap<Integer, SHARE_MEDIA> PLATFORM_MAP = new HashMap<Integer, SHARE_MEDIA>() {{
        put(102, SHARE_MEDIA.QZONE);
        put(107, SHARE_MEDIA.QQ);
        put(104, SHARE_MEDIA.WEIXIN_CIRCLE);
        put(103, SHARE_MEDIA.WEIXIN);
    }};

    public static void share(final ShareInfo shareInfo, final Activity act) {
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(act, R.string.share_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(act, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(act, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        };

        // Any show value other than 1 or 2 matches no case, so nothing is shared and no callback
        // fires.
        switch (shareInfo.getShow()) {
            case 1:
                UMWeb web = new UMWeb(shareInfo.getUrl());
                web.setTitle(shareInfo.getTitle());
                web.setDescription(shareInfo.getDesc());
                // A null or empty thumb falls back to the launcher icon; TextUtils.isEmpty already
                // returns true for null.
                if (shareInfo.getThumb() != null && !TextUtils.isEmpty(shareInfo.getThumb())) {
                    web.setThumb(new UMImage(act, shareInfo.getThumb()));
                } else {
                    web.setThumb(new UMImage(act.getApplicationContext(), R.mipmap.ic_launcher));
                }

                new ShareAction(act)
                        .withMedia(web)
                        .setPlatform(PLATFORM_MAP.get(shareInfo.getTo()))
                        .setCallback(umShareListener)
                        .share();
                break;
            case 2:
                // In image mode the thumb string is both the shared image and its thumbnail.
                UMImage image = new UMImage(act, shareInfo.getThumb());
                image.setThumb(new UMImage(act, shareInfo.getThumb()));

                new ShareAction(act)
                        .setPlatform(PLATFORM_MAP.get(shareInfo.getTo()))
                        .withText("hello")
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                break;
        }
    }

}
