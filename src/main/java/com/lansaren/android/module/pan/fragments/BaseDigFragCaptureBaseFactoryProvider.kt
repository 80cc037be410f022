/*
 * Builds a new BaseDigFragCaptureBaseViewModelFactory around the held fragment each time it is
 * invoked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragCaptureBaseFactoryProvider(val fragment: BaseFragment) : () -> BaseDigFragCaptureBaseViewModelFactory {

    override fun invoke(): BaseDigFragCaptureBaseViewModelFactory {
        return BaseDigFragCaptureBaseViewModelFactory(fragment)
    }
}
