/*
 * Holds camera and scan settings for a collection and renders itself as JSON through toString.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
class CollectParams {
    /**
     * No SerializedName annotations here, so these snake_case property names become the JSON keys.
     */
    var camera_id = -100
    var pan_tilt_fov = -1f
    var quick_scan: ScanParams = ScanParams()
    var complete_scan: ScanParams = ScanParams()
    var phone_fov = -1f

    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
