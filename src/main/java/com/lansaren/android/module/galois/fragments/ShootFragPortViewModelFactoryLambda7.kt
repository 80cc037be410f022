/*
 * Each invocation returns a new ShootFragPortViewModelFactory7 bound to the fragment given at
 * construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelFactoryLambda7(val fragment: BaseFragment) : () -> ShootFragPortViewModelFactory7{
    override fun invoke(): ShootFragPortViewModelFactory7 = ShootFragPortViewModelFactory7(fragment)
}
