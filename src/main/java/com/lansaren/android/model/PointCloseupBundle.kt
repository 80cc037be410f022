/*
 * Pairs a path and scan model with two bitmaps, either possibly null.
 */
package com.lansaren.android.model

import android.graphics.Bitmap

data class PointCloseupBundle(
    val path: String,
    val scanModel: ScanModel,
    val coverBitmap: Bitmap?,
    val closeupBitmap: Bitmap?
)
