/*
 * Builds a new GaloisShootRenderControllerFactory around the held activity each time it is
 * invoked, so callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootRenderControllerFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootRenderControllerFactory> {
    override fun invoke(): GaloisShootRenderControllerFactory {
        return GaloisShootRenderControllerFactory(this.activity)
    }
}
