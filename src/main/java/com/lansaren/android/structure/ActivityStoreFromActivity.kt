/*
 * Supplies the given BaseActivity's own view model store each time this function is invoked.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseActivity

class ActivityStoreFromActivity(
    private val activity: BaseActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
