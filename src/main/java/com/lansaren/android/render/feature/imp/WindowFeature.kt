/*
 * Line feature labelled from a string resource with dragging off; although showArrow is passed to
 * LineFeature, the init block runs afterwards and sets it false, so the property ends false
 * whatever the caller gave.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.LineFeature
import com.lansaren.android.render.feature.Point

class WindowFeature
(
    id: String,
    group: String,
    point1: Point,
    point2: Point,
    showArrow: Boolean = true,
    onMove: ((BaseFeature) -> Unit)? = null,
    onLongPress: ((BaseFeature) -> Unit)? = null
) : LineFeature(id, group, point1, point2, showArrow, onMove, onLongPress) {

    init {
        text = RsBase.application.resources.getString(R.string.render_feature_mirror_text)
        dragging = false
        this.showArrow = false
    }

}
