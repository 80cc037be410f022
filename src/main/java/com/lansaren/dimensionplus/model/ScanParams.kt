/*
 * Holds scan settings (pitch angles, frame count, circle count) and prints itself as JSON through
 * JsonUtil.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

/**
 *  扫描参数结构体
 */
@Keep
class ScanParams {
    var pitch_angle = listOf<Float>()
    var frame_num = 0
    var circle_num = 0

    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
