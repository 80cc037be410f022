/*
 * Line feature passing its arrow flag (default true) and callbacks to LineFeature, then taking a
 * resource label with dragging off.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.LineFeature
import com.lansaren.android.render.feature.Point

class MirrorFeature
(
    id: String,
    group: String,
    point1: Point,
    point2: Point,
    showArrow: Boolean = true,
    onPress: ((BaseFeature) -> Unit)? = null,
    onLongPress: ((BaseFeature) -> Unit)? = null
) : LineFeature(id, group, point1, point2, showArrow, onPress, onLongPress) {

    // Executed after the base constructor, so it overrides LineFeature's text and dragging.
    init {
        text = RsBase.application.getString(R.string.rs_text_mirror_front)
        dragging = false
    }

}
