package com.ellario.android.viewmodel.model

/**
 * 全景图和深度图对齐
 */

data class AlignPanoramaAction(
    val trigger: Boolean,
    val isPanoAndDepthFromServer: Boolean,
    val scanId: String
)
