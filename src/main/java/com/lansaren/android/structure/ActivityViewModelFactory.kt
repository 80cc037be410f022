/*
 * Creates view models for a BaseActivity by reflection. Each is constructed with the activity's
 * module scope, then bound to the activity's view model store and common view model.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * 用于获取 viewModel 的工厂类
 */
class ActivityViewModelFactory(
    private val activity: BaseActivity
) : ViewModelProvider.Factory {

    /**
     * 根据指定的 Class 创建 viewModel 实例
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Needs a public constructor taking exactly one ModuleScope; otherwise getConstructor
            // throws NoSuchMethodException, which the catches below do not wrap.
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(activity.getActivityModuleScope())
                .also {
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(it, activity.viewModelStore)
                    // Runs after bindStore; both methods must be public on the model class or on
                    // one of its ancestors.
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(it, activity.commonViewModel)
                }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

}
