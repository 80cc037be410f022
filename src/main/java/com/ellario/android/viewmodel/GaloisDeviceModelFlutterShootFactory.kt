/*
 * Creates view models by reflection. Each class is built from the RsViewModel's module scope, and
 * the store from storeByLazy is then passed to its bindStore method before the instance is
 * returned.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelFlutterShootFactory (private val rsViewModel: RsViewModel) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(rsViewModel.moduleScope)
            // The class needs a public bindStore method with exactly one ViewModelStore parameter.
            // Only InstantiationException and IllegalAccessException are rewrapped below.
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
