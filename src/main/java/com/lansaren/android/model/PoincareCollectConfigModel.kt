/*
 * Holds mutable capture-flow settings, all starting unset, false or zero except
 * shouldGenStraightOut, which defaults from the build configuration.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.lansaren.android.base.BuildConfig

// 采集流程需要的一些配置

@Keep
class PoincareCollectConfigModel {
    var pcPreviewTopYOffset: Float? = null
    var shouldGenStraightOut: Boolean = BuildConfig.SHOULD_GEN_STRAIGHT_OUT ?: false
    var checkFloorIsValid: Boolean = false
    var colorMode: Int = 0

    var scanProgressReport: String? = null

    var scanCosUrl: String? = null
}
