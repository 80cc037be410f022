/*
 * Creates view models reflectively for a ViewModelProvider: each is built with the shared
 * ModuleScope and then given the ViewModelStore from the lazy through bindStore before it is
 * returned.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class ShootViewModelRenderFactory(private val moduleScope: ModuleScope,private val viewModelStoreLazy: Lazy<ViewModelStore>) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
    public override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The requested class must declare a public constructor that takes exactly one
            // ModuleScope.
            val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
            // The view model is bound to the shared store through its "bindStore" method
            val bindStoreMethod = modelClass.getMethod("bindStore", ViewModelStore::class.java)
            // Reading the lazy here means the store is first created on the first create call, not
            // when the factory is built.
            bindStoreMethod.invoke(viewModel, viewModelStoreLazy.value)
            return viewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
