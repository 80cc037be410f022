/*
 * Builds a new GaloisShootControllerFactory around the held activity each time it is invoked, so
 * callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootControllerFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootControllerFactory> {
    override fun invoke(): GaloisShootControllerFactory {
        return GaloisShootControllerFactory(this.activity)
    }
}
