/*
 * Function object building a new RsViewModelFactory for the given model on each call.
 */
package com.lansaren.android.structure

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsFactoryPromise(
    private val model: RsViewModel
) : () -> RsViewModelFactory {

    override fun invoke(): RsViewModelFactory {
        return RsViewModelFactory(model)
    }
}
