/*
 * Line feature forwarding its arrow flag and callbacks to LineFeature; its init, which runs after
 * the base constructor, sets a resource label and, unlike the mirror and window line features,
 * turns dragging on.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.LineFeature
import com.lansaren.android.render.feature.Point

class ScissorsFeature(
        id: String,
        group: String,
        point1: Point,
        point2: Point,
        showArrow: Boolean = true,
        onPress: ((BaseFeature) -> Unit)? = null,
        onLongPress: ((BaseFeature) -> Unit)? = null
) : LineFeature(id, group, point1, point2, showArrow, onPress, onLongPress) {

    init {
        text = RsBase.application.getString(R.string.rs_text_trim_side)
        dragging = true
    }

}
