/*
 * A file uri yields its path part, and a uri with any other non-content scheme is returned whole
 * as a string. A content uri is first tried through the provider's DATA column, which must name a
 * readable file.
 */
package com.calroto.android.commonutils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /**
     * Local file path of a file or content uri. When the provider gives no file path, the content
     * is copied into the app's cache directory and that copy's path is returned; "" if it cannot be
     * read.
     */
    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return uri.toString()
        }
        val resolver = context.contentResolver
        @Suppress("DEPRECATION")
        resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index != -1 && cursor.moveToFirst()) {
                val path = cursor.getString(index)
                if (!path.isNullOrEmpty() && File(path).canRead()) {
                    return path
                }
            }
        }
        // Fallback name, taken from the current millisecond timestamp, used when the provider
        // gives no usable display name.
        var name = "file_${System.currentTimeMillis()}"
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index != -1 && cursor.moveToFirst()) {
                // Only the last path segment is kept and "." or ".." are rejected, so a name like
                // "../x" becomes "x" inside the cache directory.
                cursor.getString(index)?.let { File(it).name }
                    ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                    ?.let { name = it }
            }
        }
        // An existing cache file with the same name is overwritten.
        val target = File(context.cacheDir, name)
        // An exception while opening, or a null stream, gives "".
        val input = try {
            resolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        } ?: return ""
        // Copy errors are not caught, so an IOException reaches the caller.
        input.use { source ->
            target.outputStream().use { source.copyTo(it) }
        }
        return target.absolutePath
    }
}
