/*
 * RsException preset with code 400002 and a fixed user-facing message about connecting the device
 * first.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.RsException

class ExceptionDeviceNotConnected: RsException(400002, "请先连接对应的庞加莱设备")
