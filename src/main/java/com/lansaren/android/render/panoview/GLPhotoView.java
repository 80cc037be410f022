package com.lansaren.android.render.panoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.lansaren.android.render.baseGeometry.PanoramaShader;
import com.lansaren.android.render.glutils.GLUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows an equirectangular panorama from inside a sphere. Dragging turns the view, pinching
 * changes the field of view.
 * <p>
 * The view direction is a longitude and a polar angle in degrees: longitude 0..360 runs across the
 * image from its left edge, polar angle 0..180 runs down from its top edge.
 */
public class GLPhotoView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /** Panoramas wider than this are decoded at a smaller size so they fit in one texture. */
    private static final int MAX_TEXTURE_WIDTH = 4096;
    private static final float MIN_FOV = 30f;
    private static final float MAX_FOV = 120f;
    /** Degrees turned per pixel dragged at a field of view of 90°. */
    private static final float DEGREES_PER_PIXEL = 0.15f;

    protected volatile float longitude = 180f;
    protected volatile float polarAngle = 90f;
    protected volatile float fov = 90f;

    private final PanoramaShader shader = new PanoramaShader();
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private int textureId = -1;
    private volatile Bitmap pendingBitmap = null;
    /** The bitmap of the current texture, kept so it can be uploaded again to a new context. */
    private Bitmap shownBitmap = null;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public GLPhotoView(Context context) {
        this(context, null);
    }

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The sphere's texture rows run from the top of the image at y = 1 to the bottom at y = -1
        // once the sphere is turned -90° about x.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, -90f, 1f, 0f, 0f);
        initGestures(context);
    }

    private void initGestures(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float step = DEGREES_PER_PIXEL * fov / 90f;
                rotate(distanceX * step, distanceY * step);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setFov(fov / detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Turns the view by the given degrees of longitude and polar angle.
     */
    public void rotate(float deltaLongitude, float deltaPolarAngle) {
        float lon = (longitude + deltaLongitude) % 360f;
        longitude = lon < 0 ? lon + 360f : lon;
        polarAngle = Math.max(1f, Math.min(179f, polarAngle + deltaPolarAngle));
        requestRender();
    }

    /**
     * Turns the view to the given longitude in degrees, wrapped to 0..360.
     */
    public void setLongitude(float longitude) {
        float lon = longitude % 360f;
        this.longitude = lon < 0 ? lon + 360f : lon;
        requestRender();
    }

    /**
     * Sets the vertical field of view in degrees, kept within 30..120.
     */
    public void setFov(float fov) {
        this.fov = Math.max(MIN_FOV, Math.min(MAX_FOV, fov));
        requestRender();
    }

    /**
     * Loads the panorama from an image file. A null or unreadable path shows nothing new.
     */
    public void setTexture(String path) {
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_TEXTURE_WIDTH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        setPanoramaBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * The bitmap is uploaded on the next frame and recycled once a newer one replaces it.
     */
    protected void setPanoramaBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        pendingBitmap = bitmap;
        requestRender();
    }

    /**
     * Removes this view from its parent.
     */
    public void detachView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The unit direction of the given longitude and polar angle, in the sphere's world space.
     */
    protected static float[] direction(float longitude, float polarAngle) {
        double lon = Math.toRadians(longitude);
        double elevation = Math.toRadians(90f - polarAngle);
        return new float[]{
                (float) (Math.cos(elevation) * Math.cos(lon)),
                (float) Math.sin(elevation),
                (float) (Math.cos(elevation) * Math.sin(lon))
        };
    }

    /**
     * Fills the view and projection matrices for the current direction, field of view and size.
     */
    protected void computeMatrices(float[] view, float[] projection) {
        float[] d = direction(longitude, polarAngle);
        Matrix.setLookAtM(view, 0, 0f, 0f, 0f, d[0], d[1], d[2], 0f, 1f, 0f);
        float aspect = getHeight() == 0 ? 1f : (float) getWidth() / getHeight();
        Matrix.perspectiveM(projection, 0, fov, aspect, 0.1f, 100f);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // A new context has no textures, so the panorama must be uploaded again.
        textureId = -1;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Bitmap bitmap = pendingBitmap;
        if (bitmap == null && textureId == -1) {
            bitmap = shownBitmap;
        }
        if (bitmap != null) {
            pendingBitmap = null;
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            textureId = GLUtil.loadTexture(bitmap);
            if (shownBitmap != null && shownBitmap != bitmap) {
                shownBitmap.recycle();
            }
            shownBitmap = bitmap;
        }
        computeMatrices(viewMatrix, projectionMatrix);
        shader.draw(gl, projectionMatrix, viewMatrix, modelMatrix, textureId);
        onFrameDrawn();
    }

    /**
     * Called on the GL thread after each frame.
     */
    protected void onFrameDrawn() {
    }
}
