/*
 * A Glide transformation that scales a bitmap by the larger of the view-to-bitmap width and height
 * ratios, times 1.2, so the result covers the view with spare pixels left for shifting. The view
 * size and url together form the disk cache key, equality and hash, so Glide reuses a result only
 * for the same size and source. A view size of zero or less returns the bitmap unchanged.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Scales a cover so it covers a view of viewWidth x viewHeight with a margin on every side
 * (OVERSIZE), which a GyroscopeImageView (drawn at natural size, centred) shifts with the tilt.
 */
public class GyroscopeBitmapTransform extends BitmapTransformation {

    private static final String ID = "com.cydetec.common.vr.view.gyroscope.GyroscopeBitmapTransform";
    private static final float OVERSIZE = 1.2f;

    private final int viewWidth;
    private final int viewHeight;
    private final String url;

    public GyroscopeBitmapTransform(int viewWidth, int viewHeight, String url) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return toTransform;
        }
        // The larger ratio makes the short side fill the view, and OVERSIZE adds the margin.
        // Example: a 1000x500 bitmap for a 400x400 view gives ratios 0.4 and 0.8, so the scale is
        // 0.8 × 1.2 = 0.96 and the result is 960x480.
        float scale = Math.max(viewWidth / (float) toTransform.getWidth(), viewHeight / (float) toTransform.getHeight())
                * OVERSIZE;
        // Math.max(1, ...) keeps a very small scale from asking the pool for a bitmap of zero
        // size.
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        // A bitmap whose config is null falls back to ARGB_8888.
        Bitmap result = pool.get(width, height, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // ID is included in the key so that other transformations with the same size and url do
        // not share cached results.
        messageDigest.update((ID + viewWidth + "x" + viewHeight + url).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GyroscopeBitmapTransform)) {
            return false;
        }
        GyroscopeBitmapTransform other = (GyroscopeBitmapTransform) o;
        return viewWidth == other.viewWidth && viewHeight == other.viewHeight
                && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return (ID + viewWidth + "x" + viewHeight + url).hashCode();
    }
}
