/*
 * Exposes an ActivityViewModelFactory built from the fragment as a zero-argument function,
 * creating a new factory instance on each invoke.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelProvider
import com.lansaren.android.structure.activity.BaseFragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class GaloisDigFragDefaultFactoryProvider(val fragment: BaseFragment)
    : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return ActivityViewModelFactory(fragment)
    }
}
