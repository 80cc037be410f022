/*
 * Pushes a picked world height to the feature view, negating the world y and passing its screen y
 * alongside.
 */
package com.lansaren.android.render

import com.lansaren.android.base.Float3

internal class AdjustHeightAction(
    private val fragment: RenderFragment,
    private val position: Float3,
    private val uiPosition: Float3
) : () -> Unit {
    override fun invoke() {
        fragment.featureView?.setVerticalSquareFeatureHeight(-position.y, uiPosition.y)
    }
}
