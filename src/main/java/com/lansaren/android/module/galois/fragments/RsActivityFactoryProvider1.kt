/*
 * Each invocation builds a new RsActivityModelFactory1 around the same fragment, and no factory is
 * cached between calls.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RsActivityFactoryProvider1(
    private val f: BaseFragment
) : () -> RsActivityModelFactory1 {
    override fun invoke(): RsActivityModelFactory1 = RsActivityModelFactory1(f)
}
