/*
 * Builds a new GaloisShootDeviceModelFactory around the held activity each time it is invoked, so
 * callers can put off creating it.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootDeviceModelFactorySupplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootDeviceModelFactory> {
    override fun invoke(): GaloisShootDeviceModelFactory {
        return GaloisShootDeviceModelFactory(this.activity)
    }
}
