package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanoramaPreviewFragGaloisFactoryProvider9 (private val fragment: BaseFragment) :
        Function0<PanoramaPreviewFragGaloisFactory9> {
    /**
     * Builds a new factory on every call; it holds only the fragment.
     */
    override fun invoke(): PanoramaPreviewFragGaloisFactory9 {
        return PanoramaPreviewFragGaloisFactory9(fragment)
    }
}
