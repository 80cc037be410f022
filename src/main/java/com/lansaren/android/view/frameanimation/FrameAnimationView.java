/*
 * playAnimation resets the step counter, marks the view running and calls drawStep for the first
 * frame. drawStep picks the frame for the current step and repeat mode, decodes it into current,
 * invalidates and reports progress. It then posts tick on a main-thread handler, and tick calls
 * drawStep again while running is set. stopAnimation removes the pending tick, optionally clears
 * the frame and reports the end once. onDraw only draws current through the matrix that
 * frameMatrix builds for the scale type.
 */
package com.lansaren.android.view.frameanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.util.List;

/**
 * Plays a {@link FrameAnimation}: draws its frame images one after another every frameInterval
 * ms, looping or not after the repeat mode, fitted into the view after the scale type (or a
 * matrix of the caller's).
 */
public class FrameAnimationView extends View {

    /**
     * Delay between frames in milliseconds; 42 gives about 24 frames per second.
     */
    private int frameInterval = 42;
    private FrameAnimation.RepeatMode repeatMode = FrameAnimation.RepeatMode.ONCE;
    private FrameAnimation.ScaleType scaleType = FrameAnimation.ScaleType.CENTER_CROP;
    /**
     * scaleMatrix keeps the caller's matrix for MATRIX mode; drawMatrix is reused and rebuilt on
     * every draw.
     */
    private final Matrix scaleMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private FrameAnimation.FrameAnimationListener animationListener;

    /**
     * The main looper runs every tick, invalidate and listener call on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<FrameAnimation.PathData> frames;
    private Bitmap current;
    private boolean running = false;
    private boolean keepLastFrame = false;
    /** frames drawn since start; the frame index of one pass follows from it and the repeat mode */
    private int step = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after running was cleared draws nothing and ends the chain.
            if (!running) {
                return;
            }
            drawStep();
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    /**
     * Applies from the next post; a tick already posted keeps its old delay.
     */
    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    public FrameAnimation.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(FrameAnimation.RepeatMode repeatMode) {
        // drawStep reads this on every step, so a change during playback moves the next frame
        // index.
        this.repeatMode = repeatMode;
    }

    public FrameAnimation.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(FrameAnimation.ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    /** Draws the frames with the given matrix (scale type MATRIX). */
    public void setScaleType(Matrix matrix) {
        // Passing the matrix from getScaleMatrix itself skips the copy.
        if (matrix != scaleMatrix) {
            scaleMatrix.set(matrix);
        }
        this.scaleType = FrameAnimation.ScaleType.MATRIX;
        invalidate();
    }

    /** The matrix used by scale type MATRIX; change it and pass it to setScaleType(Matrix). */
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    /** Whether the last frame stays drawn after the animation stops (else the view clears). */
    public void setKeepLastFrame(boolean keepLastFrame) {
        this.keepLastFrame = keepLastFrame;
    }

    public void setAnimationListener(FrameAnimation.FrameAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start(FrameAnimation animation) {
        playAnimation(animation.getFrames());
    }

    public void playAnimationFromAssets(String assetsDir) {
        playAnimation(FrameAnimationUtil.getPathList(getContext(), assetsDir));
    }

    public void playFrames(List<FrameAnimation.PathData> frames) {
        playAnimation(frames);
    }

    /** Starts playing the frames from the first one, replacing what was playing. */
    public void playAnimation(List<FrameAnimation.PathData> frames) {
        // Drops the pending tick so two chains never run at once.
        handler.removeCallbacks(tick);
        this.frames = frames;
        // Null or empty input clears running without calling onAnimationEnd, and current stays as
        // it was.
        if (frames == null || frames.isEmpty()) {
            running = false;
            return;
        }
        step = 0;
        running = true;
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
        // Shows the first frame at once; the later frames come from tick.
        drawStep();
    }

    public void stop() {
        stopAnimation();
    }

    public void stopAnimation() {
        handler.removeCallbacks(tick);
        if (!keepLastFrame && current != null) {
            current = null;
            invalidate();
        }
        // Because running is checked, onAnimationEnd fires once per run, even if stop is called
        // again or on detach.
        if (running) {
            running = false;
            if (animationListener != null) {
                animationListener.onAnimationEnd();
            }
        }
    }

    private void drawStep() {
        int count = frames.size();
        boolean reverse = repeatMode == FrameAnimation.RepeatMode.REVERSE_ONCE
                || repeatMode == FrameAnimation.RepeatMode.REVERSE_INFINITE;
        // Example: 5 frames in a reverse mode give a pass of 8 (0,1,2,3,4,3,2,1), with no frame
        // repeated at the turn; a single frame gives 1.
        int passLength = reverse ? Math.max(1, 2 * count - 2) : count;
        boolean loop = repeatMode == FrameAnimation.RepeatMode.INFINITE
                || repeatMode == FrameAnimation.RepeatMode.REVERSE_INFINITE;
        // For ONCE with 5 frames, steps 0 to 4 draw and step 5 stops.
        if (!loop && step >= passLength) {
            stopAnimation();
            return;
        }
        int inPass = step % passLength;
        // Past the end the index runs back: with a pass of 8, inPass 5 gives 3 and inPass 7 gives
        // 1.
        int index = inPass < count ? inPass : passLength - inPass;
        // Decoding happens on the UI thread; a failed decode leaves current null, so that frame
        // draws blank.
        current = decode(frames.get(index));
        invalidate();
        if (animationListener != null) {
            // With a pass of 8, step 0 reports 0.125 and the last step of the pass reports 1; step
            // keeps counting across loops.
            animationListener.onProgress((inPass + 1) / (float) passLength, step, count);
        }
        step++;
        // Posted after decoding, so the real period is frameInterval plus the decode time.
        handler.postDelayed(tick, frameInterval);
    }

    private Bitmap decode(FrameAnimation.PathData data) {
        try {
            if (data.getType() == FrameAnimation.PathData.FROM_ASSETS) {
                try (InputStream in = getContext().getAssets().open(data.getPath())) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(data.getPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick chain so the handler no longer posts for a detached view.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = current;
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, frameMatrix(bitmap), null);
    }

    private Matrix frameMatrix(Bitmap bitmap) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float vw = getWidth();
        float vh = getHeight();
        drawMatrix.reset();
        switch (scaleType) {
            case MATRIX:
                drawMatrix.set(scaleMatrix);
                break;
            case FIT_XY:
                drawMatrix.setScale(vw / bw, vh / bh);
                break;
            case CENTER:
                drawMatrix.setTranslate((vw - bw) / 2f, (vh - bh) / 2f);
                break;
            case CENTER_CROP: {
                // Example: a 100x50 bitmap in a 200x200 view gives s = max(2,4) = 4, so it draws
                // at 400x200 shifted left by 100.
                float s = Math.max(vw / bw, vh / bh);
                drawMatrix.setScale(s, s);
                drawMatrix.postTranslate((vw - bw * s) / 2f, (vh - bh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // Capping at 1 means the bitmap is only shrunk, never enlarged.
                float s = Math.min(1f, Math.min(vw / bw, vh / bh));
                drawMatrix.setScale(s, s);
                drawMatrix.postTranslate((vw - bw * s) / 2f, (vh - bh * s) / 2f);
                break;
            }
            default: {
                // FIT_START and FIT_END map to their ScaleToFit modes; FIT_CENTER and anything
                // else lands on CENTER.
                Matrix.ScaleToFit fit = scaleType == FrameAnimation.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == FrameAnimation.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                drawMatrix.setRectToRect(new RectF(0, 0, bw, bh), new RectF(0, 0, vw, vh), fit);
                break;
            }
        }
        return drawMatrix;
    }
}
