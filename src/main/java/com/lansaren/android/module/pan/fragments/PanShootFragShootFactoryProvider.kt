/*
 * Invoked as a no-argument function, it returns a new PanShootFragShootViewModelFactory wrapping
 * the fragment given to its constructor.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragShootFactoryProvider(private val fragment: BaseFragment) : () -> PanShootFragShootViewModelFactory {
    override fun invoke(): PanShootFragShootViewModelFactory = PanShootFragShootViewModelFactory(fragment)
}
