/*
 * Acts as a function object returning a new RsMutableLiveData of OperateMode each time it is
 * called, with no value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelOperateModeFactory : () -> RsMutableLiveData<OperateMode> {
    override fun invoke(): RsMutableLiveData<OperateMode> {
        return RsMutableLiveData()
    }
}
