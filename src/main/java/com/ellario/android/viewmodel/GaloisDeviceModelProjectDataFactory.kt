/*
 * Creates the requested ViewModel class by reflection. Its public ModuleScope constructor receives
 * rsViewModel.moduleScope, and its public bindStore(ViewModelStore) method is called with the
 * store from rsViewModel.storeByLazy(). The instance is therefore bound to that store before the
 * provider gets it.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisDeviceModelProjectDataFactory(private val rsViewModel: RsViewModel) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(rsViewModel.moduleScope)
                .apply {
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(this, rsViewModel.storeByLazy().value)
                }
        } catch (e: InstantiationException) {
            // Only this exception and IllegalAccessException are rewrapped; a missing constructor
            // or bindStore method propagates as thrown.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
