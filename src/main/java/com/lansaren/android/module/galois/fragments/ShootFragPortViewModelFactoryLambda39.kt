/*
 * Each invocation returns a new ShootFragPortViewModelFactory39 bound to the fragment given at
 * construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelFactoryLambda39(val fragment: BaseFragment) : () -> ShootFragPortViewModelFactory39{
    override fun invoke(): ShootFragPortViewModelFactory39 = ShootFragPortViewModelFactory39(fragment)
}
