/*
 * Makes view models reflectively for a BaseFragment. Each class must offer a public ModuleScope
 * constructor plus public bindStore and bindCommonViewModel methods, which are called in that
 * order before the instance is handed back.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class RenderControlFragViewModelFactory15(
    private val fragment: BaseFragment
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope()) as ViewModel
            // The activity-level store is passed in, so requireActivity throws if the fragment has
            // no attached activity.
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            return viewModel as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
