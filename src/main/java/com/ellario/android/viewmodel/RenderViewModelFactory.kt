/*
 * Builds view models by reflection: create finds the target class's constructor that takes a
 * ModuleScope, builds the instance with the wrapped model's moduleScope, then calls its bindStore
 * method with the wrapped model's store. Every model it creates therefore shares that scope and
 * store.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel

class RenderViewModelFactory constructor(
    private val viewModel: RsViewModel
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only InstantiationException and IllegalAccessException are rewrapped here; a missing
        // constructor or bindStore method, or an exception thrown inside them, propagates
        // unchanged.
        try {
            val vmConstructor = modelClass.getConstructor(ModuleScope::class.java)
            val t = vmConstructor.newInstance(viewModel.moduleScope)
            // bindStore runs before create returns, so the caller never receives an unbound
            // instance.
            modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(t, viewModel.storeByLazy().value)
            return t
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }


    }

}
