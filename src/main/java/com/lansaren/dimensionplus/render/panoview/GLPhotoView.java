package com.lansaren.dimensionplus.render.panoview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

/**
 * Drag rotates, pinch zooms, and a fling keeps rotating with inertia. All rotation and zoom is
 * forwarded to the renderer.
 */
public class GLPhotoView extends GLSurfaceView {
    private PhotoRenderer renderer = null;

    //惯性
    private Scroller mScroller = null;
    // 手势管理
    private ScaleGestureDetector scaleDetector;

    private RotateInertia rotateInertia = RotateInertia.INERTIA_0;
    private float lastFlingX;
    private float lastFlingY;

    private GestureDetector mGestureDetector;

    public GLPhotoView(Context context) {
        this(context, null);
    }

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The scale detector sees every event first so it can notice a second finger. While a
        // pinch is active, the gesture detector gets nothing, so zooming never rotates.
        scaleDetector.onTouchEvent(event);
        //   缩放进行中时分发权交由scaleDetector
        if (!scaleDetector.isInProgress()) {
            result = mGestureDetector.onTouchEvent(event);
            if (!result) {
                // Events the gesture detector does not consume still get the default view
                // handling.
                super.onTouchEvent(event);
            }
        }
        return result;
    }

    private void initView(Context context) {
        // 创建一个OpenGL ES 2.0 context
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        renderer = new PhotoRenderer();
        setRenderer(renderer);
        setLongClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            //单次滚动距离超过此值时不处理
            private final int scrollLimitX = 100;
            private final int scrollLimitY = 100;
            final Handler handler = new Handler();

            @Override
            public boolean onDown(MotionEvent e) {
                // 如果此时scroller正在执行动画,没有运行完,强制停止.
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    // 移除所有等待执行的runnable
                    handler.removeCallbacksAndMessages(null);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 如果此时scroller正在执行动画,没有运行完,强制停止.
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // A single step larger than 100 px on either axis is treated as a jump and
                // ignored.
                if (Math.abs(distanceX) > scrollLimitX || Math.abs(distanceY) > scrollLimitY) {
                    return false;
                }
                //滑动速度修正
                distanceX = (float) (distanceX / 400.0);
                distanceY = (float) (distanceY / 400.0);
                if (Math.abs(distanceX) < 0.02) {
                    distanceX = 0;
                }
                if (Math.abs(distanceY) < 0.02) {
                    distanceY = 0;
                }
                if (renderer != null) {
                    // Scroll distances are old minus new position, hence the y sign flip.
                    renderer.rotate(distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
                // Inertia is clamped to the view bounds, so it also stops when the simulated point
                // reaches an edge.
                mScroller.fling((int) e2.getX(), (int) e2.getY(), (int) velocityX, (int) velocityY, 0, GLPhotoView.this.getWidth(), 0, GLPhotoView.this.getHeight());
                lastFlingX = e2.getX();
                lastFlingY = e2.getY();
                // The step runs on the handler's thread every 10 ms until the scroller finishes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rotateInertia != RotateInertia.INERTIA_0) {
                            mScroller.computeScrollOffset();
                            float newX = mScroller.getCurrX();
                            float newY = mScroller.getCurrY();
                            float distanceX = newX - lastFlingX;
                            float distanceY = newY - lastFlingY;
                            lastFlingX = mScroller.getCurrX();
                            lastFlingY = mScroller.getCurrY();
                            // Fling deltas are new minus old, so rotate() gets the opposite signs
                            // of onScroll. For example, a 130 px step gives 0.2 at INERTIA_50 and
                            // 2.0 otherwise.
                            if (rotateInertia == RotateInertia.INERTIA_50) {
                                distanceX /= 650f;
                                distanceY /= 1950f;
                            } else {
                                distanceX /= 65f;
                                distanceY /= 650f;
                            }

                            renderer.rotate(-distanceX, distanceY);
                            //惯性滑动未停止
                            if (!mScroller.isFinished()) {
                                handler.postDelayed(this, 10);
                            }
                        }
                    }
                });
                return true;
            }
        });


        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so each call applies an
                // incremental zoom.
                float scale = detector.getScaleFactor();
                if (renderer != null) {
                    renderer.scale(scale);
                }
                return true;
            }
        });


        mScroller = new Scroller(context);
    }


    // 修改纹理
    public void setTexture(PanoTexture args) {
        renderer.setTexture(args);
    }

    public void setmRotateInertia(RotateInertia mRotateInertia) {
        this.rotateInertia = mRotateInertia;
    }
}
