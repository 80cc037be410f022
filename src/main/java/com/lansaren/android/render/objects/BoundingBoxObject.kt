/*
 * Draws a bounding box: both render and draw hand a BoundingBoxShader some projection and view
 * matrices plus this object's worldMatrix.
 */
package com.lansaren.android.render.objects

import com.lansaren.android.render.baseGeometry.BoundingBoxShader
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.glutils.CameraValueNew

import javax.microedition.khronos.opengles.GL10

class BoundingBoxObject(id: String) : Object3D(id) {
    var shader: BoundingBoxShader = BoundingBoxShader()


    /**
     * Runs the base render first, and cvn must be non-null or the !! throws.
     */
    override fun render(gl: GL10?, cvn: CameraValueNew?) {
        super.render(gl, cvn)
        shader.draw(gl, cvn!!.getProjectionMatrix(), cvn.getViewMatrix(), worldMatrix)
    }

    /**
     * The scale argument is not used here.
     */
    public override fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        scale: Float
    ) {
        shader.draw(gl, projectMatrix, viewMatrix, worldMatrix)
    }
}
