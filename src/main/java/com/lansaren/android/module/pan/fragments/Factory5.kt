/*
 * Creates view models by reflection for a fragment. Each requested class is built through its
 * public one-argument ModuleScope constructor with the fragment's module scope. It is then given
 * the host activity's view model store and the fragment's common view model, in that order, before
 * being returned.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class Factory5(private val fragment: BaseFragment) : ViewModelProvider.Factory {

    // Builds the view model with the fragment's module scope, then binds it to the activity's store and the common view model.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // A class without a public constructor taking exactly a ModuleScope makes
            // getConstructor throw NoSuchMethodException, which is not among the caught types.
            val t = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(t, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(t, fragment.commonViewModel)
            return t
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e2: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e2)
        }
    }
}
