/*
 * ImageView that plays a frame AnimationDrawable as a loading spinner, optionally inside a thin
 * white ring. startLoading lazily loads the drawable, fits it to the view on the first layout and
 * posts a message. The handler restarts the animation from its first frame and, when looping is
 * set, posts itself again every 3160 ms. Detaching from the window clears any pending messages,
 * which ends that cycle.
 */
package com.lansaren.dimensionplus.webview.view;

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

import com.lansaren.dimensionplus.R;

public class VrLoadingView extends ImageView {

    public final int loadingDrawableRes;
    public Handler animHandler;
    public boolean looping;
    public boolean showRing;
    public Paint paint;
    public AnimationDrawable animationDrawable;
    public RectF arcBounds;

    public VrLoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Index 0 sets looping (off by default), 1 sets showRing (on by default) and 2 sets the
        // animation resource.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RsVrLoadingView);
        looping = typedArray.getBoolean(0, false);
        showRing = typedArray.getBoolean(1, true);
        loadingDrawableRes = typedArray.getResourceId(2, R.drawable.vr_loading);
        typedArray.recycle();

        setScaleType(ScaleType.MATRIX);
        // A Handler built with no arguments binds to the looper of the constructing thread, so the
        // animation calls run on that thread.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Stopping first makes start replay from the first frame even while the animation
                // is still running.
                animationDrawable.stop();
                animationDrawable.start();

                if (looping) {
                    animHandler.sendEmptyMessageDelayed(0, 3160);
                }
            }
        };

        paint = new Paint();
        paint.setColor(0xccffffff);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void startLoading() {
        // The drawable is loaded and wired only once; later calls just post the restart message
        // again.
        if (animationDrawable == null) {
            animationDrawable = ((AnimationDrawable) getResources().getDrawable(loadingDrawableRes));
            // 调整图片大小
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The drawable is centred on the origin, scaled to 80% of the view height,
                    // then moved to the centre of a square of that height. A 200px drawable in a
                    // 500px-tall view scales by 2 to 400px, centred at (250, 250). The intrinsic
                    // height is used for both axes.
                    int contentHeight = animationDrawable.getIntrinsicHeight();
                    int layoutHeight = bottom - top;
                    float scale = layoutHeight * 0.8f / (float) contentHeight;

                    Matrix matrix = new Matrix();

                    matrix.postTranslate(-contentHeight / 2, -contentHeight / 2);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(layoutHeight / 2, layoutHeight / 2);

                    setImageMatrix(matrix);

                    // Removed after the first layout, so later size changes keep the first matrix.
                    removeOnLayoutChangeListener(this);

                    // Inset by 1px so the 2px ring stroke stays inside the view; it is set only
                    // here, so no ring is drawn before the first layout.
                    arcBounds = new RectF(1, 1, layoutHeight - 1, layoutHeight - 1);
                }
            });
            setImageDrawable(animationDrawable);
        }

        // A delay of 0 still goes through the message queue, so the restart happens on a later
        // handler pass rather than inside this call.
        animHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A null token removes every pending message, including a looping repost.
        animHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRing && arcBounds != null) {
            canvas.drawArc(arcBounds, 0, 360, false, paint);
        }
    }
}
