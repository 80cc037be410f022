/*
 * Factory that constructs a fresh PoincareBluetoothManagerImp each time it is invoked, taking no
 * arguments.
 */
package com.lansaren.module_device_manage

import com.lansaren.module_device_manage.bluetooth.poincare.PoincareBluetoothManagerImp

/**
 * desc   : 指定设备的蓝牙管理类
 *
 */
internal object DeviceVModelPoincareManagerInit : () -> PoincareBluetoothManagerImp {
    override fun invoke(): PoincareBluetoothManagerImp = PoincareBluetoothManagerImp()
}
