/*
 * Returns the lazily created ViewModelStore, built on first invoke and the same one afterwards.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.ViewModelStore

public class ShootViewModelMainStoreProvider(private val viewModelStoreLazy: Lazy<ViewModelStore>) : () -> ViewModelStore{
    override fun invoke(): ViewModelStore {
        return viewModelStoreLazy.value
    }
}
