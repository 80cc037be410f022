/*
 * Supplies a store through a function type; each invoke returns storeByLazy().value of the wrapped
 * view model.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

class RenderViewModelStoreProvider constructor(
    private val viewModel: RsViewModel
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return viewModel.storeByLazy().value
    }
}
