/*
 * Supplies a ViewModelProvider with reflectively built view models, so each requested class needs
 * a public one-argument ModuleScope constructor and public bindStore and bindCommonViewModel
 * methods taking exactly those types. The fragment has to be attached, as requireActivity provides
 * the store.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class FloorAlignVModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {

    // Builds the view model through its ModuleScope constructor, then binds the activity store and common view model
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            // A missing constructor raises NoSuchMethodException, which the catches below do not
            // wrap.
            val viewModel: ViewModel = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope())
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            // The unchecked cast holds because modelClass created the instance.
            viewModel as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
