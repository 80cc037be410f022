package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory33Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory33> {
    override fun invoke(): GaloisShootViewModelFactory33 {
        return GaloisShootViewModelFactory33(this.activity)
    }
}
