/*
 * Invoked as a no-argument function, it returns a new PanShootFragDigViewModelFactory wrapping the
 * fragment given to its constructor.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragDigFactoryProvider(private val fragment: BaseFragment) : () -> PanShootFragDigViewModelFactory {
    override fun invoke(): PanShootFragDigViewModelFactory = PanShootFragDigViewModelFactory(fragment)
}
