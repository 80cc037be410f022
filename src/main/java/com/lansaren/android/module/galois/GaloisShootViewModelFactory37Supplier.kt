package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory37Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory37> {
    override fun invoke(): GaloisShootViewModelFactory37 {
        return GaloisShootViewModelFactory37(this.activity)
    }
}
