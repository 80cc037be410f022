package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragFactoryProvider5(val fragment: BaseFragment) : () -> BaseDigFragFactory5 {

    /**
     * Each call builds a new factory, and nothing is cached here.
     */
    override fun invoke(): BaseDigFragFactory5 {
        return BaseDigFragFactory5(fragment)
    }
}
