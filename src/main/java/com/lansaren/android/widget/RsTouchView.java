/*
 * FrameLayout that passes every touch event it receives to an optional OnClickListener and returns
 * that listener's answer as its own; with no listener it consumes nothing.
 */
package com.lansaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RsTouchView extends FrameLayout {

    public OnClickListener clickListener;
    public RsTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false on ACTION_DOWN stops the rest of that gesture from reaching this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (null!=clickListener){
            return clickListener.onRsTouch(event);
        }else {
            return false;
        }

    }

    public void setOnRsClickListener(OnClickListener listener){
        this.clickListener = listener;
    }

    public RsTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface OnClickListener{
        boolean onRsTouch( MotionEvent event);
    }
}
