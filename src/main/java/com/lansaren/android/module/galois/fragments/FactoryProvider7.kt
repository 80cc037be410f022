/*
 * Creates a new ModelFactory7 for the held fragment on every call, so each invocation returns a
 * distinct factory instance.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FactoryProvider7(private val fragment: BaseFragment) :
    () -> com.lansaren.android.module.galois.fragments.ModelFactory7 {

    override fun invoke(): com.lansaren.android.module.galois.fragments.ModelFactory7 {
        return com.lansaren.android.module.galois.fragments.ModelFactory7(fragment)
    }
}
