/*
 * A single shared factory that returns a fresh SingleLiveData for PoincareShootMessage each time
 * it is invoked.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.structure.livedata.SingleLiveData

object ShootMessageFactory : () -> SingleLiveData<PoincareShootMessage> {
    override fun invoke(): SingleLiveData<PoincareShootMessage> = SingleLiveData()
}
