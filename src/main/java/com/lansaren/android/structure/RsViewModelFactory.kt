/*
 * Creates view models from an RsViewModel by reflection. They share its module scope and are bound
 * to the store that this model resolves lazily.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * 工厂类，用于获取 viewModel
 */
class RsViewModelFactory(private val model: RsViewModel) :
    ViewModelProvider.Factory {

    /**
     * 根据指定的 Class 创建 viewModel 实例
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Requires a public constructor taking a single ModuleScope.
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(model.moduleScope)
                .also {
                    // storeByLazy().value is read at creation time, so the store must be available
                    // when a view model is first requested.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(it, model.storeByLazy().value)
                }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

}
