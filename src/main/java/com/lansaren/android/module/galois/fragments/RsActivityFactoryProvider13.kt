/*
 * Each invocation builds a new RsActivityModelFactory13 around the same fragment, and no factory
 * is cached between calls.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RsActivityFactoryProvider13(
    private val f: BaseFragment
) : () -> RsActivityModelFactory13 {
    override fun invoke(): RsActivityModelFactory13 = RsActivityModelFactory13(f)
}
