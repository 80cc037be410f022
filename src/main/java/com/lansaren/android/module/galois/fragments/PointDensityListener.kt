/*
 * Applies the seek bar value as point density on every progress change, whether user-driven or
 * not, since fromUser is ignored. Each change sets the shader's shared sample rate, stores the
 * value on the project model and requests a re-render. Touch start and stop do nothing.
 */
package com.lansaren.android.module.galois.fragments

import android.widget.SeekBar
import com.lansaren.android.render.baseGeometry.CloudPointShader

internal class PointDensityListener(private val port: ShootFragPort) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress2: Int, fromUser: Boolean) {
        //设置最新值
        CloudPointShader.sampleRate = progress2
        val projectVModel = port.projectDataModel
        projectVModel.projectModel.pointDensity = progress2

        //刷新
        val renderViewVModel = port.renderViewModelForFlutter
        renderViewVModel.requestRender()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        
    }
}
