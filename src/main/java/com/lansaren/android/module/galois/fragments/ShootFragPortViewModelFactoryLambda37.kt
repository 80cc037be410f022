/*
 * Each invocation returns a new ShootFragPortViewModelFactory37 bound to the fragment given at
 * construction.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ShootFragPortViewModelFactoryLambda37(val fragment: BaseFragment) : () -> ShootFragPortViewModelFactory37{
    override fun invoke(): ShootFragPortViewModelFactory37 = ShootFragPortViewModelFactory37(fragment)
}
