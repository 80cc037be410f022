/*
 * A single shared factory producing a new SingleLiveData for PoincareDownloadMessage each time it
 * is called.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.PoincareDownloadMessage
import com.lansaren.android.structure.livedata.SingleLiveData

object DownloadMessageFactory : () -> SingleLiveData<PoincareDownloadMessage>{
    override fun invoke(): SingleLiveData<PoincareDownloadMessage> = SingleLiveData()
}
