/*
 * Collects two field-of-view floats per integer index and renders the whole map as JSON through
 * toString.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil

@Keep
class CameraFovModels {
    var map: MutableMap<Int, FovModel> = mutableMapOf()

    /**
     * Adding again under an existing index replaces its earlier pair.
     */
    fun add(index: Int, fov: Float, fovSecond: Float) {
        map[index] = FovModel(fov, fovSecond)
    }

    override fun toString(): String {
        return JsonUtil.jsonFromObject(map)
    }
}
