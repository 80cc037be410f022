/*
 * Holds the fragment so that each invoke returns a new Factory7 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda7(private val fragment: BaseFragment) : () -> Factory7 {
    override fun invoke(): Factory7 {
        return Factory7(fragment)
    }
}
