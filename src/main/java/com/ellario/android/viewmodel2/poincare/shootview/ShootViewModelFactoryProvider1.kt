package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class ShootViewModelFactoryProvider1(private val moduleScope: ModuleScope, private val
    viewModelStoreLazy: Lazy<ViewModelStore>) : () -> ShootViewModelFactory1 {
    /**
     * Each call builds a new factory sharing this scope and lazy store.
     */
    override fun invoke() = ShootViewModelFactory1(moduleScope, viewModelStoreLazy)
}
