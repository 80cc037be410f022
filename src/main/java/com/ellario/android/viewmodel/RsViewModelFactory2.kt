/*
 * Creates view models by reflection from the RsViewModel's module scope, and binds each one to
 * that RsViewModel's store before returning it.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Creates view models with the module scope of the given view model and binds them to its store.
 **/
class RsViewModelFactory2(private val rsViewModel: RsViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The model class must declare a public single-ModuleScope constructor. If it does
            // not, a NoSuchMethodException escapes, because only instantiation and access errors
            // are wrapped.
            val newInstance = modelClass.getConstructor(ModuleScope::class.java).newInstance(rsViewModel.moduleScope)
            val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            // The store is resolved only now, through storeByLazy().value, so creating the factory
            // alone never builds it.
            bindStoreMethod.invoke(newInstance, rsViewModel.storeByLazy().value)
            return newInstance
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
