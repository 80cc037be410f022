package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Creates view models with the module scope of the given view model and binds them to its store.
 **/
class RsViewModelFactory3(private val rsViewModel: RsViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // getConstructor only finds public constructors. A class without one taking
            // ModuleScope fails with an uncaught NoSuchMethodException.
            val newInstance = modelClass.getConstructor(ModuleScope::class.java).newInstance(rsViewModel.moduleScope)
            val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            // Binds to rsViewModel's store. A throwing bindStore is reported as
            // InvocationTargetException, not RuntimeException.
            bindStoreMethod.invoke(newInstance, rsViewModel.storeByLazy().value)
            return newInstance
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
