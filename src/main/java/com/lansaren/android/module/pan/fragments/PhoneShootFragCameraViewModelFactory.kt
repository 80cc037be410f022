/*
 * Creates view models for a BaseFragment by reflection. It calls the model class's public
 * constructor that takes a ModuleScope, passing the fragment's module scope. It then calls the
 * public bindStore method with the activity's ViewModelStore, and the public bindCommonViewModel
 * method with the fragment's commonViewModel, in that order.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class PhoneShootFragCameraViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only InstantiationException and IllegalAccessException are wrapped in a
        // RuntimeException. A missing constructor or bind method propagates as thrown, and so does
        // an exception raised inside one of them.
        try {
            val any = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(any, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(any, fragment.commonViewModel)
            return any as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
