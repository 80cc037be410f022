package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragFactoryProvider5(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragFactory5> {
    /**
     * Each call builds a new factory for the same fragment.
     */
    override fun invoke(): PhoneShootFragFactory5 {
        return PhoneShootFragFactory5(fragment)
    }
}
