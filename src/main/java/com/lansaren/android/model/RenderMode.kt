/*
 * Describes how to render: a display type defaulting to 2D, plus optional floor-switching and
 * shoot-state settings.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class RenderMode(
    val type: Type = Type.DISPLAY_2D,
    val extra: Extra? = null
) {

    enum class Type {
        DISPLAY_2D,
        DISPLAY_3D,
        FEATURE_EDIT,
        POINT_CLOSEUP_BIND,
    }

    /**
     * Plain class without data equality, so two RenderMode values with distinct Extra instances
     * never compare equal.
     */
    class Extra {
        var isNeedChangeFloor: Boolean = false
        var isNeedHandlerShootState: Boolean = false
        var setFloor: Int = 0
        override fun toString(): String {
            return "Extra(isNeedChangeFloor=$isNeedChangeFloor, isNeedHandlerShootState=$isNeedHandlerShootState, setFloor=$setFloor)"
        }
    }
}
