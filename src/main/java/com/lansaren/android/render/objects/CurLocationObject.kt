/*
 * Draws a current-location marker that eases toward a target position. Each render or draw call
 * moves current a fixed fraction of the remaining gap toward target. It then writes current into
 * the translation slots of localMatrix and passes worldMatrix to CurLocationShader.
 */
package com.lansaren.android.render.objects

import android.renderscript.Float3

import com.lansaren.android.render.baseGeometry.CurLocationShader
import com.lansaren.android.render.framework.Object3D
import com.lansaren.android.render.glutils.CameraValueNew

import javax.microedition.khronos.opengles.GL10

class CurLocationObject : Object3D("curloc") {

    val shader = CurLocationShader()

    //init
    init {
        isEnabled = false
    }


    private var target = Float3(0f, 0f, 0f)
    private var current = Float3(0f, 0f, 0f)
    /**
     * This is the fraction of the gap closed per frame. Going from 0 toward 10, the first step
     * reaches 0.5 and the second reaches 0.975, so the marker never lands exactly on target.
     */
    private val speed = 0.05f
    /**
     * Only sets the goal; the marker reaches it gradually over later frames.
     */
    fun setTarget(x: Float, y: Float, z: Float) {
        target = Float3(x, y, z)

    }

    private var rotation: Float = 0.0f

    private fun updatePosition() {
        // Computes current + (target - current) * speed with the helpers from CurLocationObjectKt.
        current = current sumVec (target diffVec current scaleVec speed)
        // Indices 12 to 14 hold the translation in the column-major 4x4 layout that
        // android.opengl.Matrix uses.
        localMatrix[12] = current.x
        localMatrix[13] = current.y
        localMatrix[14] = current.z
    }

    private var tempMatrix = FloatArray(16)

    /**
     * cvn must be non-null or the !! throws.
     */
    override fun render(gl: GL10?, cvn: CameraValueNew?) {
        updateWorldMatrix()
        updatePosition()
        System.arraycopy(localMatrix, 0, tempMatrix, 0, 16)
        if (rotation != 0f) {
            android.opengl.Matrix.rotateM(tempMatrix, 0, rotation, 0f, 0f, 1f)
        }
        android.opengl.Matrix.multiplyMM(
            tempMatrix,
            0,
            cvn!!.getTranslationMatrix(),
            0,
            tempMatrix,
            0
        )
        shader.draw(gl, cvn.getProjectionMatrix(), cvn.getViewMatrix(), worldMatrix)
    }

    /**
     * Moves the marker the same way as render, so each call to either method advances it one step.
     */
    override fun draw(gl: GL10, mProjectMatrix: FloatArray, mViewMatrix: FloatArray, scale: Float) {
        updateWorldMatrix()
        updatePosition()
        System.arraycopy(localMatrix, 0, tempMatrix, 0, 16)
        if (rotation != 0f) {
            android.opengl.Matrix.rotateM(tempMatrix, 0, rotation, 0f, 0f, 1f)
        }
        shader.draw(gl, mProjectMatrix, mViewMatrix, worldMatrix)
    }
}
