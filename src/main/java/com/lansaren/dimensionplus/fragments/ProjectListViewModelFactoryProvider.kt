/*
 * When invoked, wraps the fragment in a new ProjectListViewModelRsFactory, creating a fresh
 * factory on every call rather than reusing one.
 */
package com.lansaren.dimensionplus.fragments

import androidx.lifecycle.ViewModelProvider
import com.lansaren.android.structure.activity.BaseFragment

/** 为 ViewModelLazy 创建 factoryProducer 对应的类 */
private class ProjectListViewModelFactoryProvider(private val fragment: BaseFragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = ProjectListViewModelRsFactory(fragment)
}
