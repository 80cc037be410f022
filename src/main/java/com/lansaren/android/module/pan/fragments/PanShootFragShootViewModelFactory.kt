/*
 * Instantiates view models reflectively. Each model class has to declare a public constructor
 * taking a ModuleScope, and public bindStore and bindCommonViewModel methods. The factory builds
 * the model from the fragment's module scope, then binds the activity's store and the fragment's
 * commonViewModel, in that order, before returning it.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class PanShootFragShootViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            // getConstructor matches only a single ModuleScope parameter; any other signature
            // fails the lookup.
            val vm = modelClass.getConstructor(ModuleScope::class.java).newInstance(
            	fragment.getFragmentModuleScope()
            )
            // bindStore receives the activity's store rather than the fragment's.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(vm, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(vm, fragment.commonViewModel)
            return vm
        } catch (e: InstantiationException) {
            // Only these two reflective failures are rewrapped with the class name; everything
            // else propagates as thrown.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
