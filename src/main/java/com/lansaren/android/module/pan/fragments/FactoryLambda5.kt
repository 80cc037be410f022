/*
 * Holds the fragment so that each invoke returns a new Factory5 tied to it.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryLambda5(private val fragment: BaseFragment) : () -> Factory5 {
    override fun invoke(): Factory5 {
        return Factory5(fragment)
    }
}
