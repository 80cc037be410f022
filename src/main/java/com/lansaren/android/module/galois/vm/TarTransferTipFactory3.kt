/*
 * Creates view models for a ViewModelProvider by reflection. Each one is given rsViewModel's
 * module scope and then bound to rsViewModel's store. The requested class needs a public
 * ModuleScope constructor and a public bindStore(ViewModelStore) method.
 */
package com.lansaren.android.module.galois.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

internal class TarTransferTipVModelFactory3(private val rsViewModel: RsViewModel) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(rsViewModel.moduleScope)
            // Bind the new view model to the owner's store by reflection
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, rsViewModel.storeByLazy().value)
            return model
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
