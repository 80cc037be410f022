package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelStoreProvider2(private val rsViewModel: RsViewModel) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Throws ClassCastException when the lazy value is not a ViewModelStore.
        return rsViewModel.storeByLazy().value as androidx.lifecycle.ViewModelStore
    }
}
