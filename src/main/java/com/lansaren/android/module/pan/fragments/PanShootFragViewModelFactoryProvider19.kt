/*
 * Returns a new PanShootFragViewModelFactory19 for the fragment on every call, so factory
 * instances are never reused.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragViewModelFactoryProvider19(private val fragment: BaseFragment) : () -> PanShootFragViewModelFactory19 {
    override fun invoke(): PanShootFragViewModelFactory19 = PanShootFragViewModelFactory19(fragment)
}
