/*
 * Builds view models for a fragment by reflection. Each model class needs a public constructor
 * taking a ModuleScope, which gets the fragment's module scope, plus public bindStore and
 * bindCommonViewModel methods. These are called in that order with the hosting activity's
 * ViewModelStore and the fragment's commonViewModel. Only InstantiationException and
 * IllegalAccessException are wrapped in a RuntimeException naming the class; other reflection
 * failures pass through unchanged.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ActivityViewModelFactory11(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val instance = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(fragment.getFragmentModuleScope())
            // requireActivity throws if the fragment is detached, which leaves the new instance
            // unbound and discarded.
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(instance, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(instance, fragment.commonViewModel)
            return instance
        } catch (e: java.lang.InstantiationException) {
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
