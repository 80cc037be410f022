/*
 * Line feature with the arrow flag fixed to false, its label loaded from the app's string
 * resources and dragging turned off.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.LineFeature
import com.lansaren.android.render.feature.Point

class BearingWallFeature(
    id: String,
    group: String,
    point1: Point,
    point2: Point,
    onMove: ((BaseFeature) -> Unit)? = null,
    onLongPress: ((BaseFeature) -> Unit)? = null
) : LineFeature(id, group, point1, point2, false, onMove, onLongPress) {
    /**
     * Runs after LineFeature's constructor, so these values replace any set there.
     */
    init {
        text = RsBase.application.getString(R.string.render_feature_mirror_text)
        dragging = false
    }
}
