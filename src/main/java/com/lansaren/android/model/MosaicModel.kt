/*
 * Serializable model wrapping one cube_mask string map, empty by default.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MosaicModel(
    var cube_mask: Map<String, String> = mutableMapOf()
) : Serializable
