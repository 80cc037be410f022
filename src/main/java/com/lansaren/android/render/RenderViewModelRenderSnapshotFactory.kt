/*
 * Returns a separate RsMutableLiveData of ProjectSnapshot on each call, built with no starting
 * value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.model.ProjectSnapshot
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelRenderSnapshotFactory : () -> RsMutableLiveData<ProjectSnapshot> {
    override fun invoke(): RsMutableLiveData<ProjectSnapshot> {
        return RsMutableLiveData()
    }
}
