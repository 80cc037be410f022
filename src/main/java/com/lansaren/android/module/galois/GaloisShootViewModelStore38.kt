package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseActivity

/**
 * Reads the activity's view model store at call time, not at construction.
 */
internal class GaloisShootViewModelStore38(
    private val activity: BaseActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val viewModelStore = this.activity.viewModelStore
        return viewModelStore
    }
}
