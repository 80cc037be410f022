/*
 * Creates view models reflectively: it requires a public ModuleScope constructor plus public
 * bindStore and bindCommonViewModel methods on the class. It builds the instance with the
 * fragment's module scope, binds the activity's ViewModelStore, then the fragment's
 * commonViewModel.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class FragmentViewModelFactory2(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val constructor = modelClass.getConstructor(ModuleScope::class.java)
            val viewModel = constructor.newInstance(fragment.getFragmentModuleScope())
            
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            
            // The unchecked cast is sound because modelClass itself produced the instance.
            return viewModel as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
