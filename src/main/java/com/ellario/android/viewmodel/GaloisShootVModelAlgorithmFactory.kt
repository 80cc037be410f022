/*
 * Creates view models by reflection, handing each one the wrapped RsViewModel's module scope and
 * store.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelAlgorithmFactory(private val rsViewModel: RsViewModel) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The model class needs a public constructor taking ModuleScope; if it has none,
            // getConstructor throws NoSuchMethodException, which neither catch block handles.
            val instance = modelClass.getConstructor(ModuleScope::class.java)
                .newInstance(rsViewModel.moduleScope)
            // Binding must follow construction, because bindStore is an instance method and is
            // looked up by name with a ViewModelStore parameter.
            val method = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            method.invoke(instance, rsViewModel.storeByLazy().value)

            return instance
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
