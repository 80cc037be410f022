/*
 * Returns the host activity's ViewModelStore, so view models held in it are scoped to the activity
 * rather than to this fragment.
 */
package com.lansaren.dimensionplus.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

/** 为 ViewModelLazy 创建 storeProducer 对应的类 */
private class PoincareDeviceVModelStoreProvider(private val fragment: BaseFragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
