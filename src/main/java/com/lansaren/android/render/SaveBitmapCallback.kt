/*
 * Writes a captured bitmap to path as JPEG at quality 50 and logs each call; a null bitmap writes
 * nothing.
 */
package com.lansaren.android.render

import android.graphics.Bitmap
import com.lansaren.android.log.RsLog
import java.io.File
import java.io.FileOutputStream

internal class SaveBitmapCallback(private val path: String) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        RsLog.logDefault("captureSurface $bitmap path = $path")
        if (bitmap != null) {
            try {
                FileOutputStream(File(path)).use { file ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, file)
                }
            } catch (e: Exception) {
                // Failures are only logged, so the caller gets no signal; use still closes the
                // stream.
                RsLog.logDefault("captureSurface $bitmap path = $path error = ${e.message}")
            }
        }
    }
}
