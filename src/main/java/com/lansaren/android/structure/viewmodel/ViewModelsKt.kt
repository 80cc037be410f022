/*
 * Gives view models, activities and fragments rsViewModels-style entry points in this package,
 * each returning a ViewModelLazy for the reified type. The view model forms build it from the view
 * model's own store and scope, or from a given scope and store. The activity and fragment forms
 * forward to the structure package's functions, which are imported under other names so each call
 * points at them.
 */
@file:JvmName("ViewModelsKt")

package com.lansaren.android.structure.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.ActivityStoreLazy
import com.lansaren.android.structure.RsFactoryPromise
import com.lansaren.android.structure.ScopeStoreFactoryPromise
import com.lansaren.android.structure.ViewModelStoreFromRsViewModel
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.rsActivityViewModels as fragmentActivityViewModels
import com.lansaren.android.structure.rsViewModels as activityViewModels

/**
 * View model kept in this view model's store, created with its module scope.
 */
inline fun <reified VM : ViewModel> RsViewModel.rsViewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, ViewModelStoreFromRsViewModel(this), RsFactoryPromise(this))

/**
 * View model kept in the given store, created with the given module scope.
 */
inline fun <reified VM : ViewModel> RsViewModel.rsViewModels(
    moduleScope: ModuleScope,
    viewModelStoreLazy: Lazy<ViewModelStore>
): Lazy<VM> = ViewModelLazy(
    VM::class,
    ActivityStoreLazy(viewModelStoreLazy),
    ScopeStoreFactoryPromise(moduleScope, viewModelStoreLazy)
)

/**
 * Gives the same view model as the structure package's BaseActivity.rsViewModels, reached through
 * its import alias.
 */
inline fun <reified VM : ViewModel> BaseActivity.rsViewModels(): Lazy<VM> = activityViewModels()

/**
 * Forwards in the same way to the structure package's fragment form.
 */
inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> = fragmentActivityViewModels()
