/*
 * Copies the GL frame into a bitmap when requested is set, then clears the flag so one request
 * gives one read.
 */
package com.lansaren.android.render.glutils

import android.graphics.Bitmap

import java.nio.ByteBuffer
import java.nio.ByteOrder

import javax.microedition.khronos.opengles.GL10

class GLScreenshot : ScreenshotInterface {
    var requested = false

    override fun onScreenshot(width: Int, height: Int, gl: GL10) {
        if (requested) {
            val size = width * height
            val glScreenBuffer: ByteBuffer = ByteBuffer.allocateDirect(4 * size)
            glScreenBuffer.order(ByteOrder.nativeOrder())
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, glScreenBuffer)
            val pixelArray = IntArray(size)
            // Ints are read in native order: on little-endian devices RGBA bytes become
            // 0xAABBGGRR, which the loop turns into 0xAARRGGBB.
            glScreenBuffer.asIntBuffer().get(pixelArray)
            // swap the red and blue channels
            for (i in 0 until size) {
                pixelArray[i] = pixelArray[i] and 0xFF00FF00.toInt() or (pixelArray[i] and 0x000000FF shl 16) or (pixelArray[i] and 0x00FF0000 shr 16)
            }
            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // Offset size - width with stride -width starts at the last row, flipping the
            // bottom-up GL rows.
            bitmap.setPixels(pixelArray, size - width, -width, 0, 0, width, height)
            requested = false
        }
    }

}
