/*
 * Builds a CursorLoader over the external MediaStore Files table. It returns the ID, display name,
 * MIME type, size and duration columns, newest first by datetaken. Code outside the class can only
 * create it through newInstance, because the constructor is private. newInstance turns a MediaType
 * code into a selection clause and its bound arguments. The empty onContentChanged means
 * MediaStore changes after the first load do not trigger a fresh query.
 */
package com.lansaren.dimensionplus.imagepicker.imagerloader

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore

import androidx.loader.content.CursorLoader

class AlbumMediaLoader private constructor(context: Context, selection: String?, selectionArgs: Array<String>?) :
    CursorLoader(context, contentUri, projection, selection, selectionArgs, "datetaken DESC") {

    override fun onContentChanged() {
        // Content changes are ignored so the loader does not reload itself.
    }

    override fun loadInBackground(): Cursor? {
        return super.loadInBackground()
    }

    companion object {
        private val contentUri = MediaStore.Files.getContentUri("external")

        private val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Video.VideoColumns.DURATION
        )

        /**
         * Maps a media type code to a WHERE clause, and any code other than the three MediaType
         * values throws IllegalStateException through error. Both placeholders in the image clause
         * are bound to MEDIA_TYPE_IMAGE, so its OR matches image rows only.
         */
        fun newInstance(context: Context, mediaType: Int): CursorLoader {
            val selection: String
            val selectionArgs: Array<String>
            when (mediaType) {
                MediaType.getImageType(),
                ->{
                    selectionArgs = arrayOf("${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}", "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
                    // Gives the clause "(media_type=? OR media_type=?) AND _size>0", which leaves
                    // out zero-byte entries. The video branch below has no such size filter.
                    selection = "(" + (MediaStore.Files.FileColumns.MEDIA_TYPE + "=?") + " OR " + (MediaStore.Files.FileColumns.MEDIA_TYPE + "=?") + ")" + " AND ${MediaStore.MediaColumns.SIZE}>0"
                }
                MediaType.getVideoType(),
                ->{
                    selectionArgs = arrayOf("${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}")
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                }
                MediaType.getCameraType(),
                ->{
                    selectionArgs = arrayOf("${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}", "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
                    // Extends the image clause with a literal bucket_display_name = 'Camera' test,
                    // so only images in a bucket named exactly Camera match.
                    selection = "(" + (MediaStore.Files.FileColumns.MEDIA_TYPE + "=?") + " OR " + (MediaStore.Files.FileColumns.MEDIA_TYPE + "=?") + ")" + " AND " + MediaStore.MediaColumns.SIZE + ">0" + " AND " + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + "= 'Camera'"
                }
                else ->error("Unexpected value: $mediaType")
            }

            return AlbumMediaLoader(context, selection, selectionArgs)
        }
    }

}
