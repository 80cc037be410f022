/*
 * Acts as a no-argument function that builds a new RsViewModelsFactory7 for the stored activity on
 * every call.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class RsViewModelsFactoryProvider7(private val activity: BaseActivity) :
    () -> RsViewModelsFactory7 {
    override fun invoke(): RsViewModelsFactory7 {
        return RsViewModelsFactory7(activity)
    }
}
