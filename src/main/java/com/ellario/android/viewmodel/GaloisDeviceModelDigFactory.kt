/*
 * Builds view models reflectively for a ViewModelProvider. Each requested class is constructed
 * with the RsViewModel's module scope, then given the store from storeByLazy through its bindStore
 * method, so the model is bound before the provider returns it.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelDigFactory(private val rsViewModel: RsViewModel) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Requires a public constructor taking one ModuleScope; a missing one raises
            // NoSuchMethodException, which the catches below leave unwrapped.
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
