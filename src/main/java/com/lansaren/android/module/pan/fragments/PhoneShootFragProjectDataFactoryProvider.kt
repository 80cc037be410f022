/*
 * Acts as a deferred factory source: each invoke call constructs a new
 * PhoneShootFragProjectDataViewModelFactory bound to the fragment given when the provider was
 * created.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragProjectDataFactoryProvider(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragProjectDataViewModelFactory> {
    override fun invoke(): PhoneShootFragProjectDataViewModelFactory {
        return PhoneShootFragProjectDataViewModelFactory(fragment)
    }
}
