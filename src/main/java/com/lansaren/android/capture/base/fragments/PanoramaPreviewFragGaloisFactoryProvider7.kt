package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanoramaPreviewFragGaloisFactoryProvider7 (private val fragment: BaseFragment) :
        Function0<PanoramaPreviewFragGaloisFactory7> {
    /**
     * Builds a new factory on every call; it holds only the fragment.
     */
    override fun invoke(): PanoramaPreviewFragGaloisFactory7 {
        return PanoramaPreviewFragGaloisFactory7(fragment)
    }
}
