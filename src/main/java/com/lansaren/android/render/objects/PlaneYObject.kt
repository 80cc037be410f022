/*
 * Draws a plane through PlaneYShader and moves it to y = -1 before each draw.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.render.baseGeometry.PlaneYShader
import com.lansaren.android.render.framework.Object3D

import javax.microedition.khronos.opengles.GL10

class PlaneYObject protected constructor() : Object3D(null) {
    /**
     * Must be assigned before draw runs, or the lateinit access throws.
     */
    lateinit var shader: PlaneYShader

    override fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        scale: Float
    ) {
        // Skips the draw entirely when GL or either matrix is null.
        if (gl == null || null == projectMatrix || null == viewMatrix) return
        setPosition(0f, -1f, 0f)
        shader.draw(gl, projectMatrix, viewMatrix, worldTransform)
    }
}
