/*
 * Turns a dimension pick from the switch into a render request that carries only the display
 * dimension, and posts it to the render view model for a redraw.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.view.DimensionSwitch

internal class DimensionSwitchListener(private val port: ShootFragPort) : DimensionSwitch.SwitchListener {
    override fun onDimensionSelected(type: Int) {

        val renderRequest = RenderRequest(
            displayDimension = type,
        )

        //刷新

        val renderViewVModel = port.renderViewModelForFlutter
        renderViewVModel.postRenderRequest(renderRequest)

    }
}
