/*
 * Acts as a no-argument function that builds a new RsViewModelsFactory9 for the stored activity on
 * every call.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class RsViewModelsFactoryProvider9(private val activity: BaseActivity) :
    () -> RsViewModelsFactory9 {
    override fun invoke(): RsViewModelsFactory9 {
        return RsViewModelsFactory9(activity)
    }
}
