/*
 * Builds a new GaloisShootRenderFlutterFactory around the held activity each time it is invoked,
 * so callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootRenderFlutterFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootRenderFlutterFactory> {
    override fun invoke(): GaloisShootRenderFlutterFactory {
        return GaloisShootRenderFlutterFactory(this.activity)
    }
}
