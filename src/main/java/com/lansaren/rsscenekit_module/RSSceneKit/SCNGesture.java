/*
 * Turns touch events on an SCNView into camera moves. Dragging one or more fingers rotates the
 * scene's camera node. A pinch fed through ScaleGestureDetector narrows or widens the camera's
 * field of view, and a release with few moves reports a tap to the listener. The focus is the mean
 * of all pointer positions, and lastPointerCount lets a change in finger count reset the reference
 * point so the jump is not applied as rotation. Scale callbacks arrive only through the move
 * branch of handleTouch.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class SCNGesture implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
    public final String tag = "SCNGesture";
    public Context context;
    public SCNView view;
    /**
     * When false, handleTouch ignores events and returns false; SCNView.setEnableDefaultGesture
     * sets it.
     */
    public boolean enabled = true;
    public ScaleGestureDetector scaleDetector;
    /**
     * Previous cumulative scale factor in the current pinch, compared with the new one in onScale.
     */
    public float lastScale = 1.0F;
    public int lastPointerCount = 0;
    public int pointerCount = 0;
    public float lastFocusX = 0.0F;
    public float lastFocusY = 0.0F;
    public int moveCount;
    public SCNGesture.SCNGestureListener listener;

    public SCNGesture(Context context, SCNView view) {
        this.context = context;
        this.view = view;
        this.scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(SCNGesture.SCNGestureListener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        if (!this.enabled) {
            return false;
        } else {
            this.pointerCount = event.getPointerCount();
            int action = event.getActionMasked();
            float focusX = 0.0F;
            float focusY = 0.0F;

            for(int i = 0; i < this.pointerCount; ++i) {
                focusX += event.getX(i);
                focusY += event.getY(i);
            }

            // Centroid of all pointers; for example, fingers at x 100 and 300 give focusX 200.
            focusX /= (float)this.pointerCount;
            focusY /= (float)this.pointerCount;
            // A changed finger count moves the reference to the new centroid, so adding or lifting
            // a finger does not rotate the camera.
            if (this.lastPointerCount != this.pointerCount) {
                this.lastFocusX = focusX;
                this.lastFocusY = focusY;
            }

            switch(action) {
                // ACTION_DOWN starts a new gesture with no moves and the first finger's position
                // as reference.
                case 0:
                    this.moveCount = 0;
                    this.lastPointerCount = 0;
                    this.lastFocusX = event.getX();
                    this.lastFocusY = event.getY();
                    break;
                // ACTION_UP or ACTION_CANCEL. Only a release reports a tap.
                case 1:
                case 3:
                    if (action == 1 && this.moveCount < 5 && this.listener != null) {
                        this.listener.onTap(event.getX(), event.getY());
                    }

                    this.lastPointerCount = 0;
                    break;
                case 2:
                    // Counts move events since ACTION_DOWN; five or more turn the release into a
                    // drag instead of a tap.
                    ++this.moveCount;
                    float xDrag = focusX - this.lastFocusX;
                    float yDrag = focusY - this.lastFocusY;
                    // A full-width drag maps to 150; for example, 216 px on a 1080 px wide view
                    // gives 30, passed to rotateEuler as -30.
                    float xRotate = xDrag / (float)this.view.getWidth() * 150.0F;
                    float yRotate = yDrag / (float)this.view.getHeight() * 150.0F;
                    this.view.getScene().cameraNode.rotateEuler(yRotate, -xRotate, 0.0F);
                    this.lastFocusX = focusX;
                    this.lastFocusY = focusY;
                    // Runs before lastPointerCount is updated, so onScale can still see a
                    // finger-count change.
                    this.scaleDetector.onTouchEvent(event);
                    this.lastPointerCount = this.pointerCount;
            }

            return true;
        }
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        this.listener.onTap(e.getX(), e.getY());
        return true;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Starts each pinch from a reference of 1, matching the detector's factor at the start of a
     * scale.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.lastScale = 1.0F;
        return true;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        float currentScale = detector.getScaleFactor();
        // After a count change, this step takes the current factor as reference, so its ratio is 1
        // and the field of view stays put.
        if (this.lastPointerCount != this.pointerCount) {
            this.lastScale = currentScale;
            this.lastPointerCount = this.pointerCount;
        }

        // Returning false below keeps the detector's factor cumulative from the pinch start, so
        // this ratio is the step's inverse change; for example, fov 100 with lastScale 1.0 and
        // currentScale 1.25 gives ratio 0.8 and fov 80.
        float ratio = this.lastScale / currentScale;
        float fieldOfView = this.view.getScene().cameraNode.getCamera().getFieldOfView() * ratio;
        if (fieldOfView > 130.0F) {
            fieldOfView = 130.0F;
        } else if (fieldOfView < 40.0F) {
            fieldOfView = 40.0F;
        }

        this.view.getScene().cameraNode.getCamera().setFieldOfView(fieldOfView);
        this.lastScale = currentScale;
        return false;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public interface SCNGestureListener {
        void onTap(float x, float y);
    }
}
