/*
 * Inserts a MediaStore row first, writes the JPEG through that row's output stream, and deletes
 * the row if writing fails. On Android Q and later the row stays pending while it is written and
 * is published afterwards.
 */
package com.lansaren.dimensionplus

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Saves the bitmap as a JPEG into the shared Pictures collection (under [subDir] when given) and
 * returns its content Uri, or null when it could not be written.
 */
fun Bitmap.saveBitmapToUri(context: Context, fileName: String, subDir: String, quality: Int): Uri? {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH and IS_PENDING exist only from Q, so older versions skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(
                MediaStore.Images.Media.RELATIVE_PATH,
                if (subDir.isEmpty()) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_PICTURES + File.separator + subDir
            )
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
    }
    val resolver = context.contentResolver
    // If the insert fails, nothing is written.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
    val written = try {
        // A null stream or a false from compress counts as failure; use closes the stream either
        // way.
        resolver.openOutputStream(uri)?.use { compress(Bitmap.CompressFormat.JPEG, quality, it) } ?: false
    } catch (e: Exception) {
        false
    }
    if (!written) {
        // Removes the row so no empty image is left behind.
        resolver.delete(uri, null, null)
        return null
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Clearing first means the update changes only IS_PENDING.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }
    return uri
}
