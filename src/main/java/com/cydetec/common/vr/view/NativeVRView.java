/*
 * Shows a VR scene drawn by a VrRenderer on an OpenGL ES 2.0 surface and turns touch into camera
 * motion. Views made by Builder.build get their scene parameters copied in and then pushed to a
 * new renderer. One-finger drags change yaw and pitch, and two-finger pinches scale relative to
 * the starting finger distance. An optional auto-rotation reposts itself on the UI thread and
 * advances yaw a little on each tick until a touch or stopAutoRotate ends it. Pause, resume and
 * detach stop or restart that loop, and detach also releases the renderer.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydetec.common.vr.view.renderer.VrRenderer;

import java.util.List;

/**
 * 自定义 GLSurfaceView 播放 VR
 *
 */
public class NativeVRView extends GLSurfaceView {

    private int mMode; // touch mode
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private float yawSensitivity = 0.03f;
    private float pitchSensitivity = 0.03f;
    /**
     * Set by any accepted touch and cleared only by startAutoRotate(0). While it is true,
     * auto-rotation stops at its next tick and cannot resume.
     */
    private boolean userTouching = false;
    /**
     * Number of auto-rotate ticks so far. A value above zero means rotation was running, which
     * onResume uses to restart it at the same step.
     */
    private int autoRotateStep;
    private Runnable autoRotateTask;

    private float pinchStartDistance;
    /**
     * Accumulated camera angles in degrees. pitch is clamped to plus or minus 45, while yaw grows
     * without bound.
     */
    private float pitch;
    private float yaw;
    /**
     * Anchor of the last applied drag point. rotateBy measures deltas from it and moves it only
     * after it applies a rotation.
     */
    private float touchX, touchY;

    private VrRenderer renderer;
    private String appKey;
    private String appId;
    private String token;
    private String deviceId;
    private String sceneId;
    private String ucid;
    private int sceneIndex;
    private List<Double> mPosition;
    private double rangeLeft;
    private double rangeRight;
    private double rangeTop;
    private double rangeBottom;
    private float minZoom;
    private float maxZoom;

    /**
     * When false, touches are consumed without rotating or zooming.
     */
    private boolean touchEnabled = true;

    public NativeVRView(Context context) {
        super(context);
    }

    public NativeVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void initRenderer(Listener listener) {
        // The renderer and GL setup run once. Later calls only push the current scene fields
        // again.
        if (renderer == null) {
            //Use OpenGL ES 2.0.
            setEGLContextClientVersion(2);
            // Dragging across the full screen width turns 72 degrees of yaw. On a 1080 px wide
            // screen that is 360/1080/5, about 0.067 degrees per pixel.
            yawSensitivity = 360f / getResources().getDisplayMetrics().widthPixels / 5f;
            pitchSensitivity = 360f / getResources().getDisplayMetrics().heightPixels / 5f;
            // GLSurfaceView accepts setRenderer only once, and setEGLContextClientVersion must
            // come before it, hence this order.
            this.renderer = new VrRenderer(getContext());
            renderer.setListener(listener);
            //Set render
            setRenderer(renderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            //context通常会在GLSurfaceView暂停后销毁，设置为true将保留context
            setPreserveEGLContextOnPause(false);
            //让透明效果生效
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            touchEnabled = true;
        }
        // Pushes the fields copied by setProperty, so setProperty must run first.
        renderer.setSceneParams(appKey, appId, ucid, token, deviceId, sceneId);
        renderer.setSceneIndex(sceneIndex);
        renderer.setPosition(mPosition);
        renderer.setRange(rangeLeft, rangeRight, rangeTop, rangeBottom);
        renderer.setMinZoom(minZoom);
        renderer.setMaxZoom(maxZoom);
    }


    private void setProperty(NativeVRView.Builder builder){
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.token = builder.token;
        this.ucid = builder.ucid;
        this.deviceId = builder.deviceId;
        this.sceneId = builder.sceneId;
        this.sceneIndex = builder.sceneIndex;
        this.mPosition = builder.mPosition;
        this.rangeLeft = builder.rangeLeft;
        this.rangeRight = builder.rangeRight;
        this.rangeTop = builder.rangeTop;
        this.rangeBottom = builder.rangeBottom;
        this.minZoom = builder.minZoom;
        this.maxZoom = builder.maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning true still consumes the event, so the gesture does not reach other
            // handlers.
            return true;
        }

        // Any accepted touch halts auto-rotation at its next tick.
        userTouching = true;

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            //多点触摸
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = MODE_ZOOM;
                // The starting distance is kept for the whole pinch. Each move scales by the
                // current distance over it, so spreading from 200 to 300 px passes 1.5.
                pinchStartDistance = pinchDistance(event);
                break;
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_DRAG;
                touchX = x;
                touchY = y;
                break;

            //手指离开屏幕事件
            case MotionEvent.ACTION_UP:
                if (renderer != null) {
                    // Only the renderer is told. mMode stays as it is until the next DOWN or
                    // POINTER_DOWN.
                    renderer.onTouchUp();
                }
                break;

            //触摸点移动事件
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    // Zero thresholds require a change on both axes. A move with no change on one
                    // axis is not applied, and the anchor stays put, so the offset builds up.
                    rotateBy(x, y, 0, 0);
                } else {
                    float pinchEndDistance = pinchDistance(event);
                    float scaleRatio = pinchEndDistance / pinchStartDistance;
                    // A ratio of 0, as when fewer than two pointers remain, is skipped, and so is
                    // NaN from 0/0.
                    if (scaleRatio > 0) {
                        renderer.scale(scaleRatio);
                        requestRender();
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    private void rotateBy(float x, float y, float xThreshold, float yThreshold) {
        if (renderer != null) {
            float dx = x - touchX;
            float dy = touchY - y;
            if (Math.abs(dx) > xThreshold && Math.abs(dy) > yThreshold) {
                yaw += dx * yawSensitivity;
                pitch += dy * pitchSensitivity;
                // This keeps the camera within 45 degrees of the horizon. With pitch at 40 and a
                // 100 px upward drag at 0.1 degrees per pixel, 50 becomes 45.
                if (pitch > 45) pitch = 45;
                if (pitch < -45) pitch = -45;
                renderer.setYaw(yaw);
                renderer.setPitch(pitch);
                requestRender();
                touchX = x;
                touchY = y;
            }
        }
    }

    /**
     * start auto rotate
     *
     * @param step Default value is 0,loopTimes
     */
    public void startAutoRotate(final int step) {

        // Only an explicit start with step 0 clears a previous touch. The self-posted repeats pass
        // a positive step and keep the flag.
        if (step == 0) {
            userTouching = false;
        }

        autoRotateTask = new Runnable() {
            @Override
            public void run() {
                // Checked on each tick, so a touch ends the chain without removing callbacks.
                if (userTouching) return;

                autoRotateStep = step + 1;
                // x is two pixels past the previous tick's x, and the anchor is set to that
                // previous x, so each step rotates by a dx of 2 px.
                float x = autoRotateStep * 2f;
                float y = 0;
                touchX = step * 2f;
                touchY = y;
                // Thresholds of -1 let rotateBy accept the purely horizontal step with dy 0. Yaw
                // grows by 2 times yawSensitivity per tick, about 0.13 degrees on a 1080 px
                // screen.
                rotateBy(x, y, -1f, -1f);

                try {
                    //设置转动间隔
                    Thread.sleep(18);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each tick sleeps 18 ms, then builds and posts a new task that replaces
                // autoRotateTask. This way stopAutoRotate always removes the latest pending one.
                startAutoRotate(autoRotateStep);
            }
        };
        post(autoRotateTask);
    }


    /**
     * 计算双指的距离
     */

    private float pinchDistance(MotionEvent event) {
        // Uses pointer indices 0 and 1, so with three fingers only the first two count. Fewer than
        // two pointers yields 0.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX();
        float x1 = event.getX(1);
        float y = event.getY();
        float y1 = event.getY(1);
        return (float) Math.sqrt(Math.pow(x - x1, 2) + Math.pow(y - y1, 2));
    }

    public String getRouteBackBeanStr() {
        // Null until a renderer exists, and only build creates one. Views from the XML
        // constructors return null.
        if (null != renderer) {
            return renderer.getRouteBackBeanStr();
        } else {
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != renderer) {
            // Releases the renderer and removes the pending auto-rotate task so it does not keep
            // running for a detached view.
            renderer.release();
        }
        stopAutoRotate();
    }

    /**
     * stop auto rotate
     */
    public void stopAutoRotate() {
        // Removes only the pending task. autoRotateStep and userTouching are kept, which lets
        // onResume restart from the same step.
        if (autoRotateTask != null) {
            removeCallbacks(autoRotateTask);
            autoRotateTask = null;
        }
    }

    @Override
    public void onPause() {
        // Posted, so it runs on the UI thread after super.onPause has already paused rendering.
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. Auto-rotate counts as resumable only if it has ticked at
                // least once and no touch has stopped it.
                if (canResumeAutoRotate()) {
                    stopAutoRotate();
                }
            }
        });

        super.onPause();
    }

    private boolean canResumeAutoRotate() {
        return !userTouching && autoRotateStep > 0;
    }

    @Override
    public void onResume() {
        post(new Runnable() {
            @Override
            public void run() {
                // Restarts with the saved step rather than 0, so userTouching is not cleared and a
                // touch before the pause keeps rotation off.
                if (canResumeAutoRotate()) {
                    startAutoRotate(autoRotateStep);
                }
            }
        });

        super.onResume();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // Does not affect auto-rotation. A view with touch disabled still rotates once
        // auto-rotation is started.
        this.touchEnabled = touchEnabled;
    }


    /**
     * 暴露的对外开放的监听
     */
    public interface Listener {
        void onLoadStart();
        void onLoadEnd();
        void onSceneChanged(String sceneId);
    }

    /**
     * Collects the scene settings. Unset numeric fields stay 0 and strings stay null, and every
     * build makes a new view and renderer from them.
     */
    public static final class Builder{
        private String appKey;
        private String appId;
        private String token;
        private String ucid;
        private String deviceId;
        private String sceneId;
        private Listener listener;

        private int sceneIndex;
        private List<Double> mPosition;
        private double rangeLeft;
        private double rangeRight;
        private double rangeTop;
        private double rangeBottom;
        private float minZoom;
        private float maxZoom;

        public Builder(){
        }

        public Builder setAppId(String appId){
            this.appId = appId;
            return this;
        }

        public Builder setListener(Listener listener){
            this.listener = listener;
            return this;
        }

        public   Builder setAppKey(String appKey){
            this.appKey = appKey;
            return this;
        }

        public   Builder setToken(String token){
            this.token = token;
            return this;
        }

        public   Builder setUcid(String ucid){
            this.ucid = ucid;
            return this;
        }

        public   Builder setDeviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSceneId(String sceneId){
            this.sceneId = sceneId;
            return this;
        }

        public Builder setSceneIndex(int sceneIndex){
            this.sceneIndex = sceneIndex;
            return this;
        }

        public Builder setPosition(List<Double> mPosition){
            this.mPosition = mPosition;
            return this;
        }

        public Builder setRangeLeft(double rangeLeft){
            this.rangeLeft = rangeLeft;
            return this;
        }

        public Builder setRangeRight(double rangeRight){
            this.rangeRight = rangeRight;
            return this;
        }
        public Builder setRangeTop(double rangeTop){
            this.rangeTop = rangeTop;
            return this;
        }

        public Builder setRangeBottom(double rangeBottom){
            this.rangeBottom = rangeBottom;
            return this;
        }

        public Builder setMinZoom(float minZoom){
            this.minZoom = minZoom;
            return this;
        }

        public Builder setMaxZoom(float maxZoom){
            this.maxZoom = maxZoom;
            return this;
        }

        /**
         * Copies the fields into the view before initRenderer, because initRenderer hands them to
         * the renderer.
         */
        public NativeVRView build(Context context){
            NativeVRView nativeVRView = new NativeVRView(context);
            nativeVRView.setProperty(this);
            nativeVRView.initRenderer(this.listener);
            return nativeVRView;
        }
    }
}
