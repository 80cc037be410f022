package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Each call supplies a new factory bound to this fragment.
 */
private class PhoneShootFragFactoryProducer9(private val fragment: BaseFragment) : Function0<PhoneShootFragViewModelFactory9> {
    override fun invoke(): PhoneShootFragViewModelFactory9 = PhoneShootFragViewModelFactory9(fragment)
}
