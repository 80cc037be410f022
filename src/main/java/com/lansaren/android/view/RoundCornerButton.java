/*
 * Draws a button background as a filled rectangle with optional rounded corners whose color
 * follows the enabled and pressed state. The constructor reads the radius and two colors from XML,
 * then calls updateBackground, which builds three RoundCornerDrawable instances and joins them in
 * a StateListDrawable. Since each drawable paints into its own bounds field rather than
 * Drawable.getBounds, onLayout must push the laid-out size into all three. After changing the
 * public color or radius fields, call updateBackground again to rebuild the background.
 */
package com.lansaren.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.lansaren.android.theme.R;

public class RoundCornerButton extends AppCompatButton {

    public int backgroundColor;
    public int backgroundColorDisabled;
    public float cornerRadius;
    public RoundCornerDrawable normalDrawable = null;
    public RoundCornerDrawable pressedDrawable = null;
    public RoundCornerDrawable disabledDrawable = null;

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerButton, defStyle, 0);
        cornerRadius = typedArray.getDimension(R.styleable.RoundCornerButton_cornerRadius, 0);
        // An unset background color falls back to 0, a fully transparent fill.
        backgroundColor = typedArray.getColor(R.styleable.RoundCornerButton_backgroundColor, 0);
        // An unset disabled color reuses the normal color, so the button looks the same when
        // disabled.
        backgroundColorDisabled = typedArray.getColor(R.styleable.RoundCornerButton_backgroundColorDisabled, backgroundColor);
        updateBackground();
        typedArray.recycle();
    }

    public void updateBackground() {
        normalDrawable = new RoundCornerDrawable(backgroundColor, cornerRadius);
        // Called from the constructor, the view is not yet laid out and getWidth/getHeight return
        // 0, so the bounds stay empty until onLayout sets the real size.
        normalDrawable.setSize(getWidth(), getHeight());
        // Keeps the RGB bits and replaces the alpha byte with 0x50, so the pressed state shows the
        // same hue faded: 0xFF2196F3 becomes 0x502196F3.
        int pressColor = (0x50 << 24) | (backgroundColor & 0xFFFFFF);
        pressedDrawable = new RoundCornerDrawable(pressColor, cornerRadius);
        pressedDrawable.setSize(getWidth(), getHeight());
        disabledDrawable = new RoundCornerDrawable(backgroundColorDisabled, cornerRadius);
        disabledDrawable.setSize(getWidth(), getHeight());
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, and these three entries
        // cover every mix of enabled and pressed.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        setBackgroundDrawable(stateListDrawable);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (normalDrawable != null) {
            // Bounds start at (0,0) with the view's own width and height because the background is
            // drawn in view-local coordinates.
            normalDrawable.setSize(right - left, bottom - top);
        }
        if (pressedDrawable != null) {
            pressedDrawable.setSize(right - left, bottom - top);
        }
        if (disabledDrawable != null) {
            disabledDrawable.setSize(right - left, bottom - top);
        }
    }


    /**
     * Fills its bounds field with one color, as a plain rectangle when the radius is 0 and a
     * rounded one otherwise; the owner must call setSize before drawing gives any output.
     */
    public static class RoundCornerDrawable extends Drawable {
        public final Paint paint;
        public final int color;
        public final float cornerRadius;
        public RectF bounds;

        public RoundCornerDrawable(int color, float cornerRadius) {
            this.color = color;
            this.cornerRadius = cornerRadius;
            this.paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(color);
            bounds = new RectF();
        }


        public void setSize(int width, int height) {
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // A zero radius uses drawRect, which skips the rounded-corner path.
            if (cornerRadius == 0) {
                canvas.drawRect(bounds, paint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }


        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }


        @Override
        public int getOpacity() {
            // Always reports TRANSLUCENT whatever the color, so the framework never assumes this
            // drawable covers what lies beneath it.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }

    }
}
