package com.lansaren.android.render.glutils

import javax.microedition.khronos.opengles.GL10

/**
 * Receives each drawn frame on the GL thread, so it can read the frame's pixels.
 */
interface ScreenshotInterface {
    fun onScreenshot(width: Int, height: Int, gl: GL10)
}
