/*
 * Acts as a reflective ViewModelProvider factory. It calls the requested class's ModuleScope
 * constructor with the RsViewModel's scope, then calls bindStore with the storeByLazy value, so
 * callers receive an already bound model.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelGaloisShootFactory (private val rsViewModel: RsViewModel) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Needs a public one-argument ModuleScope constructor; other reflection failures pass
            // through unwrapped.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(rsViewModel.moduleScope)
            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                .invoke(viewModel, rsViewModel.storeByLazy().value)
            return viewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
