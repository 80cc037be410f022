/*
 * Builds view models by reflection for a ViewModelProvider: construct with the fragment's module
 * scope, then inject the activity store, then the fragment's commonViewModel, before returning the
 * instance.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel

// Creates view models through their ModuleScope constructor and binds them to the host activity's store.
class RsActivityViewModelFactory13(private val fragment: BaseFragment) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Needs a public constructor taking exactly a ModuleScope, or getConstructor throws
            // NoSuchMethodException, which is not caught here.
            val viewModel =
                modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(fragment.getFragmentModuleScope()) as ViewModel
            // getMethod finds only public methods, so bindStore and bindCommonViewModel must be
            // public on modelClass or a supertype.
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            return viewModel as T
        } catch (e: InstantiationException) {
            // Only instantiation and access failures are wrapped; other reflection errors pass
            // through unchanged.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
