/*
 * Builds each requested view model by reflection with the RsViewModel's module scope, then hands
 * it that RsViewModel's store before returning it.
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
class RsViewModelFactory(private val rsViewModel: RsViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // This needs a public constructor that takes exactly one ModuleScope. Without one,
            // getConstructor throws NoSuchMethodException, which neither catch below handles.
            val newInstance = modelClass.getConstructor(ModuleScope::class.java).newInstance(rsViewModel.moduleScope)
            val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            // Reading value here forces the lazy store into existence after the model is
            // constructed. An exception thrown inside bindStore comes back wrapped in
            // InvocationTargetException and also propagates.
            bindStoreMethod.invoke(newInstance, rsViewModel.storeByLazy().value)
            return newInstance
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
