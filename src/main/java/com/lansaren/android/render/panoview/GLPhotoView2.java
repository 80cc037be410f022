package com.lansaren.android.render.panoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.lansaren.android.base.Float2;
import com.lansaren.android.base.Float3;

/**
 * A panorama view that can place labels: it projects directions to the screen, reports where
 * it looks, and tells a listener after each frame.
 */
public class GLPhotoView2 extends GLPhotoView {

    public interface OnDrawListener {
        void onDraw();
    }

    private volatile OnDrawListener drawListener;

    public GLPhotoView2(Context context) {
        super(context);
    }

    public GLPhotoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows this bitmap as the panorama.
     */
    public void setPanoramaObject(Bitmap bitmap) {
        setPanoramaBitmap(bitmap);
    }

    /**
     * Called on the GL thread after each frame.
     */
    public void setDrawListener(OnDrawListener listener) {
        this.drawListener = listener;
    }

    /**
     * The view centre as a = longitude (0..360 across the image) and b = polar angle (0..180
     * down the image), in degrees.
     */
    public Float2 getLookAtPointLatLong() {
        return new Float2(longitude, polarAngle);
    }

    /**
     * The screen position in pixels of a direction from the sphere's centre, or null when it lies
     * behind the camera.
     */
    public Float2 projectPoint(Float3 point) {
        float[] view = new float[16];
        float[] projection = new float[16];
        float[] viewProjection = new float[16];
        computeMatrices(view, projection);
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, viewProjection, 0, new float[]{point.x, point.y, point.z, 1f}, 0);
        if (clip[3] <= 0f) {
            return null;
        }
        float ndcX = clip[0] / clip[3];
        float ndcY = clip[1] / clip[3];
        return new Float2((ndcX + 1f) * 0.5f * getWidth(), (1f - ndcY) * 0.5f * getHeight());
    }

    @Override
    protected void onFrameDrawn() {
        OnDrawListener listener = drawListener;
        if (listener != null) {
            listener.onDraw();
        }
    }
}
