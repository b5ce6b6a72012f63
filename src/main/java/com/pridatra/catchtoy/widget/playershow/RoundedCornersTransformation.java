/*
 * A Glide BitmapTransformation that redraws the decoded bitmap through a clamped BitmapShader into
 * a same-size pooled bitmap, filling only a rounded rectangle inset by margin. equals, hashCode
 * and updateDiskCacheKey all depend on radius, margin and cornerType, so Glide treats two
 * instances with the same settings as one transformation and can reuse their cached results. The
 * one CornerType value takes part in those keys but not in the drawing.
 */
package com.pridatra.catchtoy.widget.playershow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that draws the image with rounded corners of the given radius (px), inset
 * by margin (px).
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * A fixed identity that prefixes the hash and the disk cache key, so results of this
     * transformation are kept apart from other transformations.
     */
    private static final String ID = "com.pridatra.catchtoy.widget.playershow.RoundedCornersTransformation";

    public enum CornerType {
        ALL
    }

    private int radius;
    private int margin;
    private CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the size of the input bitmap and is taken from Glide's pool so a freed
        // bitmap can be reused.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The output needs an alpha channel so the corners and the margin outside the rounded
        // rectangle stay transparent.
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // E.g. a 200x200 image with margin 10 is drawn into 10..190 on both axes with corner
        // radius radius. The shader maps the source at the same coordinates, so the margin crops
        // the image's border rather than scaling it down.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Detaches the canvas from the bitmap before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        // Equal exactly when all three settings match, the same fields that build the cache key.
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Adds the settings to the ID's hash; equal instances always give equal hashes.
        return ID.hashCode() + radius * 1000 + margin * 10 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the ID followed by radius, margin and the enum name, so a change in any
        // setting gives a different disk cache entry.
        messageDigest.update((ID + radius + margin + cornerType).getBytes());
    }
}
