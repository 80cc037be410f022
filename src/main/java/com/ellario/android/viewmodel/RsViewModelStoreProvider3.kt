/*
 * On every invocation, returns the store obtained from the value of the RsViewModel's storeByLazy
 * Lazy.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelStoreProvider3(private val rsViewModel: RsViewModel) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): ViewModelStore {
        return rsViewModel.storeByLazy().value
    }
}
