/*
 * Grabs the preview's current bitmap on the calling thread and hands it to PreviewBitmapSaver,
 * which reports success or failure through the camera's callback.
 */
package com.lansaren.android.camera

import androidx.camera.view.PreviewView
import com.lansaren.android.runLoggedSafely
import java.io.File
import java.io.FileNotFoundException

class PreviewSnapShotShooter (private val preview : PreviewView, private val camera: RsCamera, private val outFile: File) : () -> Unit {
    override fun invoke() {
        // PreviewView returns a null bitmap when the preview is not ready; the saver then reports
        // an error.
        val bitmap = preview.bitmap
        try {
            runLoggedSafely(PreviewBitmapSaver(bitmap, outFile, camera))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            camera.callback?.onCaptureError(e, false, false)
        }
    }
}
