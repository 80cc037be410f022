/*
 * Builds a shooter that saves the preview's current bitmap to outFile, then runs it at once or
 * after the camera's focus request calls back.
 */
package com.lansaren.android.camera

import androidx.camera.view.PreviewView
import java.io.File

class PreviewSnapShotPoster(private val doFocus: Boolean, private val camera: RsCamera, private val preview: PreviewView, private val outFile : File) : () -> Unit {
    override fun invoke() {
        val shooter = PreviewSnapShotShooter(preview, camera, outFile)
        if (doFocus) {
            // requestFocus returns without calling back when no image capture is bound, and then
            // no snapshot is taken.
            camera.requestFocus(FocusThenShoot(shooter))
        } else {
            shooter()
        }
    }
}
