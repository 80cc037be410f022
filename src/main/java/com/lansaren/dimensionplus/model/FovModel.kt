/*
 * Holds the hfov and vfov floats and prints the whole object as JSON through JsonUtil.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
class FovModel(var hfov: Float, var vfov: Float) {
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
