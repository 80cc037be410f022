// Stand-in for com.donkingliang:ImageSelector's ClipImageView (JitPack only, no registry serves it): only the
// members the app calls (mine/info/AvatarCropActivity; clipImage() is its minified d()). The image is shown
// fitted and centred; the crop frame is the largest centred rectangle of the set ratio (width / height).
// The library's drag and pinch gestures are not here.
package com.donkingliang.imageselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ClipImageView extends AppCompatImageView {

    private float mRatio = 1f;
    private Bitmap mBitmap;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public void setBitmapData(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * The part of the bitmap under the crop frame, or null when no bitmap is set or the view has
     * no size yet.
     */
    public Bitmap clipImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float viewW = getWidth();
        float viewH = getHeight();
        float frameW = viewW;
        float frameH = frameW / mRatio;
        if (frameH > viewH) {
            frameH = viewH;
            frameW = frameH * mRatio;
        }
        RectF frame = new RectF((viewW - frameW) / 2f, (viewH - frameH) / 2f, (viewW + frameW) / 2f, (viewH + frameH) / 2f);
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(frame);
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(frame.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(frame.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }
}
