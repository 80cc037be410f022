/*
 * Hands out the host activity's ViewModelStore, so view models kept there outlive this fragment
 * and are shared across the activity.
 */
package com.lansaren.dimensionplus.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/** 为 ViewModelLazy 创建 storeProducer 对应的类 */
private class NotificationServiceVModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
