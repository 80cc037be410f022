/*
 * Builds view models reflectively for one fragment. The class is created through its public
 * ModuleScope constructor, then handed the activity's ViewModelStore and the fragment's
 * CommonViewModel through public methods found by name.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel

class ShootParentFragPortSpecialInlinedRsActivityViewModels21Factory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    // Builds the view model with the fragment's module scope, then binds the activity's store and the common view model.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            // Needs a public constructor taking exactly one ModuleScope. A NoSuchMethodException,
            // or an InvocationTargetException from the constructor, is not handled below.
            val _vm = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope()) as T
            // This runs after construction, so a class missing a public bindStore(ViewModelStore)
            // fails here with its instance already built.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(_vm, fragment.requireActivity().viewModelStore)
            modelClass.getMethod(
                "bindCommonViewModel",
                CommonViewModel::class.java
            ).invoke(_vm, fragment.commonViewModel)
            _vm
        } catch (e: InstantiationException) {
            // newInstance throws this for an abstract class, and both handlers rethrow a
            // RuntimeException naming the class and keeping the cause.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
