/*
 * Builds view models by reflection for a fragment. It needs a public constructor taking a
 * ModuleScope, then calls bindStore with the activity's ViewModelStore and bindCommonViewModel
 * with the fragment's commonViewModel.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.getFragmentModuleScope

class ViewModelFactory1(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only instantiation and access failures are wrapped. A missing constructor or bind method
        // throws NoSuchMethodException unchanged.
        try {
            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope()) as ViewModel
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(model, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(model, fragment.commonViewModel)
            // The cast is unchecked, so it cannot fail here.
            return model as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
