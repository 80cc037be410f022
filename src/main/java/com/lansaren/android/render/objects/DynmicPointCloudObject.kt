/*
 * Draws a point cloud through DynmicCloudPointShader with a value range, a level derived from
 * zoom, point size and alpha. Only render also passes the camera center. Vertex data and floor
 * clip points are pushed in from outside, and setRange changes the range that later draws use.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.base.Float3
import com.lansaren.android.render.baseGeometry.DynmicCloudPointShader
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.glutils.CameraValueNew

import java.nio.FloatBuffer

import javax.microedition.khronos.opengles.GL10

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class DynmicPointCloudObject(id: String?) : Object3D(id) {
    var shader: DynmicCloudPointShader = DynmicCloudPointShader()
    /**
     * The range stays -100 to 100 until setRange is called.
     */
    private var rangeMin = -100.0F

    private var rangeMax = 100.0F
    var pointSize = 1f
    var alpha = 0.2f

    fun setRange(min: Float, max: Float) {
        rangeMin = min
        rangeMax = max
    }

    /**
     * Hands the buffer straight to the shader's appendVertices.
     */
    fun updateVertexBuffer(buffer: FloatBuffer) {
        shader.appendVertices(buffer)
    }

    fun updatePoint(index: Int, x: Float, y: Float) {
        shader.setFloorClip(index, x, y)
    }

    override fun render(gl: GL10?, cvn: CameraValueNew?) {
        shader.draw(
            gl, cvn!!.getProjectionMatrix(), cvn.getViewMatrix(), worldTransform, rangeMin,
            rangeMax,
            min(
                max(
                    sqrt(
                        cvn.getZoom().toDouble()
                    ).toFloat().toInt() - 1, 1
                ), 6
            ),
            cvn.getZoom().toFloat(),
            pointSize,
            alpha,
            Float3(cvn.getCenterX(), cvn.getCenterZ(), 0f)
        )
    }

    public override fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        scale: Float
    ) {
        // Uses the same level formula with scale in place of zoom, and passes no center.
        shader.draw(
            gl, projectMatrix, viewMatrix, worldTransform, rangeMin, rangeMax,
            min(
                max(
                    sqrt(
                        scale.toDouble()
                    ).toFloat().toInt() - 1, 1
                ), 6
            ), scale, pointSize, alpha

        )
    }
}
