/*
 * Builds a new GaloisShootShootVModelFactory around the held activity each time it is invoked, so
 * callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootShootVModelFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootShootVModelFactory> {
    override fun invoke(): GaloisShootShootVModelFactory {
        return GaloisShootShootVModelFactory(this.activity)
    }
}
