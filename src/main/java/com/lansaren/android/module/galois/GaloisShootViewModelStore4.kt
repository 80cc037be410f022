/*
 * Supplies the hosting activity's ViewModelStore as a no-argument function, which ties the view
 * models it resolves to that activity.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseActivity

internal class GaloisShootViewModelStore4(
    private val activity: BaseActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}
