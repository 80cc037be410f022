/*
 * Creates view models by reflection for one fragment. Each requested class needs a public
 * constructor taking a ModuleScope, plus public bindStore(ViewModelStore) and
 * bindCommonViewModel(CommonViewModel) methods.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class RsActivityModelFactory13(private val f: BaseFragment) : ViewModelProvider.Factory {
    // Builds the model with the fragment's module scope, then binds it to the activity's store and the common view model.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // If the class has no public single-ModuleScope constructor, getConstructor throws
            // NoSuchMethodException, which the catches below do not handle.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(f.getFragmentModuleScope())
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // create must run while the fragment has an activity.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(viewModel, f.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(viewModel, f.commonViewModel)
            // The cast is unchecked, but the instance was built from modelClass itself.
            return viewModel as T
        } catch (e: InstantiationException) {
            // Only instantiation and access failures are wrapped with the class name, and any
            // other reflection exception propagates unchanged.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
