/*
 * A single shared factory that creates a new, empty MutableLiveData for PoincareConnectionMessage
 * each time it is invoked.
 */
package com.lansaren.module_device_manage.poincare

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.PoincareConnectionMessage

object ConnectionMessageFactory : () -> MutableLiveData<PoincareConnectionMessage> {
    override fun invoke(): MutableLiveData<PoincareConnectionMessage> = MutableLiveData()
}
