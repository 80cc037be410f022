package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragFactoryProvider9(val fragment: BaseFragment) : () -> BaseDigFragFactory9 {

    /**
     * Each call builds a new factory, and nothing is cached here.
     */
    override fun invoke(): BaseDigFragFactory9 {
        return BaseDigFragFactory9(fragment)
    }
}
