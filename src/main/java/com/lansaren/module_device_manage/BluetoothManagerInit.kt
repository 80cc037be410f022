/*
 * Supplies a new BluetoothManagerImp built on the application context on each call.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.base.RsBase
import com.lansaren.module_device_manage.bluetooth.BluetoothManagerImp

object BluetoothManagerInit : () -> BluetoothManagerImp {
    override fun invoke(): BluetoothManagerImp =
        BluetoothManagerImp(RsBase.getApplication())
}
