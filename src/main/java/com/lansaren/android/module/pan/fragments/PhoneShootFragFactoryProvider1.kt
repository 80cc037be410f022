package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragFactoryProvider1(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragFactory1> {
    /**
     * Each call builds a new factory for the same fragment.
     */
    override fun invoke(): PhoneShootFragFactory1 {
        return PhoneShootFragFactory1(fragment)
    }
}
