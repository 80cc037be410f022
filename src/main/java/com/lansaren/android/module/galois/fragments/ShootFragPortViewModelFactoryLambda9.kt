/*
 * Each invocation returns a new ShootFragPortViewModelFactory9 bound to the fragment given at
 * construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelFactoryLambda9(val fragment: BaseFragment) : () -> ShootFragPortViewModelFactory9{
    override fun invoke(): ShootFragPortViewModelFactory9 = ShootFragPortViewModelFactory9(fragment)
}
