/*
 * Four-corner feature adding no behaviour to SquareFeature; it forwards id, group, point count,
 * the corners clockwise from top-left, and the press, long-press and move callbacks, the move one
 * also taking a Float.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.Point
import com.lansaren.android.render.feature.SquareFeature

class Mirror3dFeature(
        id: String,
        group: String,
        pointsSize: Int,
        pointTopLeft: Point,
        pointTopRight: Point,
        pointBottomRight: Point,
        pointBottomLeft: Point,
        onPress: ((BaseFeature) -> Unit)? = null,
        onLongPress: ((BaseFeature) -> Unit)? = null,
        onMove: ((BaseFeature, Float) -> Unit)? = null
) : SquareFeature(id, group, pointsSize, pointTopLeft, pointTopRight, pointBottomRight, pointBottomLeft, onPress, onLongPress, onMove)
