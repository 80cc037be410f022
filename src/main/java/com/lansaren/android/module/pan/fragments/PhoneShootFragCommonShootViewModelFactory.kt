/*
 * Creates view models by reflection in a fixed order: it passes the fragment's module scope to the
 * constructor, then calls bindStore with the activity's store and bindCommonViewModel with the
 * fragment's common view model. The new instance is returned only after both methods have run.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel

// Builds view models through their ModuleScope constructor and binds them to the activity's store.
class PhoneShootFragCommonShootViewModelFactory(
    private val fragment: BaseFragment
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            // The model class needs a public constructor that takes exactly one ModuleScope; if it
            // has none, getConstructor throws NoSuchMethodException, which passes through
            // uncaught.
            modelClass.getConstructor(
                ModuleScope::class.java
            ).newInstance(
                fragment.getFragmentModuleScope()
            ).also { viewModel ->
                modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(
                    viewModel, fragment.requireActivity().viewModelStore
                )
                // getMethod finds only public methods, inherited ones included, so both bind
                // methods must be public with these exact parameter types.
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java).invoke(
                    viewModel, fragment.commonViewModel
                )
            } as T
        } catch (e: InstantiationException) {
            // Only instantiation and access failures are wrapped; lookup failures and exceptions
            // raised inside the constructor or the bind methods propagate unchanged.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
