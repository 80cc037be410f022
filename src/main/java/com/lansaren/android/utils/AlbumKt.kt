@file:JvmName("AlbumKt")

package com.lansaren.android.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.provider.MediaStore
import com.lansaren.android.log.RsLog
import java.io.File
import java.io.FileInputStream

/**
 * Copies the image file into the album. From Android 10 on, dir is the relative path under the
 * shared storage (for example "Pictures/…") and the image goes through MediaStore; before that,
 * dir is an absolute folder and the copy is announced to the media scanner.
 */
fun saveImageToAlbum(file: File, context: Context, displayName: String, dir: String): Boolean {
    if (!file.isFile) {
        return false
    }
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !File(dir).isAbsolute) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeTypeOf(displayName))
                put(MediaStore.Images.Media.RELATIVE_PATH, dir)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val out = resolver.openOutputStream(uri) ?: return false
            FileUtils.copyStream(FileInputStream(file), out)
        } else {
            val target = File(dir, displayName)
            val copied = FileUtils.copyFile(file, target)
            if (copied) {
                MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            }
            copied
        }
    } catch (e: Exception) {
        RsLog.logDefault("saveImageToAlbum error %s", e.message)
        false
    }
}

private fun mimeTypeOf(name: String): String {
    val lower = name.lowercase()
    return when {
        lower.endsWith(".png") -> "image/png"
        lower.endsWith(".webp") -> "image/webp"
        else -> "image/jpeg"
    }
}
