/*
 * Turns touch events on a view into camera changes on a CameraValueNew. onTouch hands each event
 * to a pinch detector, which divides zoom, and to a twist detector, which turns yaw in mode 3. It
 * then works out the pointer centroid and how far it moved since the last event. Depending on mode
 * and finger count, it pans, drags with damping, or turns yaw and pitch. When World.edlEnabled is
 * set, most moves are tried, measured with AABBManager and undone if checkVisibility rejects them.
 * init must be called first, and callers hear about pinch start, pinch end, panning and pan end
 * through the callback properties.
 */
package com.lansaren.android.render.glutils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.lansaren.android.render.framework.World
import com.lansaren.android.render.utils.AABBManager
import com.lansaren.android.render.utils.GestureHelper
import com.lansaren.android.render.utils.RotateGestureDetector
import com.lansaren.android.utils.ScreenUtils
import kotlin.math.abs

class GestureManagerNew : ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    var scaleDetector: ScaleGestureDetector? = null
        private set
    private var rotateDetector: RotateGestureDetector? = null
    private var context: Context? = null

    /**
     * Baseline from the previous event. The focus values advance on every move, but
     * lastX/lastY/lastX2/lastY2 are rewritten only when the pointer count changes, so deltas built
     * from them measure travel since the current finger count began.
     */
    private var lastPointerCount = 0
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var lastX2 = 0f
    private var lastY2 = 0f

    /**
     * Highest pointer count since the last reset. Once a second finger has touched it stays above
     * 1, so lifting back to one finger does not fall into the one-finger rotate branches for the
     * rest of the gesture.
     */
    private var maxPointerCount = 0
    private var hasMoved: Boolean = false
    private var flag: Boolean = false
    var onMoving: (() -> Unit)? = null
    /**
     * Set only by two-finger pans in mode 1 with World.edlEnabled and in the fallback mode;
     * ACTION_UP or ACTION_CANCEL then fires onMoved once and clears it.
     */
    private var hasScrolled = false


    private val TAG = "GestureManager"

    var cameraValue: CameraValueNew = CameraValueNew()
        private set

    /**
     * On ACTION_DOWN this runs after lastPointerCount was already set for that event, so the next
     * move sees a count change, re-baselines and yields a zero scroll instead of a jump.
     */
    fun resetPointers() {
        lastPointerCount = 0
        maxPointerCount = 0
    }

    /**
     * A third of the screen height, read once on first use; one-finger drags in the fallback mode
     * turn yaw one way above this line and the opposite way below it.
     */
    val screenHalfHeight: Int by lazy { ScreenUtils.getScreenHeight() / 3 }
    private var mode = 2

    /**
     * Until this runs both detectors are null and onTouch handles drags only. Quick scale is
     * turned off so a double-tap-and-drag does not zoom.
     */
    fun init(context: Context) {
        this.context = context
        scaleDetector = ScaleGestureDetector(context, this)
        scaleDetector?.setQuickScaleEnabled(false)
        rotateDetector =
            RotateGestureDetector(context, object : RotateGestureDetector.SimpleOnRotateGestureListener() {
                override fun onRotate(detector: RotateGestureDetector): Boolean {
                    // The twist angle is subtracted from yaw, through the target yaw when
                    // World.edlEnabled is set.
                    if (mode == 3) {
                        val detal = detector.getRotationDelta()
                        if (World.edlEnabled) {
                            cameraValue.setYawAndTarget(cameraValue.getTargetYaw() - detal)
                        } else {
                            cameraValue.setYaw(cameraValue.getYaw() - detal)
                        }
                        return super.onRotate(detector)
                    }
                    return super.onRotate(detector)
                }
            })
    }

    /**
     * 双指平移结束后回调
     */
    var onMoved: () -> Unit = {}

    /**
     * 按下缩放手势
     */
    var onScaledStart: () -> Unit = {}

    /**
     * 抬起手势
     */
    var onScaledUp: () -> Unit = {}

    fun rotateCamera(yaw: Float, pitch: Float) {
        cameraValue.animateTo(yaw, pitch)
    }

    private var allowAnimation = true

    /**
     * The flag only reaches the mode 2 drag without World.edlEnabled; it is put back to true so
     * direct onTouch calls still animate.
     */
    fun dispatchTouch(v: View, event: MotionEvent, allowAnimation: Boolean): Boolean {
        this.allowAnimation = allowAnimation
        val result = onTouch(v, event)
        this.allowAnimation = true
        return result
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setProjection(projection: ProjectionVision) {
        cameraValue.setProjection(projection)
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scale = detector.scaleFactor
        val focusX = detector.focusX
        val focusY = detector.focusY
        // Spreading fingers lowers zoom: a factor of 1.25 turns zoom 8 into 6.4.
        cameraValue.setZoom(cameraValue.getZoom() / scale)
        GestureHelper.setDragging(true)
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        onScaledStart()
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        // Zoom may pass its limits while pinching and is brought back with an animation once the
        // pinch ends.
        cameraValue.clampZoomAnimated()
        onScaledUp()
    }


    /**
     * 重写OnTouchListener的onTouch函数
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Both detectors see every event before the drag logic, so pinch and twist act alongside
        // the pan or rotate below, not in place of it.
        scaleDetector?.onTouchEvent(event)   //检测是否有缩放
        rotateDetector?.onTouchEvent(event)

        // Centroid of all pointers: fingers at x 100 and 300 give offsetX 200. With one finger
        // X2/Y2 stay 0, so DX2/DY2 are 0 too.
        var pointerCount = event.pointerCount
        var offsetX = 0f
        var offsetY = 0f
        for (i in 0 until pointerCount) {
            offsetX += event.getX(i)
            offsetY += event.getY(i)
        }
        var X = event.getX(0)
        var Y = event.getY(0)
        var X2 = 0f
        var Y2 = 0f
        if (pointerCount > 1) {
            X2 = event.getX(1)
            Y2 = event.getY(1)
        }
        offsetX /= pointerCount.toFloat()
        offsetY /= pointerCount.toFloat()

        // Without this, a second finger landing at 300 would move the centroid from 100 to 200 and
        // be read as a 100 px scroll.
        if (lastPointerCount != pointerCount) {
            lastFocusX = offsetX
            lastFocusY = offsetY
            lastX = X
            lastY = Y
            lastX2 = X2
            lastY2 = Y2
        }

        lastPointerCount = pointerCount
        maxPointerCount = Math.max(maxPointerCount, pointerCount)

        // The raw action is compared, not the masked one, so pointer down/up events for extra
        // fingers match no branch and only update the baseline above.
        val motionAction = event.action


        when (motionAction) {
            MotionEvent.ACTION_DOWN -> {
                hasScrolled = false
                hasMoved = false
                flag = false
                resetPointers()

                cameraValue.stopFling()
            }

            MotionEvent.ACTION_MOVE -> {
                val scrollX = offsetX - lastFocusX
                val scrollY = offsetY - lastFocusY
                val DX = X - lastX
                val DY = Y - lastY
                val DX2 = X2 - lastX2
                val DY2 = Y2 - lastY2
                // Marks rotating when the first two pointers move in step on one axis (both over 2
                // px and within 3 px of each other, e.g. DX 5 and DX2 6) or any pointer has
                // travelled over 100 px on an axis since the finger count last changed; with one
                // finger only the 100 px test can pass.
                if ((Math.abs(DX) > 2 && Math.abs(DX2) > 2 && Math.abs(DX - DX2) <= 3.0)
                    || (Math.abs(DY) > 2 && Math.abs(DY2) > 2 && Math.abs(DY - DY2) <= 3.0)
                    || Math.abs(DX) > 100 || Math.abs(DX2) > 100 || Math.abs(DY) > 100 || Math.abs(DY2) > 100
                ) {
                    GestureHelper.setRotating(true)
                }

                // Once set, hasMoved stays true until the next ACTION_DOWN.
                if ((abs(scrollX) > 0) or (abs(scrollY) > 0)) {
                    hasMoved = true
                }
                //移动 
                when (mode) {
                    1 -> {
                        if (maxPointerCount > 1) {
                            if (lastPointerCount == 2 && hasMoved) {
                                if (World.edlEnabled) {
                                    //进行移动
                                    hasScrolled = true
                                    // Pan first, then compare the minimum center distance before
                                    // and after; if checkVisibility rejects the change, the
                                    // opposite pan undoes it.
                                    val oldDistance = AABBManager.computeMinCenterDistance()

                                    cameraValue.panView(-scrollX, -scrollY)
                                    val newDistance = AABBManager.computeMinCenterDistance()

                                    if (!AABBManager.checkVisibility(oldDistance, newDistance)) {
                                        cameraValue.panView(scrollX, scrollY)
                                    }
                                    onMoving?.invoke()
                                }
                            }
                        } else {
                            if (World.edlEnabled) {
                                cameraValue.setYawAndTarget(cameraValue.getTargetYaw() - scrollX * cameraValue.getRotateSpeed())
                            } else {
                                cameraValue.setYaw(cameraValue.getYaw() - scrollX * cameraValue.getRotateSpeed())
                            }
                        }
                    }

                    2 -> {
                        if (hasMoved) {
                            if (World.edlEnabled) {

                                val oldDistance = AABBManager.computeMinCenterDistance()

                                // Same try-and-revert, but velocity is recorded only for accepted
                                // moves, feeding the fling started on ACTION_UP.
                                cameraValue.dragWithDamping(scrollX, scrollY, false)
                                val newDistance = AABBManager.computeMinCenterDistance()

                                if (!AABBManager.checkVisibility(oldDistance, newDistance)) {
                                    cameraValue.dragWithDamping(-scrollX, -scrollY, false)
                                } else {
                                    cameraValue.addMovement(event)
                                }
                            } else {
                                cameraValue.addMovement(event)
                                cameraValue.dragWithDamping(scrollX, scrollY, allowAnimation)
                            }
                        }
                    }

                    else -> {
                        if (maxPointerCount > 1) {
                            if (lastPointerCount == 2 && hasMoved) { //使用两指操作时才生效，一指无效
                                //进行移动
                                hasScrolled = true
                                if (World.edlEnabled) {
                                    val oldDistance = AABBManager.computeMinCenterDistance()

                                    cameraValue.dragWithDamping(scrollX, scrollY, false)
                                    val newDistance = AABBManager.computeMinCenterDistance()

                                    if (!AABBManager.checkVisibility(oldDistance, newDistance)) {
                                        cameraValue.dragWithDamping(-scrollX, -scrollY, false)
                                    }
                                } else {
                                    cameraValue.dragWithDamping(scrollX, scrollY, false)
                                }
                            }
                        } else {
                            // With screen height 1800 the boundary is 600: a drag at y 400 uses
                            // factor 1 and at y 900 factor -1, so the same horizontal swipe turns
                            // opposite ways; pitch ignores the factor.
                            var factor = 1
                            if (screenHalfHeight > offsetY) {
                                factor = 1
                            } else {
                                factor = -1
                            }
                            if (World.edlEnabled) {
                                cameraValue.setYawAndTarget(cameraValue.getTargetYaw() - scrollX * cameraValue.getRotateSpeed() * factor)
                                cameraValue.setPitchAndTarget(cameraValue.getTargetPitch() + scrollY * cameraValue.getTiltSpeed(), false)
                            } else {
                                cameraValue.setYaw(cameraValue.getYaw() - scrollX * cameraValue.getRotateSpeed() * factor)
                                cameraValue.setPitch(cameraValue.getPitch() + scrollY * cameraValue.getTiltSpeed())
                            }

                            if (World.useElevatedPick || World.edlEnabled) {
                                // Pitch within 0.5 of 0 or of -90 switches to parallel projection,
                                // anything between back to perspective. The 50 ms vibration fires
                                // only on the switch into parallel and only on API 26 and later;
                                // -1 is the default amplitude.
                                if (cameraValue.getPitch() >= -0.5f || cameraValue.getPitch() <= -89.5f) {
                                    if (cameraValue.getProjection() != ProjectionVision.PARALLEL) {
                                        val v = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            v.vibrate(VibrationEffect.createOneShot(50, -1))
                                        }
                                    }
                                    cameraValue.setProjection(ProjectionVision.PARALLEL)
                                } else {
                                    cameraValue.setProjection(ProjectionVision.PERSPECTIVE)
                                }
                            }
                        }
                    }
                }
                lastFocusX = offsetX
                lastFocusY = offsetY

            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                resetPointers()

                // Fling only follows a mode 2 drag that actually moved and is not part of a zoom.
                if (mode == 2 && !GestureHelper.isZooming() && hasMoved) {
                    cameraValue.startFling(true,true)
                }

                if (hasScrolled) {
                    hasScrolled = false
                    onMoved()
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }


}
