package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragFactoryProvider7(val fragment: BaseFragment) : () -> BaseDigFragFactory7 {

    /**
     * Each call builds a new factory, and nothing is cached here.
     */
    override fun invoke(): BaseDigFragFactory7 {
        return BaseDigFragFactory7(fragment)
    }
}
