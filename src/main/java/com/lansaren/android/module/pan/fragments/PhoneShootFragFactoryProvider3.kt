package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragFactoryProvider3(
    private val fragment: BaseFragment
) : Function0<PhoneShootFragFactory3> {
    /**
     * Each call builds a new factory for the same fragment.
     */
    override fun invoke(): PhoneShootFragFactory3 {
        return PhoneShootFragFactory3(fragment)
    }
}
