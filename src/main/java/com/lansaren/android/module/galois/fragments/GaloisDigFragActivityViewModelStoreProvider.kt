package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the view model store of the fragment's host activity.
 */
class GaloisDigFragActivityViewModelStoreProvider(val fragment: BaseFragment)
    : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached, so call this
     * only while it is attached.
     */
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
