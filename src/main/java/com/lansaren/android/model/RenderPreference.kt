/*
 * Mutable render settings: an operate mode starting at DISPLAY and optional floors to highlight.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.lansaren.android.pointcloudeditor.models.OperateMode

@Keep
class RenderPreference {
    var operateModel: OperateMode = OperateMode.DISPLAY
    var hightLightFloorInfo: List<FloorInfo>? = null
}
