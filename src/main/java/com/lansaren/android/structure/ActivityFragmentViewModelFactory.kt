/*
 * Creates view models for a BaseFragment by reflection. The constructor receives the fragment's
 * module scope, and the instance is then bound to the host activity's view model store and to the
 * fragment's common view model.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * 用于获取 viewModel 的工厂类
 */
class ActivityFragmentViewModelFactory(
    private val fragment: BaseFragment
) : ViewModelProvider.Factory {

    /**
     * 根据指定的 Class 创建 viewModel 实例
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope())
                .also {
                    // The store comes from the activity, not the fragment, so the fragment must be
                    // attached; requireActivity throws IllegalStateException otherwise.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(it, fragment.requireActivity().viewModelStore)
                    // The model class must expose public bindStore and bindCommonViewModel
                    // methods, which getMethod also finds when they are inherited.
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(it, fragment.getCommonViewModel())
                }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

}
