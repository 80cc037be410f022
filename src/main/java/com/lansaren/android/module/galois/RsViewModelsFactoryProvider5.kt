/*
 * Acts as a no-argument function that builds a new RsViewModelsFactory5 for the stored activity on
 * every call.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class RsViewModelsFactoryProvider5(private val activity: BaseActivity) :
    () -> RsViewModelsFactory5 {
    override fun invoke(): RsViewModelsFactory5 {
        return RsViewModelsFactory5(activity)
    }
}
