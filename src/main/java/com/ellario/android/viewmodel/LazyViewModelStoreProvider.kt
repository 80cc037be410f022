/*
 * Exposes a lazy ViewModelStore as a function that returns its value, which is created on the
 * first call.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

class LazyViewModelStoreProvider(private val storeLazy: Lazy<ViewModelStore>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return storeLazy.value
    }
}
