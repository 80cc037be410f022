/*
 * Each call produces a new factory for the held fragment, letting this object be passed where a
 * factory-producing function is required.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelProvider

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragRsActivityViewModels9 (private val fragment: BaseFragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return RenderControlFragRsActivityViewModels9Factory(fragment)
    }
}
