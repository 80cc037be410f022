package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelStoreProvider(private val rsViewModel: RsViewModel) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The cast throws ClassCastException if storeByLazy yields a value of another type.
        return rsViewModel.storeByLazy().value as androidx.lifecycle.ViewModelStore
    }
}
