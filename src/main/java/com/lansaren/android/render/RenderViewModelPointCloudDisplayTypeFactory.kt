/*
 * Supplies a separate RsMutableLiveData<Int> on each invoke, built with no starting value passed
 * in.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelPointCloudDisplayTypeFactory : () -> RsMutableLiveData<Int> {
    override fun invoke(): RsMutableLiveData<Int> {
        return RsMutableLiveData()
    }
}
