/*
 * Holds frame counts and a pan FOV, with @Keep preserving names.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class PanCollectParams(
    val frame_num: Int,
    val hd_frame_num: Int,
    val pan_fov: Float
)
