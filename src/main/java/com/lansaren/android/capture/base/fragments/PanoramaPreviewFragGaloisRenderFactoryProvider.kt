/*
 * Implements Function0, so callers can invoke it like a lambda. Each invoke builds a new
 * PanoramaPreviewFragGaloisRenderFactory for the fragment.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanoramaPreviewFragGaloisRenderFactoryProvider (private val fragment: BaseFragment) :
        Function0<PanoramaPreviewFragGaloisRenderFactory> {
    override fun invoke(): PanoramaPreviewFragGaloisRenderFactory {
        return PanoramaPreviewFragGaloisRenderFactory(fragment)
    }
}
