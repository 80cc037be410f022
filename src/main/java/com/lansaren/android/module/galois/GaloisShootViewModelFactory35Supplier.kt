package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory35Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory35> {
    override fun invoke(): GaloisShootViewModelFactory35 {
        return GaloisShootViewModelFactory35(this.activity)
    }
}
