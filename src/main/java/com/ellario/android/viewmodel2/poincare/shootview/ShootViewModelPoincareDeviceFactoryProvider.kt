/*
 * Each invoke builds a new ShootViewModelPoincareDeviceFactory, passing on the same ModuleScope
 * and the still-unread ViewModelStore Lazy.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

public class ShootViewModelPoincareDeviceFactoryProvider(private val moduleScope: ModuleScope, private val
    viewModelStoreLazy: Lazy<ViewModelStore>) : () -> ShootViewModelPoincareDeviceFactory {
    override fun invoke() = ShootViewModelPoincareDeviceFactory(moduleScope, viewModelStoreLazy)
}
