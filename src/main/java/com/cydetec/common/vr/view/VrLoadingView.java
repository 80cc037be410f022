/*
 * An ImageView that plays a frame animation as a loading indicator, optionally with a thin ring
 * drawn around it. A main-thread Handler drives playback: each message stops and restarts the
 * AnimationDrawable from its first frame, and in repeat mode the handler schedules the next
 * message itself. startLoading lazily loads the drawable and fits it to the view on the first
 * layout, and stopLoading cancels pending messages. Detaching cancels messages as well but
 * remembers whether one was pending, so attaching again resumes playback.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydetec.common.vr.base.R;

public class VrLoadingView extends ImageView {
    private boolean repeat;
    private boolean showCircle;
    private final int srcResId;
    private Paint mPaint;
    private RectF arcBounds;
    private AnimationDrawable animationDrawable;
    private Handler mHandler;
    private boolean resumeOnAttach;

    public VrLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VrLoadingView);
        repeat = typedArray.getBoolean(R.styleable.VrLoadingView_repeat, false);
        showCircle = typedArray.getBoolean(R.styleable.VrLoadingView_showcircle, true);
        srcResId = typedArray.getResourceId(R.styleable.VrLoadingView_src, R.drawable.vr_loading);
        typedArray.recycle();

        // MATRIX scale type makes the image matrix set in the layout listener take effect.
        setScaleType(ScaleType.MATRIX);

        // Created without a looper argument, so messages run on the thread that built the view.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Stopping before starting makes each message restart the animation from its first
                // frame instead of being ignored while it runs.
                animationDrawable.stop();
                animationDrawable.start();
                if(repeat) {
                    // Only repeat mode re-posts, so without it a single play runs per startLoading
                    // call.
                    mHandler.sendEmptyMessageDelayed(0, 3160);
                }
            }
        };

        mPaint = new Paint();
        mPaint.setColor(0xccffffff);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // arcBounds stays null until the first layout after startLoading, so no ring is drawn
        // before then.
        if(showCircle && arcBounds != null) {
            canvas.drawArc(arcBounds, 0, 360, false, mPaint);
        }

    }

    public void startLoading() {
        // The drawable and its layout listener are set up only once; later calls just restart
        // playback.
        if(animationDrawable == null) {
            animationDrawable = (AnimationDrawable) getResources().getDrawable(srcResId);
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {

                    int innerWidth = animationDrawable.getIntrinsicHeight();
                    // Scaling uses the view height for both axes; with height 100 and an intrinsic
                    // height of 50, scale is 1.6, so the drawable is drawn 80 pixels tall centered
                    // at (50, 50).
                    float scale = (bottom - top) * 0.8f / innerWidth;

                    Matrix matrix = new Matrix();
                    // Moves the drawable's center to the origin so the scale is applied around its
                    // center.
                    matrix.postTranslate(-innerWidth / 2, -innerWidth / 2);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate((bottom - top) / 2, (bottom - top) / 2);
                    setImageMatrix(matrix);
                    // The listener removes itself, so the matrix is computed only from the first
                    // layout.
                    removeOnLayoutChangeListener(this);

                    // Inset by one pixel so the 2-pixel stroke stays inside a square as wide as
                    // the view's height.
                    arcBounds = new RectF(1, 1,bottom - top -1, bottom - top -1);
                }
            });
            setImageDrawable(animationDrawable);
        }
        // Clearing first keeps repeated calls from queuing more than one restart.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 0);
    }

    public void stopLoading() {
        resumeOnAttach = false;
        // Cancels pending restarts and clears any resume pending for the next attach; stop is not
        // called on the drawable.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(resumeOnAttach) {
            resumeOnAttach = false;
            mHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending message means playback was active; with repeat off and the single message
        // already handled, nothing is resumed on the next attach.
        if(mHandler.hasMessages(0)) {
            resumeOnAttach = true;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
