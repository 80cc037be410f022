/*
 * Factory that creates a new PhoneManagerImp on each call, without arguments.
 */
package com.lansaren.module_device_manage

import com.lansaren.module_device_manage.phone.PhoneManagerImp

/**
 * desc   : 手机内部管理类
 *
 */
internal object DeviceVModelPhoneManagerInit : () -> PhoneManagerImp {
    override fun invoke(): PhoneManagerImp = PhoneManagerImp()
}
