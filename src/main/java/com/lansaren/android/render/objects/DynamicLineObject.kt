/*
 * Wraps a DynamicLineShader fed with vertex data at runtime. Callers pass vertex buffers, the
 * floats-per-vertex stride and per-index floor clip values through this object. Both render paths
 * give the shader matrices and a zoom or scale value.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.render.baseGeometry.DynamicLineShader
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.glutils.CameraValueNew

import java.nio.FloatBuffer

import javax.microedition.khronos.opengles.GL10

class DynamicLineObject(id: String?) : Object3D(id) {
    var shader: DynamicLineShader = DynamicLineShader()

    fun updateVertexBuffer(buffer: FloatBuffer) {
        shader.appendVertices(buffer)
    }

    fun updatePoint(index: Int, x: Float, y: Float) {
        shader.setFloorClip(index, x, y)
    }

    /**
     * Sets how many floats the shader reads per vertex in the buffers passed in.
     */
    fun setVertexStride(stride: Int) {
        shader.setFloatsPerVertex(stride)
    }


    //core
    override fun render(gl: GL10?, cvn: CameraValueNew?) {
        // The camera zoom serves as the scale, and cvn must be non-null.
        shader.draw(gl, cvn!!.getProjectionMatrix(), cvn.getViewMatrix(), worldMatrix, cvn.getZoom())
    }

    override fun isRenderable(): Boolean {
        return super.isRenderable()
    }

    // my render
    override fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        scale: Float
    ) {
        // Uses worldTransform, whereas render passes worldMatrix.
        shader.draw(gl, projectMatrix, viewMatrix, worldTransform, scale)
    }
}
