/*
 * Writes four AABBManager readings into the fragment's sample text view, one per line: in-sample
 * state, point count, point scale rate and scale. Nothing is written while that view is null.
 */
package com.lansaren.android.render

import com.lansaren.android.render.utils.AABBManager

internal class ShowAabbSampleText(private val fragment: RenderFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.sampleTextView?.text = "inSample = ${AABBManager.getPointCloudInSample()}\n" +
                "pointCount = ${AABBManager.getPointCount()}\n" +
                "pointScaleRate = ${AABBManager.getPointScaleRate()}\n" +
                "scale = ${AABBManager.getScale()}"
    }
}
