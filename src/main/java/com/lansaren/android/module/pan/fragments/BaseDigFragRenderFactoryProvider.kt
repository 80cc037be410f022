/*
 * Builds a new BaseDigFragRenderViewModelFactory around the held fragment each time it is invoked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragRenderFactoryProvider(val fragment: BaseFragment) : () -> BaseDigFragRenderViewModelFactory {

    override fun invoke(): BaseDigFragRenderViewModelFactory {
        return BaseDigFragRenderViewModelFactory(fragment)
    }
}
