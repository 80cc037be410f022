/*
 * Yields the host activity's ViewModelStore each time it is invoked, letting ShootGuide ViewModels
 * live at activity scope instead of fragment scope.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class PanoramaPreviewFragGaloisShootGuideStoreProvider (private val fragment: BaseFragment) :
        Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
