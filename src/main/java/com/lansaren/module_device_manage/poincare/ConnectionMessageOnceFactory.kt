/*
 * A single shared factory that returns a fresh SingleLiveData holder for PoincareConnectionMessage
 * on every invocation, so callers never share one instance.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.structure.livedata.SingleLiveData

object ConnectionMessageOnceFactory: () -> SingleLiveData<PoincareConnectionMessage> {
    override fun invoke(): SingleLiveData<PoincareConnectionMessage> = SingleLiveData()
}
