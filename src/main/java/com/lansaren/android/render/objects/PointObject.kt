/*
 * Draws a point with PointShader from a copy of its local matrix. isEnabled, however, always
 * reports false.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.render.baseGeometry.PointShader
import com.lansaren.android.render.framework.Object3D

import javax.microedition.khronos.opengles.GL10

class PointObject(objectId: String) : Object3D(objectId) {

    private val shader: PointShader = PointShader()
    private var pointMatrix = FloatArray(16)

    override fun draw(gl: GL10?, projectMatrix: FloatArray?, viewMatrix: FloatArray?, scale: Float) {
        updateWorldMatrix()

        // Copies localMatrix into pointMatrix, and the shader receives that copy.
        System.arraycopy(localMatrix, 0, pointMatrix, 0, 16)
        shader.draw(gl, projectMatrix, viewMatrix, pointMatrix)
    }

    //cancel point render
    override fun isEnabled(): Boolean {
        // Returns false whatever state the base class holds.
        return false
    }
}
