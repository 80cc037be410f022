/*
 * Each call builds a new ScopeStoreViewModelFactory from the same module scope and lazy store,
 * leaving the store unresolved until a view model is created.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import kotlin.Lazy

class ScopeStoreFactoryPromise(
    private val moduleScope: ModuleScope,
    private val viewModelStoreLazy: Lazy<ViewModelStore>
) : () -> ScopeStoreViewModelFactory {

    override fun invoke(): ScopeStoreViewModelFactory {
        return ScopeStoreViewModelFactory(moduleScope, viewModelStoreLazy)
    }
}
