package com.lansaren.android.camera

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PreviewBitmapSaver (private val bitmap: Bitmap?, private val outFile: File, private val camera: RsCamera) : () -> Unit {
    override fun invoke() {
        // With a null bitmap, or when compression fails, onCaptureError is called instead of
        // onCaptureSaved. The JPEG quality is 98.
        val saved = bitmap?.let {
            FileOutputStream(outFile).use { out -> it.compress(Bitmap.CompressFormat.JPEG, 98, out) }
        } ?: false
        if (saved) camera.callback?.onCaptureSaved(outFile, false, true, false)
        else camera.callback?.onCaptureError(IOException("preview bitmap not saved"), false, false)
    }
}
