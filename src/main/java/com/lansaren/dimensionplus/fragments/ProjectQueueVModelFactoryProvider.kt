/*
 * When invoked, returns the default ViewModel factory of the host activity, throwing through
 * requireActivity if no activity is attached.
 */
package com.lansaren.dimensionplus.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** 为 ViewModelLazy 创建 factoryProducer 对应的类 */
private class ProjectQueueVModelFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
