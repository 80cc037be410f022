/*
 * Supplies factories on demand; each invoke returns a new RenderViewModelFactory wrapping the same
 * view model.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelProvider
import com.lansaren.android.structure.viewmodel.RsViewModel

class RenderViewModelFactoryProvider constructor(
    private val viewModel: RsViewModel
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return RenderViewModelFactory(viewModel)
    }
}
