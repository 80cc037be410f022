/*
 * Acts as a no-argument function that returns the stored activity's own ViewModelStore each time
 * it is called.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseActivity

internal class RsViewModelsStoreProvider6(private val activity: BaseActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
