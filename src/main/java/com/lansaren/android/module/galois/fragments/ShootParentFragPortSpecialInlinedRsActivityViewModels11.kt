/*
 * Supplies a ViewModelProvider.Factory for the given fragment through a no-argument function
 * object, built only when invoked.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelProvider

import com.lansaren.android.structure.activity.BaseFragment

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ShootParentFragPortSpecialInlinedRsActivityViewModels11(private val fragment: BaseFragment) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override operator fun invoke(): ViewModelProvider.Factory {
        // Each call builds a fresh ActivityViewModelFactory, and nothing is cached here.
        return ActivityViewModelFactory(fragment)
    }
}
