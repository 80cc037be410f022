/*
 * Holds the fragment so that each invoke returns a new Factory21 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda21(private val fragment: BaseFragment) : () -> Factory21 {
    override fun invoke(): Factory21 {
        return Factory21(fragment)
    }
}
