package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory43Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory43> {
    override fun invoke(): GaloisShootViewModelFactory43 {
        return GaloisShootViewModelFactory43(this.activity)
    }
}
