/*
 * Holds an orbit camera's yaw, pitch, zoom and center point and turns them into OpenGL look-at and
 * projection matrices for a GLSurfaceView. Setters clamp or wrap their input, set the cached view
 * matrix to null and mostly ask the view to redraw; getViewMatrix rebuilds the matrix on demand.
 * World.edlEnabled picks one of two motion modes. When it is on, pitch, yaw and center ease toward
 * target values by one step per matrix request, so drawing drives the motion. When it is off,
 * changes apply at once or through ValueAnimators, and drag, fling and snap-back code keeps the
 * visible ground inside the bounds from setBounds.
 */
package com.lansaren.android.render.glutils

import android.animation.Animator
import android.animation.ValueAnimator
import android.opengl.Matrix
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.lansaren.android.logMessageFourth
import com.lansaren.android.log.RsLog
import com.lansaren.android.render.GLSurfaceView
import com.lansaren.android.render.framework.World
import com.lansaren.android.utils.MatrixUtil
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CameraValueNew {

    /**
     * lateinit, so setRenderView must run first; setZoom, the center setters, setTargetPosition,
     * settleWithinBounds, getEdgeOffset and setPitch with edl off all read it and throw if it is
     * unset.
     */
    private lateinit var renderView: GLSurfaceView

    /**
     * Only setYaw and setPitch notify it, and only when the value really changed, passing the
     * value after wrapping or clamping.
     */
    private var listener: CameraValueChangeListener? = null

    /**
     * 最终 Yaw
     */
    private var endYaw = 0f

    /**
     * 最终 Pitch
     */
    private var endPitch = 0f

    fun setListener(listener: CameraValueChangeListener?) {
        this.listener = listener
    }

    fun getRenderView(): GLSurfaceView = renderView

    fun setRenderView(renderView: GLSurfaceView) {
        this.renderView = renderView
    }

    /**
     * endYaw and endPitch are written by animateTo's animator branch and read back by the yaw
     * animator's end listener, which uses these setters to reset them to 0 after a snap.
     */
    fun setEndYaw(endYaw: Float) {
        this.endYaw = endYaw
    }

    fun getEndYaw(): Float = endYaw

    fun setEndPitch(endPitch: Float) {
        this.endPitch = endPitch
    }

    fun getEndPitch(): Float = endPitch

    /**
     * Chooses orthoM or perspectiveM in both projection builders; the setter invalidates nothing,
     * because getProjectionMatrix rebuilds the matrix on every call.
     */
    private var projection = ProjectionVision.PARALLEL
    fun setProjection(projectionVision: ProjectionVision) {
        projection = projectionVision
    }

    fun getProjection(): ProjectionVision = projection

    /**
     * 目标Yaw
     */
    private var targetYaw = 0F

    /**
     * 目标Pitch
     */
    private var targetPitch = 0F

    fun getTargetYaw() = targetYaw

    fun getTargetPitch() = targetPitch

    /**
     * Wraps by one turn into the window (-270, 450), which is centered on the default yaw of 90.
     * Only a single 360 is added or removed, so 500 becomes 140 and 450 becomes 90, but 900 only
     * becomes 540.
     */
    fun setTargetYaw(targetYaw: Float) {
        this.targetYaw =
            if (targetYaw >= 360f + 90f) {
                targetYaw - 360f
            } else if (targetYaw <= -360f + 90f) {
                targetYaw + 360f
            } else {
                targetYaw
            }
    }

    /**
     * Keeps the target in [-90, -0.01], so 0 or any positive input becomes -0.01. At pitch 0 the
     * look direction would be (0, 1, 0), which is collinear with the (0, -1, 0) up vector passed
     * to setLookAtM.
     */
    fun setTargetPitch(targetPitch: Float) {
        if (targetPitch >= -0.01f) {
            this.targetPitch = -0.01f
        } else if (targetPitch <= -90f) {
            this.targetPitch = -90f
        } else {
            this.targetPitch = targetPitch
        }
    }

    /**
     * With isSmooth the current yaw is left alone. Within this class, only getLookDirection with
     * World.edlEnabled then moves yaw toward the new target.
     */
    fun setYawAndTarget(yaw: Float, isSmooth:Boolean = false) {
        setTargetYaw(yaw)
        if (!isSmooth) {
            setYaw(yaw)
        }
    }

    /**
     * The default of 90 sits at the center of the wrap window used by both yaw setters.
     */
    private var yaw: Float = 90f //偏航角，绕y轴旋转的角度

    /**
     * rotateYaw scales its delta by this, so a delta of 50 turns the camera 10 degrees.
     */
    private val rotateSpeed = 0.2f

    fun getRotateSpeed() = rotateSpeed

    /**
     * Returning early on an equal value skips invalidation and the listener. Unlike setPitch, this
     * setter never calls requestRender itself.
     */
    fun setYaw(yaw: Float) {
        if (this.yaw == yaw) return
        this.yaw =
            if (yaw >= 360f + 90f) {
                yaw - 360f
            } else if (yaw <= -360f + 90f) {
                yaw + 360f
            } else {
                yaw
            }
        viewMatrix = null
        listener?.onYawChanged(this.yaw)
    }

    fun getYaw() = yaw

    private val tiltSpeed = 0.2f

    fun getTiltSpeed() = tiltSpeed

    fun setPitchAndTarget(pitch: Float, isSmooth: Boolean) {
        setTargetPitch(pitch)
        if (!isSmooth) {
            setPitch(pitch)
        }
    }

    private var pitch: Float = -0.01f //仰俯角，绕x轴旋转的角度

    /**
     * Uses the same clamp as setTargetPitch. In edl mode getLookDirection calls this on every
     * easing step.
     */
    fun setPitch(pitch: Float) {
        if (this.pitch == pitch) return
        this.pitch =
            if (pitch >= -0.01f) {
                -0.01f
            } else if (pitch <= -90f) {
                -90f
            } else {
                pitch
            }
        viewMatrix = null
        // Only edl-off mode redraws here; in edl mode the center setters that run during each
        // smoothing step already request a render.
        if (!World.edlEnabled) {
            renderView.requestRender()
        }
        listener?.onPitchChanged(this.pitch)
    }

    fun getPitch() = pitch

    private var maxZoomLimit = 40f


    private var minZoomLimit = 3f

    /**
     * maxZoom is the soft limit that clampZoomAnimated returns to, and the hard cap follows 20
     * above it. maxZoom 30 lets setZoom accept up to 50 and then animates back to 30.
     */
    var maxZoom = 20f
        set(value) {
            field = value
            maxZoomLimit = maxZoom + 20f
        }

    /**
     * The hard floor follows 0.5 below the soft minimum, so minZoom 8 lets setZoom go down to 7.5.
     */
    var minZoom = 5f
        set(value) {
            field = value
            minZoomLimit = minZoom - 0.5f
        }

    /**
     * The four bounds are read only by settleWithinBounds and getEdgeOffset; the center setters
     * never clamp against them.
     */
    private var minX = Float.MIN_VALUE
    private var maxX = Float.MAX_VALUE

    private var minZ = Float.MIN_VALUE
    private var maxZ = Float.MAX_VALUE

    /**
     * Serves as the eye-to-center distance in the look-at and as the half-extent scale of the
     * projection.
     */
    private var zoom = 10f

    fun getZoom() = zoom

    /**
     * Clamps to the hard limits, not to minZoom and maxZoom. With the defaults, 45 becomes 40 and
     * 1 becomes 3.
     */
    fun setZoom(zoom: Float) {
        this.zoom = when {
            zoom >= maxZoomLimit -> {
                maxZoomLimit
            }
            zoom <= minZoomLimit -> {
                minZoomLimit
            }
            else -> {
                zoom
            }
        }
        viewMatrix = null
        renderView.requestRender()
    }

    /**
     * Only stores the box and moves nothing; the next settle, drag or fling check uses it.
     */
    fun setBounds(minX: Float, maxX: Float, minZ: Float, maxZ: Float) {
        this.minX = minX
        this.maxX = maxX
        this.minZ = minZ
        this.maxZ = maxZ
    }

    /**
     * centerX, centerY and centerZ form the look-at target. Each setter invalidates the view
     * matrix and requests a render, even when the value is unchanged.
     */
    private var centerX = 0F

    fun getCenterX() = centerX
    fun setCenterX(centerX: Float) {
        this.centerX = centerX
        viewMatrix = null
        renderView.requestRender()
    }

    private var centerZ = 0F

    fun getCenterZ() = centerZ
    fun setCenterZ(centerZ: Float) {
        this.centerZ = centerZ
        viewMatrix = null
        renderView.requestRender()
    }

    private var centerY = 0F

    fun getCenterY() = centerY
    fun setCenterY(centerY: Float) {
        this.centerY = centerY
        viewMatrix = null
        renderView.requestRender()
    }

    /**
     * When false, settleWithinBounds and clampZoomAnimated return at once.
     */
    private var autoSnap = true
    fun setAutoSnap(value: Boolean) {
        this.autoSnap = value
    }

    /**
     * Shared buffer, so every getLookDirection caller gets the same array, and the next call
     * overwrites it.
     */
    private val lookDirection = FloatArray(3)

    /**
     * smoothViewMatrix and applyViewMatrix fill this buffer, and it is what viewMatrix ends up
     * pointing at, so the cache and this array are one object.
     */
    private val lookAtMatrix = FloatArray(16)

    /**
     * Builds a unit vector from spherical angles: x = sin(pitch)cos(yaw), z = sin(pitch)sin(yaw),
     * y = cos(pitch). Pitch -90 and yaw 90 give roughly (0, 0, -1). In edl mode the call also runs
     * setPitch and setYaw, so it mutates state and fires the listener; every caller, including
     * getZoomedLookAt, advances the easing by one step.
     */
    fun getLookDirection(): FloatArray {
        if (World.edlEnabled) {
            // Each call eases pitch and yaw 1/25 of the remaining gap, so every call advances the
            // motion. Yaw or the target is first shifted by 360 so the gap is at most 180 and the
            // turn takes the short way; the one that stays inside the wrap window is shifted.
            // Example: yaw 350, target 10 gives yaw -10, then 0.8 degrees per call.
            if (targetYaw - yaw > 180f) {
                if (yaw < 90f) setYaw(yaw + 360f) else setTargetYaw(targetYaw - 360f)
            } else if (targetYaw - yaw < -180f) {
                if (yaw > 90f) setYaw(yaw - 360f) else setTargetYaw(targetYaw + 360f)
            }

            setPitch(pitch + (targetPitch - pitch) / 25f)
            setYaw(yaw + (targetYaw - yaw) / 25f)

            val pitchR = Math.toRadians(pitch.toDouble())
            val yawR = Math.toRadians(yaw.toDouble())
            lookDirection[0] = (sin(pitchR) * cos(yawR)).toFloat()
            lookDirection[2] = (sin(pitchR) * sin(yawR)).toFloat()
            lookDirection[1] = (cos(pitchR)).toFloat()
        } else {
            val pitchR = Math.toRadians(pitch.toDouble())
            val yawR = Math.toRadians(yaw.toDouble())
            lookDirection[0] = (sin(pitchR) * cos(yawR)).toFloat()
            lookDirection[2] = (sin(pitchR) * sin(yawR)).toFloat()
            lookDirection[1] = (cos(pitchR)).toFloat()
        }
        return lookDirection
    }


    private val projectionMatrix = FloatArray(16)

    /**
     * Both projection builders read it; setting it does not rebuild or invalidate anything.
     */
    private var aspectRatio = 1f

    fun setAspectRatio(aspectRatio: Float) {
        this.aspectRatio = aspectRatio
    }

    /**
     * addMovement feeds this tracker, startFling reads its velocity and stopFling clears it for
     * the next gesture.
     */
    private var velocityTracker = VelocityTracker.obtain()

    fun addMovement(ev: MotionEvent) {
        velocityTracker.addMovement(ev)
    }

    /**
     * Writes into the class's own projectionMatrix field, not into the array argument.
     */
    fun updateProjectionMatrix(projectionMatrix: FloatArray) {
        var r = aspectRatio * zoom
        var t = 1f * zoom
        // The longer screen side spans ±zoom. Aspect 2 with zoom 10 gives r = 10 and t = 5; aspect
        // 0.5 gives r = 5 and t = 10.
        if (aspectRatio > 1f) {
            r = 1f * zoom
            t = 1f * r / aspectRatio
        }
        if (projection == ProjectionVision.PARALLEL) {
            Matrix.orthoM(this.projectionMatrix, 0, -r, r, -t, t, -1000f, 1000f)
        } else {
            // The field of view is 2·atan(t / zoom). That is 90 degrees whenever aspectRatio is 1
            // or less, and about 53.13 degrees at aspect 2.
            Matrix.perspectiveM(
                this.projectionMatrix, 0, Math.toDegrees(
                    2 * atan(t * 1.0 / zoom)
                ).toFloat(), aspectRatio, 0.01f, 1000f
            )
        }
    }

    /**
     * The matrix is rebuilt on every call, and the shared buffer is returned.
     */
    fun getProjectionMatrix(): FloatArray {
        updateProjectionMatrix(projectionMatrix)
        return projectionMatrix
    }

    /**
     * 返回当前Zoom对应的Look at
     */
    fun getZoomedLookAt(): FloatArray {
        // Clamps to the soft limits, so the matrix describes the view as it will look after
        // clampZoomAnimated finishes.
        val zoomLevel = when {
            zoom < minZoom -> {
                minZoom
            }
            zoom > maxZoom -> {
                maxZoom
            }
            else -> {
                zoom
            }
        }
        // Works on a fresh copy, so the cached view matrix and lookAtMatrix are left untouched;
        // getLookDirection still advances the easing in edl mode.
        val lookAtMatrix = lookAtMatrix.clone()
        val lookDirection = getLookDirection()
        Matrix.setLookAtM(
            lookAtMatrix, 0, centerX - lookDirection[0] * zoomLevel,
            centerY - lookDirection[1] * zoomLevel,
            centerZ + lookDirection[2] * zoomLevel,
            centerX, centerY, centerZ,
            0f, -1f, 0f
        )
        return lookAtMatrix
    }

    /**
     * 返回当前Zoom对应的 Projection
     */
    fun getZoomedProjection(): FloatArray {
        // Uses the same soft clamp and the same r and t rule as updateProjectionMatrix, so settle
        // and edge checks measure the settled view.
        val zoomLevel = when {
            zoom < minZoom -> {
                minZoom
            }
            zoom > maxZoom -> {
                maxZoom
            }
            else -> {
                zoom
            }
        }
        var r = aspectRatio * zoomLevel
        var t = 1f * zoomLevel
        if (aspectRatio > 1f) {
            r = 1f * zoomLevel
            t = 1f * r / aspectRatio
        }
        // The clone only supplies a new 16-element array; orthoM or perspectiveM then overwrites
        // all of it.
        val zoomedProjection = projectionMatrix.clone()
        if (projection == ProjectionVision.PARALLEL) {
            Matrix.orthoM(zoomedProjection, 0, -r, r, -t, t, -1000f, 1000f)
        } else {
            Matrix.perspectiveM(
                zoomedProjection, 0, Math.toDegrees(
                    2 * atan(t * 1.0 / zoomLevel)
                ).toFloat(), aspectRatio, 0.01f, 1000f
            )
        }
        return zoomedProjection
    }

    /**
     * A new identity matrix is built on every call.
     */
    fun getTranslationMatrix(): FloatArray? {
        val translationMatrix = FloatArray(16)
        Matrix.setIdentityM(translationMatrix, 0)
        // In android.opengl.Matrix's column-major layout, indices 12 to 14 hold the translation; Y
        // is left at zero.
        translationMatrix[12] = -centerX
        translationMatrix[13] = -0f
        translationMatrix[14] = -centerZ
        return translationMatrix
    }

    /**
     * A null value means the cached matrix is stale. Every state setter sets it to null, and once
     * rebuilt it refers to the lookAtMatrix buffer.
     */
    @Volatile
    private var viewMatrix: FloatArray? = null

    /**
     * The matrix is only rebuilt while the cache is null, and only the edl branch treats that
     * differently.
     */
    fun getViewMatrix(): FloatArray {
        var cachedViewMatrix = viewMatrix ?: FloatArray(16)
        if (World.edlEnabled) {
            // While the cache is null, each call takes one easing step through smoothViewMatrix.
            // That step's center setters also request another render. The cache is set only once
            // the center is within 0.001 of its target and yaw and pitch are within 0.1 of theirs,
            // and after that no further steps or renders are triggered.
            if (viewMatrix == null) {
                smoothViewMatrix(lookAtMatrix)
                if (
                    abs(targetX - centerX) < 0.001 &&
                    abs(targetZ - centerZ) < 0.001 &&
                    abs(targetYaw - yaw) < 0.1 &&
                    abs(targetPitch - pitch) < 0.1
                ) {
                    viewMatrix = lookAtMatrix
                }
                return lookAtMatrix
            }
        } else {
            // Without edl, the matrix is built once, cached and reused until a setter sets it to
            // null again.
            if (viewMatrix == null) {
                smoothViewMatrix(lookAtMatrix)
                cachedViewMatrix = lookAtMatrix
                viewMatrix = cachedViewMatrix
            }
            return cachedViewMatrix
        }
        return cachedViewMatrix
    }

    /**
     * Runs applyViewMatrix, which first copies the current angles into the targets, so edl easing
     * stops where the camera is; the matrix is then cached.
     */
    fun refreshViewMatrix(): FloatArray {
        val cachedViewMatrix = viewMatrix
        applyViewMatrix(lookAtMatrix)
        viewMatrix = lookAtMatrix
        return lookAtMatrix
    }

    fun rotateYaw(deltaYaw: Float) {
        setYaw(yaw + (deltaYaw * rotateSpeed))
    }

    /**
     * 平滑移动的目标中心点
     */
    private var targetX = 0f
    /**
     * targetX and targetZ are moved only by setTargetPosition and dragWithDamping; in edl mode
     * smoothViewMatrix pulls the center toward them.
     */
    private var targetZ = 0f

    /**
     * Synchronized on the instance. The buffer argument is filled with a look-at that uses the raw
     * zoom, unlike getZoomedLookAt.
     */
    @Synchronized
    fun smoothViewMatrix(viewMatrix: FloatArray) {
        if (World.edlEnabled) {
            val lookDirection = getLookDirection()
            val originalPositionX = centerX
            val originalPositionZ = centerZ
            val targetPositionX = targetX
            val targetPositionZ = targetZ
            // Moves the center 1/25 of the remaining gap per call; with center 0 and target 100
            // the steps go 4, then 7.84.
            val newPositionX = originalPositionX + (targetPositionX - originalPositionX) / 25
            val newPositionZ = originalPositionZ + (targetPositionZ - originalPositionZ) / 25

            setCenterX(newPositionX)
            setCenterZ(newPositionZ)
            Matrix.setLookAtM(
                viewMatrix, 0, centerX - lookDirection[0] * zoom,
                centerY - lookDirection[1] * zoom,
                centerZ + lookDirection[2] * zoom,
                centerX, centerY, centerZ,
                0f, -1f, 0f
            )
        } else {
            val lookDirection = getLookDirection()
            Matrix.setLookAtM(
                viewMatrix, 0, centerX - lookDirection[0] * zoom,
                centerY - lookDirection[1] * zoom,
                centerZ + lookDirection[2] * zoom,
                centerX, centerY, centerZ,
                0f, -1f, 0f
            )
        }
    }

    fun animateTo(endYaw: Float, endPitch: Float) {
        // Before setting the targets, the current yaw is shifted by 360 when the gap exceeds 180,
        // so easing takes the short way. For example, yaw 300 with endYaw 0 becomes -60 and then
        // eases 60 degrees. Setting the cache to null makes getViewMatrix resume stepping.
        if (World.edlEnabled) {
            // 判断起点和终点的大小
            if (yaw - endYaw > 180f) {
                setYaw(yaw - 360f)
                setTargetYaw(targetYaw - 360f)
            } else if (yaw - endYaw < -180f) {
                setYaw(yaw + 360f)
                setTargetPitch(targetPitch + 360f)
            }
            setTargetYaw(endYaw)
            setTargetPitch(endPitch)

            viewMatrix = null
        } else {
            // Yaw and pitch run as two linear-time animators lasting 500 ms or 300 ms, and any
            // running pair is cancelled first.
            this.endYaw = endYaw
            this.endPitch = endPitch
            val animateDuration = if (World.useElevatedPick) 500 else 300
            yawAnimator?.cancel()
            yawAnimator = null
            yawAnimator = ValueAnimator.ofFloat(yaw, endYaw).apply {
                setDuration(animateDuration.toLong())
                addUpdateListener {
                    setYaw(it.animatedValue as Float)
                }
                start()
            }
            pitchAnimator?.cancel()
            pitchAnimator = null
            pitchAnimator = ValueAnimator.ofFloat(pitch, endPitch).apply {
                setDuration(animateDuration.toLong())
                addUpdateListener {
                    setPitch(it.animatedValue as Float)
                }
                start()
            }
            // Android also calls onAnimationEnd after a cancel. When a newer animateTo cancels
            // this animator, the check reads the end values already stored by that newer call.
            // Ending at yaw 90 with pitch within 0.11 of 0 triggers the zoom and bounds snap.
            yawAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (getEndYaw() == 90f && abs(getEndPitch()) <= 0.11f) {
                        setEndYaw(0f)
                        setEndPitch(0f)
                        clampZoomAnimated()
                        settleWithinBounds()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private var yawAnimator: ValueAnimator? = null
    private var pitchAnimator: ValueAnimator? = null

    fun settleWithinBounds() {
        // Projects screen pixel (0, 0) and the screen center through the soft-clamped matrices,
        // reading index 0 as X and index 1 as Z. Each margin is half the gap between those two
        // points. Every getZoomedLookAt call here advances edl easing.
        if (!autoSnap) return
        val leftTop = MatrixUtil.intersectRayYZeroPlane(
            0f,
            0f,
            getZoomedLookAt(),
            getZoomedProjection(),
            renderView.width,
            renderView.height
        )
        val rightBottom = MatrixUtil.intersectRayYZeroPlane(
            renderView.width / 2f,
            renderView.height / 2f,
            getZoomedLookAt(),
            getZoomedProjection(),
            renderView.width,
            renderView.height
        )
        val xmargin = (rightBottom[0] - leftTop[0]) / 2
        val zmargin = (leftTop[1] - rightBottom[1]) / 2
        // Returns early only when both margins are infinite or NaN.
        if (xmargin.isInfinite() || xmargin.isNaN()) {
            if (zmargin.isInfinite() || zmargin.isNaN()) {
                return
            }
        }
        RsLog.logDefault("endMoveAnimation, objectCenter = {${this.centerX}, ${this.centerZ}}, edge={$minX, $maxX, $minZ, $maxZ}, xzMargin={$xmargin, $zmargin}")
        // Each axis is corrected on its own, using a default-length decelerating animator. With
        // minX 0, centerX 2 and xmargin 5, the center animates from 2 to 5.
        if (this.centerX - xmargin < minX) {
            val startCenterX = centerX
            val endCenterX = minX + xmargin
            ValueAnimator.ofFloat(startCenterX, endCenterX).apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    setCenterX(it.animatedValue as Float)
                }
            }.start()
        } else if (this.centerX + xmargin > maxX) {
            val startCenterX = centerX
            val endCenterX = maxX - xmargin
            ValueAnimator.ofFloat(startCenterX, endCenterX).apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    setCenterX(it.animatedValue as Float)
                }
            }.start()
        }

        if (this.centerZ - zmargin < minZ) {
            val startCenterZ = centerZ
            val endCenterZ = minZ + zmargin
            ValueAnimator.ofFloat(startCenterZ, endCenterZ).apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    setCenterZ(it.animatedValue as Float)
                }
            }.start()
        } else if (this.centerZ + zmargin > maxZ) {
            val startCenterZ = centerZ
            val endCenterZ = maxZ - zmargin
            ValueAnimator.ofFloat(startCenterZ, endCenterZ).apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    setCenterZ(it.animatedValue as Float)
                }
            }.start()
        }
    }

    /**
     * Returns to the soft limits using the default animator length. For example, zoom 35 with
     * maxZoom 20 animates back to 20, and each frame passes through setZoom.
     */
    fun clampZoomAnimated() {
        if (!autoSnap) return
        if (zoom >= maxZoom) {
            ValueAnimator.ofFloat(zoom, maxZoom).apply {
                addUpdateListener {
                    setZoom(it.animatedValue as Float)
                }
            }.start()
        } else if (zoom <= minZoom) {
            ValueAnimator.ofFloat(zoom, minZoom).apply {
                addUpdateListener {
                    setZoom(it.animatedValue as Float)
                }
            }.start()
        }
    }

    /**
     * Uses the same screen-to-ground margins as settleWithinBounds and measures how far the
     * visible box sticks out past the bounds on each axis.
     */
    fun getEdgeOffset(): Float {
        val leftTop = MatrixUtil.intersectRayYZeroPlane(
            0f,
            0f,
            getZoomedLookAt(),
            getZoomedProjection(),
            renderView.width,
            renderView.height
        )
        val rightBottom = MatrixUtil.intersectRayYZeroPlane(
            renderView.width / 2f,
            renderView.height / 2f,
            getZoomedLookAt(),
            getZoomedProjection(),
            renderView.width,
            renderView.height
        )
        val xmargin = (rightBottom[0] - leftTop[0]) / 2
        val zmargin = (leftTop[1] - rightBottom[1]) / 2
        var xOffset = 0f
        var zOffset = 0f
        if (centerX - xmargin < minX) {
            xOffset = minX - (centerX - xmargin)
        } else if (centerX + xmargin > maxX) {
            xOffset = (centerX + xmargin) - maxX
        }
        if (centerZ - zmargin < minZ) {
            zOffset = minZ - (centerZ - zmargin)
        } else if (centerZ + zmargin > maxZ) {
            zOffset = (centerZ + zmargin) - maxZ
        }
        // Combines the two axes as a Euclidean length, so overshoots of 3 and 4 give 5.
        return if (xOffset == 0f && zOffset == 0f) 0f else sqrt((xOffset * xOffset + zOffset * zOffset).toDouble()).toFloat()
    }

    /**
     * With isDirectly true, only the targets move, so edl easing glides the center there.
     * Otherwise center and targets jump together and nothing is left to ease.
     */
    fun setTargetPosition(x: Float, z: Float, isDirectly:Boolean) {
        if (isDirectly) {
            targetX = x
            targetZ = z
            viewMatrix = null
            renderView.requestRender()
        } else {
            setCenterX(x)
            targetX = x
            setCenterZ(z)
            targetZ = z
        }
    }

    /**
     * Each axis gets its own 300 ms animator. Starting a new call cancels the previous one on each
     * axis, so later calls win.
     */
    fun animateToPosition(targetX: Float, targetY: Float, targetZ: Float) {
        xAnimator?.cancel()
        xAnimator = null
        xAnimator = ValueAnimator.ofFloat(centerX, targetX)
            .setDuration(300).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    setCenterX(it.animatedValue as Float)
                }
                start()
            }

        zAnimator?.cancel()
        zAnimator = null
        zAnimator = ValueAnimator.ofFloat(centerZ, targetZ)
            .setDuration(300).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    setCenterZ(it.animatedValue as Float)
                }
                start()
            }

        yAnimator?.cancel()
        yAnimator = null
        yAnimator = ValueAnimator.ofFloat(centerY, targetY)
            .setDuration(300).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    setCenterY(it.animatedValue as Float)
                }
                start()
            }
    }

    private var xAnimator: ValueAnimator? = null
    private var zAnimator: ValueAnimator? = null
    private var yAnimator: ValueAnimator? = null

    /**
     * Shares yAnimator with animateToPosition, so each one cancels the other's vertical motion.
     */
    fun smoothCenterY(targetY: Float) {
        yAnimator?.cancel()
        yAnimator = null
        yAnimator = ValueAnimator.ofFloat(centerY, targetY).apply {
            setDuration(500L)
            addUpdateListener {
                setCenterY(it.animatedValue as Float)
            }
            start()
        }
    }

    private var flingAnimator: ValueAnimator? = null

    /**
     * The 10-second animator runs from 1 to 0 and serves only as a frame clock. Velocity decays by
     * ×0.95 each update, or by ×0.5 while needBack holds and the view is past the bounds. A speed
     * of 20 falls to 0.5 after about 72 updates at ×0.95, or after 6 updates at ×0.5.
     */
    fun startFling(
        pointEnd: Boolean,
        needBack: Boolean,
    ) {
        if (!pointEnd) return
        logMessageFourth("velocityEnd $pointEnd $needBack")
        // 计算抛出速度并触发惯性滚动
        velocityTracker?.computeCurrentVelocity(10)
        var xVelocity = velocityTracker?.xVelocity ?: 0f
        var yVelocity = velocityTracker?.yVelocity ?: 0f
        // A new animator is assigned each time. Fling moves pass damping as false, so there is no
        // edge resistance during the fling itself.
        flingAnimator = ValueAnimator.ofFloat(1f, 0f)
        flingAnimator?.duration = 10_000
        flingAnimator?.addUpdateListener { animator ->
            val v = animator.animatedValue as Float
            if (needBack && getEdgeOffset() > 0) {
                xVelocity *= 0.5f
                yVelocity *= 0.5f
            } else {
                xVelocity *= 0.95f
                yVelocity *= 0.95f
            }
            dragWithDamping(xVelocity, yVelocity, false)
            // Stops when both axes are at or below 0.5, or when the 10 s animator ends.
            if (v == 0f || (abs(xVelocity) <= 0.5f && abs(yVelocity) <= 0.5f)) {
                if (needBack) {
                    settleWithinBounds()
                }
                flingAnimator?.cancel()
            }
        }
        flingAnimator?.start()
    }

    /**
     * Clearing the tracker keeps the previous gesture's motion out of the next fling's velocity.
     */
    fun stopFling() {
        flingAnimator?.cancel()
        flingAnimator = null
        velocityTracker.clear()
    }

    /**
     * Moves X and Z along yaw-rotated axes and Y directly, scaled by zoom. At yaw 90, forward is 1
     * and right is 0, so deltaX 108 with zoom 10 adds 1 to centerX. The targets are not updated.
     */
    fun panView(deltaX: Float, deltaY: Float) {
        val right = sin(Math.toRadians(yaw.toDouble() - 90.0)).toFloat()
        val forward = cos(Math.toRadians(yaw.toDouble() - 90.0)).toFloat()
        val baseSpeed = 1080f
        setCenterX(centerX + deltaX * forward / baseSpeed * zoom)
        setCenterZ(centerZ - deltaX * right / baseSpeed * zoom)
        setCenterY(centerY + deltaY / baseSpeed * zoom)
    }

    /**
     * Copying the current pitch and yaw into the targets makes the edl easing step inside
     * getLookDirection zero.
     */
    fun applyViewMatrix(viewMatrix: FloatArray) {
        setTargetPitch(this.pitch)
        setTargetYaw(this.yaw)
        val lookDirection = getLookDirection()
        Matrix.setLookAtM(
            viewMatrix, 0, centerX - lookDirection[0] * zoom,
            centerY - lookDirection[1] * zoom,
            centerZ + lookDirection[2] * zoom,
            centerX, centerY, centerZ,
            0f, -1f, 0f
        )
    }

    /**
     * At yaw 90, moveX = -dx / 1080 · zoom and moveZ = dy / 1080 · zoom, so dx 108 with zoom 10
     * moves X by -1.
     */
    fun dragWithDamping(dx: Float, dy: Float, damping: Boolean) {
        val right = sin(Math.toRadians(yaw.toDouble() - 90.0)).toFloat()
        val forward = cos(Math.toRadians(yaw.toDouble() - 90.0)).toFloat()
        val baseSpeed = 1080f
        var moveX = (dy * right - dx * forward) / baseSpeed * zoom
        var moveZ = (dy * forward + dx * right) / baseSpeed * zoom
        val edgeOffset = getEdgeOffset()
        // The edge offset is measured before the move. Resistance grows linearly: an offset of 6
        // keeps 60% of the motion, and 15 or more stops it. Copying the center into the targets
        // afterwards keeps edl easing from pulling the view back.
        if (damping && edgeOffset > 0) {
            val factor = (1f - edgeOffset / 15f).coerceAtLeast(0f)
            moveX *= factor
            moveZ *= factor
        }
        setCenterX(centerX + moveX)
        setCenterZ(centerZ + moveZ)
        targetX = centerX
        targetZ = centerZ
    }

}
