@file:JvmName("RsViewModelsKt")

package com.lansaren.android.structure

import androidx.lifecycle.ViewModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.ViewModelLazy

/**
 * View model kept in the activity's store and created with the activity's module scope.
 */
inline fun <reified VM : ViewModel> BaseActivity.rsViewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, ActivityStoreFromActivity(this), ActivityFactoryPromise(this))

/**
 * View model of the host activity, shared by all its fragments.
 */
inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, ActivityStoreFromFragment(this), ActivityFactoryFromFragmentPromise(this))

val BaseFragment.fragmentModuleScope: ModuleScope
    get() = getFragmentModuleScope()

fun BaseFragment.moduleScope(): ModuleScope = getFragmentModuleScope()
