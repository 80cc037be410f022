/*
 * Holds the fragment so that each invoke returns a new Factory3 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda3(private val fragment: BaseFragment) : () -> Factory3 {
    override fun invoke(): Factory3 {
        return Factory3(fragment)
    }
}
