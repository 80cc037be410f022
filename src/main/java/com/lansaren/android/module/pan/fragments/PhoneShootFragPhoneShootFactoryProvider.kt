/*
 * Acts as a deferred factory source: each invoke call constructs a new
 * PhoneShootFragPhoneShootViewModelFactory bound to the fragment given when the provider was
 * created.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragPhoneShootFactoryProvider(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragPhoneShootViewModelFactory> {
    override fun invoke(): PhoneShootFragPhoneShootViewModelFactory {
        return PhoneShootFragPhoneShootViewModelFactory(fragment)
    }
}
