/*
 * Draws a vertical slider whose fill runs from the value 0 to the current value, over a
 * full-length track with a marker drawn at the centre. The value is stored as a fraction,
 * normalizedValue, and mapped to pixels by valueToY and yToNormalized, with thumb-height padding
 * at both ends. onDraw and every touch path use that pair, so the fraction is the single source of
 * truth. Touch input moves the value only when the press starts on the thumb. Start and stop
 * events go to the tracking listener, and progress in the minValue to maxValue range goes to the
 * change listener.
 */
package com.lansaren.android.capture.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lansaren.android.capture.base.R;

/**
 * A slider widget to float values with a min and max.  比有范围的seekbar多一个center模式，此时会有背景（两侧）和前景（当前进度值指示的范围）
 */
public class VerticalCenterPointSeekBar extends View {
    /**
     * The drawable must be a BitmapDrawable; any other type makes the constructor's cast fail with
     * ClassCastException.
     */
    public final Bitmap thumbBitmap;
    public final Bitmap thumbPressedBitmap;
    /**
     * Fraction of the range, where 0 is the top of the track (minValue) and 1 the bottom
     * (maxValue).
     */
    public double normalizedValue = 0;
    /**
     * Defaults to -100 and 100 from the styled attributes. Equal values collapse every conversion
     * to fraction 0.
     */
    public double minValue;
    public double maxValue;
    /**
     * When null, the fill and track are drawn as rounded rectangles in rangeColor and
     * defaultBackgroundColor instead.
     */
    public Drawable progressDrawable;
    public Drawable backgroundDrawable;
    public Drawable centerDrawable;   //圆心点

    /**
     * When true, the change listener fires on every move event that arrives while the thumb is
     * held, even if the value did not change.
     */
    public boolean notifyOnMove = true;

    public OnSeekBarChangeListener seekBarChangeListener;
    public OnTrackingListener trackingListener;

    /**
     * In pixels, and applied only to the painted fallback rectangles, not to the drawables.
     */
    public float cornerRadius = 45f;

    /**
     * Static, so every instance shares one Paint. Its colour is set just before each fallback
     * rectangle is drawn.
     */
    public final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF backgroundRect = new RectF();
    public final RectF progressRect = new RectF();

    /**
     * Marks that no pointer is being followed.
     */
    private static final int INVALID_POINTER_ID = 255;

    public static final int defaultRangeColor = Color.argb(0xFF, 0x33, 0xB5, 0xE5);
    public final int defaultBackgroundColor;
    public final int rangeColor;
    /** Qualify as a "drag" when drag distance exceeds this value * */
    public int touchSlop;
    /**
     * Taken from the thumb bitmap's size in the constructor.
     */
    public final float thumbHalfWidth;
    public final float thumbHalfHeight;
    /**
     * Both the track and the fill use 0.6 of the thumb's half width, giving them the same
     * horizontal extent.
     */
    public final float backgroundHalfWidth;
    public final float progressHalfWidth;
    public final float thumbHeight;
    /**
     * Equal to half the thumb height, so the thumb stays inside the view at fractions 0 and 1.
     */
    public final float dragVerticalPadding;

    /**
     * True from startTracking to stopTracking. ACTION_UP and ACTION_CANCEL use it to tell a drag
     * from a tap.
     */
    public boolean dragging = false;
    /** Is the user dragging a touch point on the Seekbar */
    public boolean touchingThumb;
    /**
     * Every position read goes through findPointerIndex on this id, so it must refer to a pointer
     * that is still down.
     */
    public int activePointerId = INVALID_POINTER_ID;
    /** Y position of the touch that started the current gesture */
    public float pointerY;


    // Setter, Getter and Initialization

    public VerticalCenterPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalCenterPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.RsStartPointSeekBar, defStyleAttr, 0);
        Drawable thumbDrawable = styles.getDrawable(R.styleable.RsStartPointSeekBar_rsThumbDrawable);
        // If no thumb drawable is set, rs_dragger is used, and the pressed thumb below falls back
        // to the same image.
        thumbBitmap = ((BitmapDrawable) (thumbDrawable == null ? getResources().getDrawable(R.drawable.rs_dragger) : thumbDrawable)).getBitmap();
        Drawable thumbPressedDrawable = styles.getDrawable(R.styleable.RsStartPointSeekBar_rsThumbPressedDrawable);

        thumbPressedBitmap = ((BitmapDrawable) (thumbPressedDrawable == null ? getResources().getDrawable(R.drawable.rs_dragger) : thumbPressedDrawable)).getBitmap();
        minValue = styles.getFloat(R.styleable.RsStartPointSeekBar_rsMinValue, -100);
        maxValue = styles.getFloat(R.styleable.RsStartPointSeekBar_rsMaxValue, 100);
        progressDrawable = styles.getDrawable(R.styleable.RsStartPointSeekBar_rsProgressDrawable);
        backgroundDrawable = styles.getDrawable(R.styleable.RsStartPointSeekBar_rsBackgroundDrawable);
        centerDrawable = styles.getDrawable(R.styleable.RsStartPointSeekBar_rsCenterDrawable);
        // The centre marker always has a drawable, so the null check in onDraw only matters if the
        // field is cleared later.
        if (null == centerDrawable) {
            centerDrawable = getResources().getDrawable(R.drawable.rs_dragger_2);
        }
        defaultBackgroundColor = styles.getColor(R.styleable.RsStartPointSeekBar_rsDefaultBackgroundColor, Color.GRAY);
        rangeColor = styles.getColor(R.styleable.RsStartPointSeekBar_rsDefaultBackgroundRangeColor, defaultRangeColor);
        styles.recycle();

        // The thumb's size sets the padding, the hit zone and the measured width, so it has to be
        // known before layout.
        thumbHeight = thumbBitmap.getHeight();
        thumbHalfHeight = 0.5f * thumbHeight;
        thumbHalfWidth = 0.5f * thumbBitmap.getWidth();

        backgroundHalfWidth = thumbHalfWidth * 0.6f;
        progressHalfWidth = thumbHalfWidth * 0.6f;

        dragVerticalPadding = thumbHalfHeight;

        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Starts the value at 0 in range units. With the default -100 to 100 this is (0+100)/200 =
        // 0.5, the middle of the track.
        normalizedValue = valueToNormalized(0);
    }

    /**
     * Clamps only the lower end. The upper end stays within bounds because yToNormalized already
     * limits its result to 1.
     */
    private void setNormalizedValue(double value) {
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    public final double valueToNormalized(double value) {
        // A zero-width range would divide by zero, so every value maps to 0.
        if (0 == maxValue - minValue) {
            return 0.0;
        }
        return (value - minValue) / (maxValue - minValue);
    }

    public double getAbsoluteMinValue() {
        return minValue;
    }

    public double getAbsoluteMaxValue() {
        return maxValue;
    }

    /**
     * Gives the same result as normalizedToProgress(normalizedValue). For example, a fraction of
     * 0.75 with range -100 to 100 gives -100 + 200*0.75 = 50.
     */
    public double getCurrentProgress() {
        return minValue + (maxValue - minValue) * normalizedValue;
    }

    // Drawing

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing while the view is GONE, even though the view is invalidated again by
        // setVisibility.
        if (getVisibility() == GONE) return;

        // The left and right edges are each half of backgroundHalfWidth from the centre, so the
        // bar is backgroundHalfWidth wide. With a width of 60 and a thumb half width of 30: half
        // width 18, edges at 21 and 39.
        backgroundRect.left = (getWidth() - backgroundHalfWidth) * 0.5f;
        backgroundRect.top = dragVerticalPadding;
        backgroundRect.right = (getWidth() + backgroundHalfWidth) * 0.5f;
        backgroundRect.bottom = getHeight() - dragVerticalPadding;

        progressRect.left = (getWidth() - progressHalfWidth) * 0.5f;
        progressRect.top = dragVerticalPadding;
        progressRect.right = (getWidth() + progressHalfWidth) * 0.5f;
        progressRect.bottom = getHeight() - dragVerticalPadding;

        // The track spans the full padded height whatever the value is.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(Math.round(backgroundRect.left), Math.round(backgroundRect.top), Math.round(backgroundRect.right), Math.round(backgroundRect.bottom));
            backgroundDrawable.draw(canvas);
        } else {
            //画背景
            paint.setColor(defaultBackgroundColor);
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        }

        //画前景，当前进度
        if (valueToY(valueToNormalized(0)) < valueToY(normalizedValue)) {
            progressRect.top = valueToY(valueToNormalized(0));
            progressRect.bottom = valueToY(normalizedValue);
        } else {
            progressRect.bottom = valueToY(valueToNormalized(0));
            progressRect.top = valueToY(normalizedValue);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds(Math.round(progressRect.left), Math.round(progressRect.top), Math.round(progressRect.right), Math.round(progressRect.bottom));
            progressDrawable.draw(canvas);
        } else {
            paint.setColor(rangeColor);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        }
        //画原点。

        if (centerDrawable != null) {
            // A square as wide as the fill, centred on the view's middle. This lines up with the
            // fill's zero end only when 0 lies halfway between minValue and maxValue.
            centerDrawable.setBounds(getWidth() / 2 - (int) (progressRect.right - progressRect.left) / 2, getHeight() / 2 - (int) (progressRect.right - progressRect.left) / 2, getWidth() / 2 + (int) (progressRect.right - progressRect.left) / 2, getHeight() / 2 + (int) (progressRect.right - progressRect.left) / 2);
            centerDrawable.draw(canvas);
        }

        //画滑块指示位
        drawThumb(valueToY(normalizedValue), touchingThumb, canvas);

        String text = "thumb: ";
        text += normalizedToProgress(normalizedValue);
    }

    /**
     * Centres the bitmap horizontally in the view and vertically on screenCoord, and uses the
     * pressed image while the thumb is being touched.
     */
    public final void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressedBitmap : thumbBitmap, getWidth() * 0.5f - thumbHalfWidth, screenCoord - thumbHalfHeight, paint);
    }

    /**
     * Overridden method so that we can measure the height of the SeekBar
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the thumb width, shrunk to fit the spec's size when the parent gives one.
        int width = thumbBitmap.getWidth();
        // An UNSPECIFIED height gets 200 pixels. EXACTLY and AT_MOST both take the full offered
        // size.
        int height = 200;

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    // Touch events

    public final float valueToY(double val) {
        // Maps a fraction to a pixel Y inside the padding. With a height of 300 and padding of 20,
        // a fraction of 0.5 gives 20 + 0.5*260 = 150.
        return (float) (dragVerticalPadding + val * (getHeight() - 2.0f * dragVerticalPadding));
    }

    public final double yToNormalized(float yCoord) {
        // If the view is no taller than the two paddings there is no track, so the result is 0.
        if (getHeight() <= 2.0f * dragVerticalPadding) {
            return 0.0;
        }
        double result = (yCoord - dragVerticalPadding) / (getHeight() - 2.0f * dragVerticalPadding);
        // Clamps to 0 to 1, so a touch above the track maps to minValue and a touch below it to
        // maxValue.
        return Math.min(1.0, Math.max(0.0, result));
    }

    public final double normalizedToProgress(double normalized) {
        return minValue + (maxValue - minValue) * normalized;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view consumes nothing, so events fall through to the parent.
        if (!isEnabled()) return false;

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                pointerY = event.getY(pointerIndex);

                // A press away from the thumb hands the event to View's default handling and
                // returns its result, so the value does not jump to the press.
                touchingThumb = isTouchOnThumb(pointerY);
                if (touchingThumb) {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateValueFromTouch(event);
                    disallowParentIntercept();
                } else {
                    // If the default handling returns false, the rest of this gesture is not
                    // delivered to this view.
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingThumb) {

                    // Scroll to follow the motion event
                    if (dragging) {
                        updateValueFromTouch(event);
                    } else {
                        // This branch runs only when not yet dragging. It starts a drag once the
                        // finger is more than touchSlop pixels from where it went down.
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float y = event.getY(pointerIndex);
                        if (Math.abs(y - pointerY) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            updateValueFromTouch(event);
                            disallowParentIntercept();
                        }
                    }
                    // Reports the fraction converted back to range units, for example 0.25 on -100
                    // to 100 gives -50.
                    if (notifyOnMove && seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(this, normalizedToProgress(normalizedValue));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A drag gets one last update at the release point. Otherwise the release counts
                // as a tap: a start, update and stop are sent, so the value jumps to the release
                // point and tracking listeners see a matched pair.
                if (dragging) {
                    updateValueFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop
                    // threshold should be interpreted as a tap
                    startTracking();
                    updateValueFromTouch(event);
                    stopTracking();
                }
                touchingThumb = false;
                invalidate();

                // The change listener fires on every release that reaches this view, whether or
                // not notifyOnMove is set.
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(this, normalizedToProgress(normalizedValue));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends any drag without moving the value and without notifying the change
                // listener.
                if (dragging) {
                    stopTracking();
                    setPressed(false);
                }
                // If we're not dragging, this is a tap which we ignore
                touchingThumb = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over: its Y becomes the reference and its id is followed from
                // now on.
                final int index = event.getPointerCount() - 1;
                pointerY = event.getY(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // The return below is true for every action that reaches it, which keeps the rest
                // of the gesture coming to this view.
                onSecondaryPointerUp(event);
                invalidate();
                break;
            default:
                break;
        }

        return true;
    }

    public final boolean isTouchOnThumb(float screenCoord) {
        return isTouchNearValue(screenCoord, normalizedValue);
    }

    public final boolean isTouchNearValue(float screenCoord, double value) {
        // The hit zone is a band of plus or minus thumbHalfWidth pixels around the thumb's centre
        // Y, measured against the half width rather than the half height.
        return (Math.abs(screenCoord - valueToY(value)) <= thumbHalfWidth);
    }

    /**
     * Stops a scrolling parent from taking over the vertical drag once the thumb is held.
     */
    public final void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public final void updateValueFromTouch(MotionEvent event) {
        // Reads the followed pointer rather than index 0, so the thumb tracks whichever finger is
        // active.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float y = event.getY(pointerIndex);

        setNormalizedValue(yToNormalized(y));
    }


    // Mean Old Pointer Dance
    public final void onSecondaryPointerUp(MotionEvent ev) {
        // Takes the index of the lifting pointer from the action's index bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // When the followed finger lifts, another pointer is chosen: index 1 if the lifting
            // one was index 0, otherwise index 0.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            pointerY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    // Listener / Momento Dance

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public void setOnTrackingListener(OnTrackingListener listener) {
        this.trackingListener = listener;
    }

    /**
     * Tracking has started
     */
    public void startTracking() {
        // Sets dragging before notifying, so a listener already sees the drag state.
        dragging = true;
        if (trackingListener != null) {
            trackingListener.onStartTracking();
        }
    }

    /**
     * Tracking has stopped
     */
    public void stopTracking() {
        dragging = false;
        if (trackingListener != null) {
            trackingListener.onStopTracking();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Also invalidates after the visibility change, so the view is redrawn.
        super.setVisibility(visibility);
        invalidate();
    }

    /**
     * Unlike touch input, this sets the value directly and does not call either listener.
     */
    public void setProgress(double progress) throws Exception {
        double norm = valueToNormalized(progress);
        // Values outside minValue to maxValue are rejected. With a zero-width range every value
        // maps to 0, so every value is accepted.
        if (norm > 1.0 || norm < 0.0) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }
        normalizedValue = norm;
        invalidate();
    }

    public interface OnSeekBarChangeListener {
        public void onProgressChanged(VerticalCenterPointSeekBar bar, double value);
    }

    public interface OnTrackingListener {
        public void onStartTracking();

        public void onStopTracking();
    }
}
