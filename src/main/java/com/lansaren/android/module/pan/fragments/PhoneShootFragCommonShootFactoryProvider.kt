/*
 * Acts as a deferred factory source: each invoke call constructs a new
 * PhoneShootFragCommonShootViewModelFactory bound to the fragment given when the provider was
 * created.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragCommonShootFactoryProvider(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragCommonShootViewModelFactory> {
    override fun invoke(): PhoneShootFragCommonShootViewModelFactory {
        return PhoneShootFragCommonShootViewModelFactory(fragment)
    }
}
