/*
 * Each call returns a new RsViewModelsFactory built from the same module scope and the same lazy
 * store.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import kotlin.Lazy

class RsViewModelsFactoryProvider(
    private val moduleScope: ModuleScope,
    private val viewModelStoreLazy: Lazy<ViewModelStore>
) : () -> RsViewModelsFactory {

    override fun invoke(): RsViewModelsFactory {
        return RsViewModelsFactory(moduleScope, viewModelStoreLazy)
    }
}
