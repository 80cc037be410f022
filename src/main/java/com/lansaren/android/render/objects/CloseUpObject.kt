/*
 * Keeps close-up points inside CloseUpShader and lets a touch pick one of them. hitTest stores the
 * index of the first point near the click, and onRelease later passes the stored index to the
 * listener. Only render calls the shader.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.base.Float3
import com.lansaren.android.render.baseGeometry.CloseUpShader
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.glutils.CameraValueNew

import javax.microedition.khronos.opengles.GL10

import kotlin.math.abs

class CloseUpObject : Object3D("closeup") {
    val shader = CloseUpShader()

    private var listener: ((Int) -> Unit)? = null

    private var selectedIndex: Int = 0

    //init
    init {
        // Starts disabled, and -1 marks that nothing has been hit yet.
        isEnabled = false
        selectedIndex = -1
    }

    fun addPoint(point: Float3?) {
        // A null point is dropped without error.
        point?.run {
            shader.addPoint(this)
        }

    }

    fun clearPoints() {
        shader.clearPoints()
    }

    fun deletePoint(index: Int) {
        shader.removePoint(index)
    }

    fun setListener(listener: (index: Int) -> Unit) {
        this.listener = listener
    }

    override fun render(gl: GL10?, cameraValue: CameraValueNew) {
        shader.draw(gl, cameraValue.getProjectionMatrix(), cameraValue.getViewMatrix(), worldTransform)
    }

    /**
     * Only calls updateWorldMatrix here.
     */
    override fun draw(gl: GL10, mProjectMatrix: FloatArray, mViewMatrix: FloatArray, scale: Float) {
        updateWorldMatrix()
    }

    /**
     * Tests x and y separately. With minRange 0.1 and scale 2, a point matches when both axis gaps
     * are under 0.2. The lowest matching index wins.
     */
    override fun hitTest(clickPoint: FloatArray, scale: Float, minRange: Float): Boolean {
        val points = shader.points

        for ((idx, point) in points.withIndex()) {
            if (!(abs(point.x - clickPoint[0]) < minRange * scale && abs(point.y - clickPoint[1]) < minRange * scale)) continue
            selectedIndex = idx
            return true
        }
        // A miss leaves selectedIndex as it was, so onRelease can still report an earlier pick or
        // -1.
        return false
    }

    override fun onRelease() {
        listener?.invoke(selectedIndex)
    }
}
