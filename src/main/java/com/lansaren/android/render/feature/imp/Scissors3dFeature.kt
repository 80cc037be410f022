/*
 * Four-corner feature that only forwards to SquareFeature; unlike the mirror variant it passes
 * press and long-press callbacks but no move callback of its own.
 */
package com.lansaren.android.render.feature.imp

import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.feature.Point
import com.lansaren.android.render.feature.SquareFeature

class Scissors3dFeature(
        id: String,
        group: String,
        pointsSize: Int,
        point1: Point,
        point2: Point,
        point3: Point,
        point4: Point,
        onPress: ((BaseFeature) -> Unit)? = null,
        onLongPress: ((BaseFeature) -> Unit)? = null
) : SquareFeature(id, group, pointsSize, point1, point2, point3, point4, onPress, onLongPress)
