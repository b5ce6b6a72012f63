/*
 * Applies the saved app theme. It tints the status bar from a color string and loads or preloads
 * images with Glide using center-crop and full disk caching. getThemeColor parses the saved
 * theme's status color, or falls back to colorPrimary when no theme is saved. loadHeaderImages and
 * loadMainImages preload image URLs from the theme's image list, so later loadImage calls for the
 * same URLs can be served from the cache.
 */
package com.pridatra.catchtoy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.helper.AppPrefs;

public class ThemeUtil {
    /**
     * 透明状态栏 + 背景设置
     */
    public static void setStatusBarColor(Activity activity, String color) {
        // On API 21+ the color is set directly; the translucent flag must be cleared and the
        // system-bar-backgrounds flag added for setStatusBarColor to take effect. On API 19–20 a
        // tint manager tints both the status and navigation bars, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException
            // for strings it cannot parse.
            window.setStatusBarColor(Color.parseColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor(color));
        }
    }

    public static boolean isSupported() {
        return true;
    }

    public static void loadImage(final Context context, String url, final ImageView view) {
        // These are the same options as preloadImage, so a preloaded URL can be served from the
        // cache.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The request is bound to the application context, so it follows the app's lifecycle
        // instead of an activity's.
        Glide.with(AppContext.getInstance()).load(url).apply(options).into(view);
    }

    public static void preloadImage(String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(AppContext.getInstance()).load(url).apply(options).preload();
    }

    public static int getThemeColor() {
        ThemeInfo theme = AppPrefs.getInstance().getAppTheme();
        if (theme != null) {
            // Takes the status entry of the saved theme's color list; colorPrimary is used only
            // when no theme is saved.
            return Color.parseColor(theme.getColor_list().getStatus());
        } else {
            return AppContext.getInstance().getResources().getColor(R.color
                    .colorPrimary);
        }
    }

    public static void loadHeaderImages() {
        ThemeInfo theme = AppPrefs.getInstance().getAppTheme();
        if (theme != null && theme.getImg_list() != null) {
            // The login image is preloaded here and again in loadMainImages, so whichever runs
            // second can be served from the cache.
            preloadImage(theme.getImg_list().getLabel());
            preloadImage(theme.getImg_list().getLogin());
        }
    }

    public static void loadMainImages() {
        ThemeInfo theme = AppPrefs.getInstance().getAppTheme();
        if (theme != null && theme.getImg_list() != null) {
            preloadImage(theme.getImg_list().getShow());
            preloadImage(theme.getImg_list().getLogin());
            preloadImage(theme.getImg_list().getQuit());
            preloadImage(theme.getImg_list().getUser_head());
            preloadImage(theme.getImg_list().getUser_center());
            preloadImage(theme.getImg_list().getStart());
        }
    }

}
