package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Data class representing one entry in the results of the "camera.listFiles" command
 *
 * @param lat Latitude, if known.
 * @param lng Longitude, if known.
 */
@Keep
data class ListFilesEntry(val name: String,
                          val fileUrl: String,
                          val size: Int,
                          val width: Int,
                          val height: Int,
                          val isProcessed: Boolean,
                          val thumbnail: String?,
                          val dateTimeZone: String,
                          val lat: Float? = null,
                          val lng: Float? = null) {
}
