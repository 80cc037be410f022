/*
 * Creates a new ScopeViewModelFactory on each call from one module scope and one Lazy, so the
 * factories it produces share the same store instance.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope

class ScopeFactoryProvider(
  private val moduleScope: ModuleScope,
  private val viewModelStoreLazy: Lazy<ViewModelStore>
) : () -> ScopeViewModelFactory {
  override fun invoke(): ScopeViewModelFactory {
    return ScopeViewModelFactory(moduleScope, viewModelStoreLazy)
  }
}
