package com.lansaren.android.module.galois

import com.lansaren.android.structure.activity.BaseActivity

/**
 * Each call returns a new factory for the same activity.
 */
internal class GaloisShootViewModelFactory41Supplier(
    private val activity: BaseActivity,
) : Function0<GaloisShootViewModelFactory41> {
    override fun invoke(): GaloisShootViewModelFactory41 {
        return GaloisShootViewModelFactory41(this.activity)
    }
}
