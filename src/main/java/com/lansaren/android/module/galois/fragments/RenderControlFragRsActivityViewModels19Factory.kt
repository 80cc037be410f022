/*
 * Creates view models by reflection for one fragment. The model's ModuleScope constructor receives
 * the fragment's module scope. Then bindStore and bindCommonViewModel hand in the activity's store
 * and the fragment's common view model, in that order, before the instance is returned.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.fragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

internal class RenderControlFragRsActivityViewModels19Factory (private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Requires a public constructor taking exactly one ModuleScope; if there is none,
            // NoSuchMethodException is raised, and the catch blocks below do not handle it.
            val vm = modelClass.getConstructor(
                ModuleScope::class.java
            ).newInstance(
                fragment.fragmentModuleScope
            )
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(vm, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(vm, fragment.commonViewModel)
            return vm
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
