/*
 * Holds the fragment so that each invoke returns a new Factory9 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda9(private val fragment: BaseFragment) : () -> Factory9 {
    override fun invoke(): Factory9 {
        return Factory9(fragment)
    }
}
