/*
 * Produces view models through reflection for a ViewModelProvider. Each instance is built from the
 * fragment's module scope and then bound to the activity's view model store and the fragment's
 * common view model before return. The fragment has to be attached, since requireActivity throws
 * otherwise.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

class BaseDigFragProjectDataViewModelFactory(private val fragment: BaseFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The view model is built with the fragment's module scope, then bound to the activity store and the common view model
            val result = modelClass.getConstructor(ModuleScope::class.java).newInstance(fragment.getFragmentModuleScope())
            // Only public methods, inherited ones included, are visible to getMethod. So bindStore
            // and bindCommonViewModel must be public.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(result, fragment.requireActivity().viewModelStore)
            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(result, fragment.commonViewModel)
            return result
        } catch (e: InstantiationException) {
            // These two are the only failures wrapped. A missing constructor or method, or an
            // exception thrown from one, propagates as is.
            throw RuntimeException("Cannot create an instance of $modelClass", e);
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e);
        }
    }

}
