/*
 * Supplier that returns a new RsViewModelsFactory tied to the given activity on every call.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModelProvider

import com.lansaren.android.structure.activity.BaseActivity

class RsViewModelsFactoryProvider(private val activity: BaseActivity) : (() -> ViewModelProvider.Factory) {

    override operator fun invoke(): ViewModelProvider.Factory {
		return RsViewModelsFactory(activity)
	}
}
