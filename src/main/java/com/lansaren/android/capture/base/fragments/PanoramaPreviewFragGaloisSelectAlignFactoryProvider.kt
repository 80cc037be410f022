/*
 * Implements Function0, so it can be passed where a lambda is expected. Every invoke builds a new
 * PanoramaPreviewFragGaloisSelectAlignFactory for the held fragment.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanoramaPreviewFragGaloisSelectAlignFactoryProvider (private val fragment: BaseFragment) :
        Function0<PanoramaPreviewFragGaloisSelectAlignFactory> {
    override fun invoke(): PanoramaPreviewFragGaloisSelectAlignFactory {
        return PanoramaPreviewFragGaloisSelectAlignFactory(fragment)
    }
}
