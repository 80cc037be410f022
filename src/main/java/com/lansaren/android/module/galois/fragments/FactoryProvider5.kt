/*
 * Creates a new ModelFactory5 for the held fragment on every call, so each invocation returns a
 * distinct factory instance.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryProvider5(private val fragment: BaseFragment) :
    () -> com.lansaren.android.module.galois.fragments.ModelFactory5 {

    override fun invoke(): com.lansaren.android.module.galois.fragments.ModelFactory5 {
        return com.lansaren.android.module.galois.fragments.ModelFactory5(fragment)
    }
}
