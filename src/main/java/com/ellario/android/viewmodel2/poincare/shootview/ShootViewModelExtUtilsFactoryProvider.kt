/*
 * Each invoke builds a new ShootViewModelExtUtilsFactory, passing on the same ModuleScope and the
 * still-unread ViewModelStore Lazy.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class ShootViewModelExtUtilsFactoryProvider(private val moduleScope: ModuleScope, private val
    viewModelStoreLazy: Lazy<ViewModelStore>) : () -> ShootViewModelExtUtilsFactory {
    override fun invoke() = ShootViewModelExtUtilsFactory(moduleScope, viewModelStoreLazy)
}
