/*
 * Each invocation builds a new RsActivityModelFactory11 around the same fragment, and no factory
 * is cached between calls.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RsActivityFactoryProvider11(
    private val f: BaseFragment
) : () -> RsActivityModelFactory11 {
    override fun invoke(): RsActivityModelFactory11 = RsActivityModelFactory11(f)
}
