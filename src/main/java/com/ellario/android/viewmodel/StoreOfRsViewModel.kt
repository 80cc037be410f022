/*
 * Adapts an RsViewModel into a function that returns its lazily created ViewModelStore.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel

class StoreOfRsViewModel(private val model: RsViewModel) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return model.storeByLazy().value
    }
}
