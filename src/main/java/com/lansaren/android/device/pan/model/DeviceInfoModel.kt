package com.lansaren.android.device.pan.model

import androidx.annotation.Keep

/**
 * 设备信息实体对象
 */
@Keep
class DeviceInfoModel
