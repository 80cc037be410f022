/*
 * Supplies an RsViewModel's view model store by calling its storeByLazy on every invocation.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

class ViewModelStoreFromRsViewModel(
    private val model: RsViewModel
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return model.storeByLazy().value
    }
}
