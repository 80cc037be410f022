/*
 * Maps seek bar progress linearly onto the feature height range and sends the height and its
 * screen y to the feature view.
 */
package com.lansaren.android.render

import android.widget.SeekBar
import com.lansaren.android.base.Float3

internal class SeekBarHeightListener(private val fragment: RenderFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
        val minH = FeatureVModel.minFeatureHeight
        val heightGap = FeatureVModel.maxFeatureHeight - minH

        val verticalSeekBar = fragment.verticalSeekBar
        // Example: min 0, max 2 and progress 50 of 100 give 0 + 2 * 0.5 = 1; with no seek bar the
        // max defaults to 100.
        val height = minH + heightGap * (value.toFloat() / (verticalSeekBar?.max ?: 100))
        val verticalUIPosition =
            fragment.pointCloudEditorView?.worldToScreen(0F, -height, 0F) ?: Float3(0F, 0F, 0F)
        fragment.featureView?.setVerticalSquareFeatureHeight(
            height, verticalUIPosition.y
        )
        fragment.featureViewModel.isFeatureEnabled = true
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Nothing to do
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Nothing to do
    }
}
