/*
 * Holds the fragment so that each invoke returns a new Factory19 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda19(private val fragment: BaseFragment) : () -> Factory19 {
    override fun invoke(): Factory19 {
        return Factory19(fragment)
    }
}
