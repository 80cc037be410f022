/*
 * Function object that, each time it is invoked, returns the host activity's default
 * ViewModelProvider.Factory; requireActivity throws while the fragment is detached.
 */
package com.lansaren.dimensionplus.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 用于延迟获取Activity的ViewModelFactory
 */
private class ActivityViewModelFactoryBlock(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
