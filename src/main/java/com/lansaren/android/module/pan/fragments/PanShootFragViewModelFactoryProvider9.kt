/*
 * Returns a new PanShootFragViewModelFactory9 for the fragment on every call; no factory instance
 * is shared.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragViewModelFactoryProvider9(private val fragment: BaseFragment) : () -> PanShootFragViewModelFactory9 {
    override fun invoke(): PanShootFragViewModelFactory9 = PanShootFragViewModelFactory9(fragment)
}
