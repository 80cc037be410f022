package com.lansaren.android.camera

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

class PreviewBitmapSaver (private val bitmap: Bitmap?, private val outFile: File, private val camera: RsCamera) : () -> Unit {
    override fun invoke() {
        // With a null bitmap nothing is written, but onCaptureSaved is still called. The JPEG
        // quality is 98.
        bitmap?.let {
            FileOutputStream(outFile).use { out -> it.compress(Bitmap.CompressFormat.JPEG, 98, out) }
        }
        camera.callback?.onCaptureSaved(outFile, false, true, false)
    }
}
