/*
 * Replaces SCNGesture's touch handling with look-around roaming. Drags rotate the camera node, and
 * the pitch part is clamped so its running total stays within -89..89. Pinches still reach the
 * inherited onScale, and a release after fewer than 100 moves reports a tap. The orientation field
 * picks which drag method runs and swaps the screen axes for the two horizontal modes. The class
 * keeps its own reference focus in lastFocusX2/lastFocusY2, reset on ACTION_DOWN and whenever the
 * finger count changes.
 */
package com.lansaren.rsscenekit.nativeroaming;

import android.content.Context;
import android.view.MotionEvent;

import com.lansaren.rsscenekit_module.RSSceneKit.SCNGesture;
import com.lansaren.rsscenekit_module.RSSceneKit.SCNView;

public class RoamGesture extends SCNGesture {
    public final String gestureTag = "WanderDisplayGes";
    public float lastFocusX2 = 0.0F;
    public float lastFocusY2 = 0.0F;
    /**
     * Sum of pitch applied by the drag methods, kept within minRotateX..maxRotateX by
     * accumulatePitch.
     */
    public float totalRotateAroundX = 0.0F;
    public float maxRotateX = 89.0F;
    public float minRotateX = -89.0F;
    /**
     * Set to VERTICAL in the constructor; handleTouch reads it on each move to choose the drag
     * method.
     */
    public IRoamControl.Orientation orientation;

    public RoamGesture(Context context, SCNView view) {
        super(context, view);
        this.orientation = IRoamControl.Orientation.VERTICAL;
    }

    @Override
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

            // Mean of all pointer positions; for example, two fingers at y 400 and 600 give focusY
            // 500.
            focusX /= (float)this.pointerCount;
            focusY /= (float)this.pointerCount;
            // A changed finger count moves the reference to the new centroid, so the move that
            // follows rotates nothing instead of jumping.
            if (this.lastPointerCount != this.pointerCount) {
                this.lastFocusX2 = focusX;
                this.lastFocusY2 = focusY;
            }

            switch(action) {
                // ACTION_DOWN restarts the move count and takes the first finger as reference;
                // setting lastPointerCount to 0 makes the next move reset the reference again,
                // since one pointer differs from 0.
                case 0:
                    this.moveCount = 0;
                    this.lastPointerCount = 0;
                    this.lastFocusX2 = event.getX();
                    this.lastFocusY2 = event.getY();
                    break;
                // ACTION_UP or ACTION_CANCEL. A release after fewer than 100 moves counts as a tap,
                // which is far looser than the limit of 5 in SCNGesture.
                case 1:
                case 3:
                    if (action == 1 && this.moveCount < 100 && this.listener != null) {
                        this.listener.onTap(event.getX(), event.getY());
                    }

                    this.lastPointerCount = 0;
                    break;
                // ACTION_MOVE; pointer down and up actions match no case, so a change in finger
                // count is caught only by the reference reset above.
                case 2:
                    ++this.moveCount;
                    // Horizontal orientations pass the screen axes swapped.
                    switch(this.orientation) {
                        case HORIZONTAL_RIGHT:
                            this.dragRight(focusY, focusX, this.lastFocusY2, this.lastFocusX2);
                            break;
                        case HORIZONTAL_LEFT:
                            this.dragLeft(focusY, focusX, this.lastFocusY2, this.lastFocusX2);
                            break;
                        case VERTICAL:
                            this.dragVertical(focusX, focusY, this.lastFocusX2, this.lastFocusY2);
                            break;
                        default:
                            break;
                    }
                    // Updated after the drag, so each move rotates by the change since the
                    // previous move only.
                    this.lastFocusX2 = focusX;
                    this.lastFocusY2 = focusY;
                    // The pinch detector sees only move events, and it runs before
                    // lastPointerCount is updated so the inherited onScale can spot a count change
                    // and restart its scale reference.
                    this.scaleDetector.onTouchEvent(event);
                    this.lastPointerCount = this.pointerCount;
            }

            return true;
        }
    }

    /**
     * A drag across the full view width maps to 150. For example, 100 px on a 1000 px view gives
     * 15. Once the running total passes a bound, it is clamped, and that move applies only the
     * pitch that reaches the bound.
     */
    public final void dragLeft(float xDrag, float yDrag, float lastFocusX2, float lastFocusY2) {
        float dxDrag = xDrag - lastFocusX2;
        float dyDrag = yDrag - lastFocusY2;
        float xRotate = dxDrag / (float)this.view.getWidth() * 150.0F;
        float yRotate = accumulatePitch(dyDrag / (float)this.view.getHeight() * 150.0F);
        // With swapped inputs, dyDrag is the change in screen x, yet it is divided by the view
        // height; for example, 100 px on a 1000 px high view gives 15 before clamping.
        this.view.getScene().cameraNode.rotate(0.0F, 1.0F, 0.0F, yRotate);
        this.view.getScene().cameraNode.rotateEuler(0.0F, -xRotate, 0.0F);
    }

    /**
     * Same as dragLeft except that the horizontal change is negated: moving from 300 to 200 gives
     * dxDrag 100 here but -100 in dragLeft, so the yaw turns the other way.
     */
    public final void dragRight(float xDrag, float yDrag, float lastFocusX2, float lastFocusY2) {
        float dxDrag = -xDrag + lastFocusX2;
        float dyDrag = yDrag - lastFocusY2;
        float xRotate = dxDrag / (float)this.view.getWidth() * 150.0F;
        float yRotate = accumulatePitch(dyDrag / (float)this.view.getHeight() * 150.0F);
        this.view.getScene().cameraNode.rotate(0.0F, 1.0F, 0.0F, yRotate);
        this.view.getScene().cameraNode.rotateEuler(0.0F, -xRotate, 0.0F);
    }

    /**
     * Uses the screen axes unswapped and passes the clamped pitch to rotate with axis arguments
     * (1, 0, 0) instead of the (0, 1, 0) used by the horizontal modes.
     */
    public final void dragVertical(float xDrag, float yDrag, float lastFocusX2, float lastFocusY2) {
        float dxDrag = xDrag - lastFocusX2;
        float dyDrag = yDrag - lastFocusY2;
        float xRotate = dxDrag / (float)this.view.getWidth() * 150.0F;
        float yRotate = accumulatePitch(dyDrag / (float)this.view.getHeight() * 150.0F);
        this.view.getScene().cameraNode.rotate(1.0F, 0.0F, 0.0F, yRotate);
        this.view.getScene().cameraNode.rotateEuler(0.0F, -xRotate, 0.0F);
    }

    /**
     * Adds yRotate to totalRotateAroundX, clamped to minRotateX..maxRotateX, and returns the part
     * of yRotate that fits, which is the pitch the drag applies.
     */
    private float accumulatePitch(float yRotate) {
        this.totalRotateAroundX += yRotate;
        if (this.totalRotateAroundX > this.maxRotateX) {
            // For example, a total of 80 plus yRotate 15 gives 95, so yRotate becomes 15 - 6 = 9
            // and the total stops at 89.
            yRotate -= this.totalRotateAroundX - this.maxRotateX;
            this.totalRotateAroundX = this.maxRotateX;
        } else if (this.totalRotateAroundX < this.minRotateX) {
            // For example, a total of -85 plus -10 gives -95, so yRotate becomes -10 - (-6) = -4
            // and the total stops at -89.
            yRotate -= this.totalRotateAroundX - this.minRotateX;
            this.totalRotateAroundX = this.minRotateX;
        }
        return yRotate;
    }
}
