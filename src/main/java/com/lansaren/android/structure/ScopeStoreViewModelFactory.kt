/*
 * Creates view models by reflection from an explicit module scope and a lazily supplied view model
 * store, without reference to any activity or fragment.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import kotlin.Lazy

/**
 * 根据 moduleScope 和 store 获取 viewModel 工厂
 */
class ScopeStoreViewModelFactory(
    private val moduleScope: ModuleScope,
    private val viewModelStoreLazy: Lazy<ViewModelStore>
) : ViewModelProvider.Factory {

    /**
     * 根据指定的 Class 创建 viewModel 实例
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The model class needs a public constructor taking one ModuleScope and a public
            // bindStore(ViewModelStore) method.
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(moduleScope)
                .also {
                    // The lazy store is first resolved here, on the first create call.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(it, viewModelStoreLazy.value)
                }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

}
