package com.lansaren.android.render.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger twist. While two or more fingers are down, each move reports the change
 * of the angle of the line from the first to the second finger since the last consumed event.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Begins every rotation and consumes every step, so each delta is measured from the previous
     * event; override what is needed.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final Context context;
    private final OnRotateGestureListener listener;
    private boolean inProgress = false;
    private float prevDx, prevDy, currDx, currDy;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!inProgress) {
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE)
                    && event.getPointerCount() >= 2) {
                readVector(event);
                prevDx = currDx;
                prevDy = currDy;
                inProgress = listener.onRotateBegin(this);
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    readVector(event);
                    // The previous line is kept until the listener consumes a change, so small
                    // steps add up.
                    if (listener.onRotate(this)) {
                        prevDx = currDx;
                        prevDy = currDy;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onRotateEnd(this);
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void readVector(MotionEvent event) {
        currDx = event.getX(1) - event.getX(0);
        currDy = event.getY(1) - event.getY(0);
    }

    /**
     * Ends any rotation in progress without calling the listener.
     */
    public void reset() {
        inProgress = false;
        prevDx = prevDy = currDx = currDy = 0f;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * The change of angle in degrees, positive for a counter-clockwise twist on screen.
     */
    public float getRotationDelta() {
        double diffRadians = Math.atan2(prevDy, prevDx) - Math.atan2(currDy, currDx);
        double degrees = Math.toDegrees(diffRadians);
        // Keeps the step within -180..180 when the line crosses the ±180° seam.
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
