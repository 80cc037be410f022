/*
 * Creates view models for a DialogFragment by reflection. The host activity's module scope goes to
 * the constructor, and the new instance is then bound to the dialog's own view model store.
 */
package com.lansaren.android.structure

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

/**
 * 用于获取 viewModel 的工厂类
 */
class ActivityDialogViewModelFactory(
    private val fragment: DialogFragment
) : ViewModelProvider.Factory {

    /**
     * 根据指定的 Class 创建 viewModel 实例
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The model class needs a public constructor taking one ModuleScope.
            // getDialogModuleScope throws IllegalStateException when the host activity is not a
            // BaseActivity.
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getDialogModuleScope())
                .also {
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(it, fragment.viewModelStore)
                }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

}
