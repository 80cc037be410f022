/*
 * Hands out the host activity's ViewModelStore, so view models resolved through it are shared at
 * activity scope.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class FloorAlignBaseAlgorithmStoreProvider(private val fragment: BaseFragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
