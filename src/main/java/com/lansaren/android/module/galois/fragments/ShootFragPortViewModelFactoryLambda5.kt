/*
 * Each invocation returns a new ShootFragPortViewModelFactory5 bound to the fragment given at
 * construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelFactoryLambda5(val fragment: BaseFragment) : () -> ShootFragPortViewModelFactory5{
    override fun invoke(): ShootFragPortViewModelFactory5 = ShootFragPortViewModelFactory5(fragment)
}
