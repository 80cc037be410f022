/*
 * Builds ViewModels by reflection with the same three steps as the render factory: construct with
 * the fragment's ModuleScope, then bind the activity-level store, then bind the fragment's
 * commonViewModel.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * 该方法是为了让 ViewModel 可以获取到内部的通信 viewModel
 */
@Suppress("UNCHECKED_CAST")
class PanoramaPreviewFragGaloisSelectAlignFactory(private val fragment: BaseFragment) :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            //Step1: 获取ModuleScope, 反射构造ViewModel
            val wbModuleScope = fragment.getFragmentModuleScope()
            // The requested class needs a public single-argument ModuleScope constructor plus
            // public bindStore and bindCommonViewModel methods; a missing one fails with
            // NoSuchMethodException.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(wbModuleScope) as ViewModel

            //Step2: 反射给ViewModel绑定Store
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(viewModel, fragment.requireActivity().viewModelStore)
            //Step3: 反射给ViewModel绑定CommonViewModel
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(viewModel, fragment.commonViewModel)

            // Erasure keeps this cast unchecked; it holds because the instance came from
            // modelClass itself.
            viewModel as T
        } catch (e: InstantiationException) {
            // Exceptions raised inside the bind methods are not caught here and surface as
            // InvocationTargetException.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
