package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory39Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory39> {
    override fun invoke(): GaloisShootViewModelFactory39 {
        return GaloisShootViewModelFactory39(this.activity)
    }
}
