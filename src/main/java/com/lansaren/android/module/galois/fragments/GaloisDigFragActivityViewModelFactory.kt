/*
 * Builds view models for a fragment by calling a public constructor that takes a ModuleScope, then
 * the public bindStore and bindCommonViewModel methods, in that order, before handing the instance
 * back to ViewModelProvider. The target class must declare all three publicly, since
 * getConstructor and getMethod find only public members.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * Creates view models through reflection with the fragment's module scope and binds them
 * to the activity's view model store and the fragment's common view model.
 */
class GaloisDigFragActivityViewModelFactory(val fragment: BaseFragment) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val scope: ModuleScope = fragment.getFragmentModuleScope()
            val vm: Any =
                modelClass.getConstructor(ModuleScope::class.java).newInstance(scope) as ViewModel
            // requireActivity throws if the fragment is not attached to an activity, so create
            // must run while it is attached.
            modelClass
                .getMethod("bindStore", ViewModelStore::class.java)
                .invoke(vm, fragment.requireActivity().viewModelStore)
            modelClass
                .getMethod("bindCommonViewModel", CommonViewModel::class.java)
                .invoke(vm, fragment.commonViewModel)
            // The cast is unchecked, but it holds because vm was built from modelClass itself.
            return vm as T
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
