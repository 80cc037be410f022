package com.lansaren.dimensionplus.imagepicker

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

/**
 * A row of AlbumMediaLoader's cursor (_ID, DISPLAY_NAME, MIME_TYPE, SIZE, DURATION).
 */
class PhotoItem(
    val id: Long,
    val displayName: String?,
    val mimeType: String?,
    val size: Long,
    val duration: Long
) {
    val contentUri: Uri
        get() {
            val base = when {
                mimeType?.startsWith("image") == true -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                mimeType?.startsWith("video") == true -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }
            return ContentUris.withAppendedId(base, id)
        }

    companion object {
        fun valueOf(cursor: Cursor): PhotoItem {
            return PhotoItem(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))
            )
        }
    }
}
