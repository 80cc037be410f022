/*
 * Builds a new BaseDigFragDigViewModelFactory around the held fragment each time it is invoked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragDigFactoryProvider(val fragment: BaseFragment) : () -> BaseDigFragDigViewModelFactory {

    override fun invoke(): BaseDigFragDigViewModelFactory {
        return BaseDigFragDigViewModelFactory(fragment)
    }
}
