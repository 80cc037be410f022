/*
 * Builds fragment view models through reflection. Each class must have a public constructor taking
 * ModuleScope and public bindStore and bindCommonViewModel methods. The instance is created with
 * the fragment's module scope, then bound to the host activity's ViewModelStore and then to the
 * fragment's commonViewModel.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class FragmentViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val constructor = modelClass.getConstructor(ModuleScope::class.java)
            val viewModel = constructor.newInstance(fragment.getFragmentModuleScope())
            
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            
            // The unchecked cast holds because the instance was constructed from modelClass
            // itself.
            return viewModel as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
