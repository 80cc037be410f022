/*
 * Creates view models for a ViewModelProvider whenever its store holds none for the requested key,
 * wiring each new instance to this fragment before returning it.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

/**
 * Builds view models through their ModuleScope constructor, then binds them to the
 * activity's store and the fragment's common view model by reflection.
 */
class BaseDigFragCaptureBaseViewModelFactory(val fragment: BaseFragment) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The class needs a public constructor taking exactly one ModuleScope; otherwise
            // getConstructor throws NoSuchMethodException, which the catches below do not handle.
            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            // Both bind methods must be public and declared with these exact parameter types, and
            // anything they throw comes back wrapped in InvocationTargetException.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(model, fragment.commonViewModel)
            return model
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e2: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e2)
        }
    }
}
