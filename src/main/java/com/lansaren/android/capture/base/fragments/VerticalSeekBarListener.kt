/*
 * Turns vertical seek bar progress into a feature height. It projects a label point for that
 * height to the screen, sets both on the feature view and enables the feature.
 */
package com.lansaren.android.capture.base.fragments

import android.widget.SeekBar
import com.lansaren.android.base.Float3
import com.lansaren.android.render.FeatureVModel

internal class VerticalSeekBarListener(private val renderFragment: RenderFragmentForFlutter) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val minFeatureHeight = FeatureVModel.minFeatureHeight
        val featureHeightRange = FeatureVModel.maxFeatureHeight - minFeatureHeight
        // Maps the seek bar progress linearly onto the min..max feature height range
        val height = minFeatureHeight + featureHeightRange * (progress / (renderFragment.readVerticalSeekBar()?.max?.toFloat() ?: 100f))
        // The point is projected at world y of minus the height. A null projection falls back to
        // the origin, which puts the label at screen y 0.
        val labelPoint = renderFragment.invokeWorldToScreenPoint(0f, -height, 0f) ?: Float3(0f, 0f, 0f)

        renderFragment.readFeatureView()?.setVerticalSquareFeatureHeight(height, labelPoint.y)

        // This runs on every progress change, whether or not fromUser is set.
        renderFragment.readFeatureViewModel().setFeatureEnabled(true)
    }

    /**
     * Tracking start and stop do nothing, because all work happens in onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
