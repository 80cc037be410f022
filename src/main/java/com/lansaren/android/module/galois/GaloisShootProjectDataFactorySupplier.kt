/*
 * Builds a new GaloisShootProjectDataFactory around the held activity each time it is invoked, so
 * callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootProjectDataFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootProjectDataFactory> {
    override fun invoke(): GaloisShootProjectDataFactory {
        return GaloisShootProjectDataFactory(this.activity)
    }
}
