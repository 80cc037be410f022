package com.lansaren.android.utils

import android.Manifest
import android.os.Build

/**
 * Runtime permissions the file tools ask for.
 */
object PermissionUtils {

    /**
     * Media read permissions from Android 13 on, external storage read/write before.
     */
    @JvmStatic
    fun getStoragePermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    @JvmStatic
    fun requiredPermissions(): Array<String> = getStoragePermissions()
}
