/*
 * Builds view models by reflection for one fragment. create calls the class's public constructor
 * that takes a ModuleScope, then bindStore with the host activity's ViewModelStore, then
 * bindCommonViewModel with the fragment's common view model, and returns the bound instance.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ShootFragPortViewModelFactory37(val fragment: BaseFragment): ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // A missing constructor or bind method raises NoSuchMethodException. The catches below
            // do not handle it, so it reaches the caller unwrapped.
            val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(fragment.getFragmentModuleScope())
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(model, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(model, fragment.getCommonViewModel())
            return model
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
