/*
 * Function object returning a new ActivityViewModelFactory for the given BaseActivity each time it
 * is invoked.
 */
package com.lansaren.android.structure

import com.lansaren.android.structure.activity.BaseActivity

class ActivityFactoryPromise(
    private val activity: BaseActivity
) : () -> ActivityViewModelFactory {

    override fun invoke(): ActivityViewModelFactory {
        return ActivityViewModelFactory(activity)
    }
}
