package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Each call supplies a new factory bound to this fragment.
 */
private class PhoneShootFragFactoryProducer7(private val fragment: BaseFragment) : Function0<PhoneShootFragViewModelFactory7> {
    override fun invoke(): PhoneShootFragViewModelFactory7 = PhoneShootFragViewModelFactory7(fragment)
}
