/*
 * Applies the seek bar value as point size scale on every progress change, including programmatic
 * ones. Each change updates the shader's shared base scale and the project model's pointSizeScale,
 * then requests a redraw. Touch start and stop are no-ops.
 */
package com.lansaren.android.module.galois.fragments

import android.widget.SeekBar
import com.lansaren.android.render.baseGeometry.CloudPointShader

internal class PointSizeScaleListener(private val port: ShootFragPort) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress2: Int, fromUser: Boolean) {
        CloudPointShader.baseScale = progress2
        val projectVModel = port.projectDataModel
        projectVModel.projectModel.pointSizeScale = progress2

        //刷新
        val renderViewVModel = port.renderViewModelForFlutter
        renderViewVModel.requestRender()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        
    }
}
