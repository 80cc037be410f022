/*
 * Each invocation builds a new RsActivityModelFactory15 around the same fragment, and no factory
 * is cached between calls.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RsActivityFactoryProvider15(
    private val f: BaseFragment
) : () -> RsActivityModelFactory15 {
    override fun invoke(): RsActivityModelFactory15 = RsActivityModelFactory15(f)
}
