/*
 * Holds one Boolean SingleLiveData for whether manual align is shown. setShowManualAlign writes to
 * it, and showManualAlign exposes the same object typed as LiveData.
 */
package com.ellario.android.viewmodel2

import androidx.lifecycle.LiveData
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.SingleLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class CaptureMainViewModel(scope: ModuleScope) : RsViewModel(scope) {

    private val showManualAlignDataLazy = lazy { SingleLiveData<Boolean>() }
    val showManualAlignData: SingleLiveData<Boolean> get() = showManualAlignDataLazy.value

    /**
     * Reads showManualAlignData, so both getters return one shared instance.
     */
    private val showManualAlignLazy = lazy { showManualAlignData }
    val showManualAlign: LiveData<Boolean> get() = showManualAlignLazy.value

    fun setShowManualAlign(isShow: Boolean) {
        showManualAlignData.value = isShow
    }
}
