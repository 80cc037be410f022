/*
 * A FrameLayout added directly to WindowManager as an overlay, built in the order create,
 * setContent, show. The code treats layoutParams.x and y as offsets from the screen centre,
 * bounded by half the screen minus half the view. onInterceptTouchEvent takes the gesture from the
 * children once a move passes 4 px, and onTouchEvent then drags the window. Lifting the finger
 * slides it to the nearer side edge through animateToEdge.
 */
package com.lansaren.dimensionplus.floatview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class FloatWindow extends FrameLayout {

    public WindowManager windowManager;
    public View contentView;
    public int screenWidth;
    public int screenHeight;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Holds the last raw pointer x; during ACTION_MOVE it briefly holds the delta from that point
     * instead.
     */
    public float touchX;

    public float touchY;

    /**
     * Holds the last raw x seen by the intercept step; during ACTION_MOVE it briefly holds the
     * delta instead.
     */
    public float interceptX;

    public float interceptY;

    public int viewWidth;
    public int viewHeight;

    /**
     * Only the first edge slide runs for 600 ms; every later one takes 200 ms.
     */
    public boolean isFirstAnimation = true;

    public FloatWindow(Context context) {
        super(context);
        // Runs in the constructor so windowManager is ready before show or remove.
        initWindowManager();
    }

    /**
     * create instance
     * @return FloatWindow
     */
    public static FloatWindow create(@NonNull Context context) {
        return new FloatWindow(context);
    }

    /**
     * set the content view of the floatWindow
     * @return FloatWindow
     */
    public FloatWindow setContent(@NonNull View content, int viewWidth, int viewHeight) {
        this.contentView = content;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        // The content is sized by the given width and height, and the same values bound the
        // dragging.
        addView(content, viewWidth, viewHeight);
        return this;
    }

    /**
     * add the floatWindow to the windowManager
     */
    public FloatWindow show() {
        updateScreenSize(windowManager);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
            // TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable, so keys go to the window behind and touches outside the view pass
        // through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Example: a 1080 screen and a 200 view give x = 440, the right-hand drag bound, while y
        // stays 0, the vertical centre.
        layoutParams.x = screenWidth / 2 - viewWidth / 2;
        windowManager.addView(this, layoutParams);
        return this;
    }

    /**
     * remove the floatWindow from the windowManager
     */
    public void remove() {
        // Valid only after show, since WindowManager rejects removing a view it does not hold.
        windowManager.removeView(this);
    }

    /**
     * initWindowManager
     */
    public final void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * updateScreenSize
     */
    public final void updateScreenSize(WindowManager wm) {
        // Read again on every ACTION_DOWN so the bounds follow changes in display size.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * intercept the motion before the touch event dispatch to the children
     * @return boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording touchX and touchY here gives onTouchEvent a start point, because after
                // an interception it receives the moves but not this down.
                interceptX = ev.getRawX();
                interceptY = ev.getRawY();
                touchX = ev.getRawX();
                touchY = ev.getRawY();
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                interceptX = ev.getRawX() - interceptX;
                interceptY = ev.getRawY() - interceptY;
                // Example: a pointer going from 100 to 106 has moved 6, which is more than 4, so
                // the gesture is taken from the children and later moves reach onTouchEvent.
                if (Math.abs(interceptX) > 4 || Math.abs(interceptY) > 4) {
                    interceptX = ev.getRawX();
                    interceptY = ev.getRawY();
                    return true;
                } else {
                    interceptX = ev.getRawX();
                    interceptY = ev.getRawY();
                    return false;
                }
        }

        return false;
    }

    /**
     * handle the touch event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                // get the distance between the current point and the last point
                touchX = event.getRawX() - touchX;
                touchY = event.getRawY() - touchY;
                // Moves of 3 px or less leave the window still. Each axis is applied only inside
                // its bound: with a 1080 screen and a 200 view, x = 450 is refused and x keeps its
                // value.
                if (Math.abs(touchX) > 3 || Math.abs(touchY) > 3) {
                    // update the floatWindow position
                    float x = layoutParams.x + touchX;
                    float y = layoutParams.y + touchY;
                    if (Math.abs(x) <= screenWidth /2 - viewWidth /2) {
                        layoutParams.x = (int) x;
                    }
                    if (Math.abs(y) <= screenHeight / 2 - viewHeight / 2) {
                        layoutParams.y = (int) y;
                    }
                    windowManager.updateViewLayout(this, layoutParams);
                }
                // The base point is reset whether or not the window moved, so the next delta
                // starts from here.
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // reset position of the floatWindow
                animateToEdge();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * reset the floatWindow Position
     */
    public final void animateToEdge() {
        // The target is chosen by sign: x < 0 slides to the left bound, anything else to the
        // right. With a 1080 screen and a 200 view, x = -100 goes to -440 and x = 0 goes to 440.
        ValueAnimator moveTo = ValueAnimator.ofInt(layoutParams.x, layoutParams.x < 0 ? -(screenWidth / 2 -  viewWidth / 2) : screenWidth/2 - viewWidth / 2);
        moveTo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A window removed while it slides has no layout left to update.
                if (!isAttachedToWindow()) {
                    return;
                }
                layoutParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(FloatWindow.this, layoutParams);
            }
        });
        moveTo.setInterpolator(new AccelerateDecelerateInterpolator());
        moveTo.setDuration(isFirstAnimation ? 600 : 200);
        moveTo.start();
        isFirstAnimation = false;
    }

}
