/*
 * Keeps a camera fixed at the origin as yaw, pitch and field of view, and turns them into view and
 * projection matrices with android.opengl.Matrix. The setters keep pitch in [1, 179] and fov in
 * [20, 100], and shift yaw by one 360 step when it leaves its range. The returned arrays are
 * reused buffers that are overwritten on the next call.
 */
package com.lansaren.android.render.glutils

import android.opengl.Matrix

class PanoramaCameraValue {
    //左右
    var yaw: Float = 0F
        set(newYaw) {
            // Only one 360 step is applied: 460 becomes 100 and -300 becomes 60.
            field = if (newYaw >= 270 + 180) {
                newYaw - 360
            } else if (newYaw <= 270 - 540) {
                newYaw + 360
            } else {
                newYaw
            }
        }
    private val sensitivityX = 0.2f //灵敏度
    private val sensitivityY = 0.2f //灵敏度

    //上下  [1,179]
    var pitch: Float = 90f
        set(newPitch) {
            // Keeping pitch off 0 and 180 stops the view direction from lining up with the (0, 1,
            // 0) up vector used by computeView.
            field = if (newPitch >= 179f) {
                179f
            } else if (newPitch <= 1f) {
                1f
            } else {
                newPitch
            }
        }
    var fov: Float = 80f //缩放
        set(newFov) {
            field = if (newFov >= 100f) {
                100f
            } else if (newFov <= 20f) {
                20f
            } else {
                newFov
            }
        }

    private val direction = FloatArray(3)
    private val viewMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    var aspect: Float = 1f // 长宽比


    /**
     * Pitch is measured from +Y and yaw from +X toward +Z, so pitch 90 with yaw 0 gives (1, 0, 0).
     */
    fun getDirection(): FloatArray {
        val cy = Math.toRadians(pitch.toDouble())
        val cx = Math.toRadians((yaw).toDouble())

        //求出的direction是一个视线方向的单位向量
        direction[0] = (Math.sin(cy) * Math.cos(cx)).toFloat()

        direction[2] = (Math.sin(cy) * Math.sin(cx)).toFloat()

        direction[1] = Math.cos(cy).toFloat()
        return direction
    }

    /**
     * 根据fov和长宽比计算投影矩阵
     * @param mProjectMatrix 写入结果的投影矩阵
     */
    fun computeProjection(mProjectMatrix: FloatArray) {
        Matrix.perspectiveM(mProjectMatrix, 0, fov, aspect, 0.1f, 100f)
    }

    fun getProjectionMatrix(): FloatArray {
        computeProjection(projectionMatrix)
        return projectionMatrix
    }

    private fun computeView(matrix: FloatArray) {
        val dir = getDirection()
        Matrix.setLookAtM(
            matrix, 0,  //eye
            0f, 0f, 0f,  //center
            dir[0], dir[1], dir[2],  //up
            0f, 1f, 0f
        )
    }

    fun getViewMatrix(): FloatArray {
        computeView(viewMatrix)
        return viewMatrix
    }

    fun rotate(dx: Float, dy: Float) {
        yaw += dx
        pitch += dy
    }

}
