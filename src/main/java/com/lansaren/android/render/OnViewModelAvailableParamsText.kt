package com.lansaren.android.render

import com.lansaren.android.render.utils.AABBManager

internal class OnViewModelAvailableParamsText(private val fragment: RenderFragment) : Function0<Unit> {
    override fun invoke() {
        // Shows four AABBManager values, one per line. Nothing is shown while sampleTextView is
        // null.
        fragment.sampleTextView?.text = "inSample = ${AABBManager.pointCloudInSample}\n" +
                "pointCount = ${AABBManager.pointCount}\n" +
                "pointScaleRate = ${AABBManager.pointScaleRate}\n" +
                "scale = ${AABBManager.scale}"
    }
}
