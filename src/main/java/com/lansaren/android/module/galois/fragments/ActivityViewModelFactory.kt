/*
 * Builds each requested view model by reflection. The class must have a public constructor taking
 * a ModuleScope, which is given the fragment's module scope. The new instance then receives the
 * activity's ViewModelStore through bindStore and the fragment's commonViewModel through
 * bindCommonViewModel, in that order, before it is returned.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

// Creates module view models bound to the activity's store and the fragment's common view model
class ActivityViewModelFactory(private val  fragment: BaseFragment) : ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The cast is unchecked. If the class lacks the ModuleScope constructor, bindStore or
            // bindCommonViewModel, getConstructor or getMethod throws NoSuchMethodException, which
            // passes through the catches below without being wrapped.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope()) as T
            // requireActivity is used here, so the fragment must be attached to an activity when
            // create runs.
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(viewModel, fragment.commonViewModel)
            return viewModel
        } catch (e: InstantiationException) {
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
