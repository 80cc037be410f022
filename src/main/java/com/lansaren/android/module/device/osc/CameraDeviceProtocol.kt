/*
 * Declares typed call descriptors for the OscCameraDevice module. Each one pairs a module and
 * method name with its parameter and reply types.
 */
package com.lansaren.android.module.device.osc

import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.InitResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param4
import com.lansaren.android.module.Response1

val initDef = ModuleDef(Param("OscCameraDevice", "init"), Response1<InitResult>())
val watchConnectStatusDef =
    ModuleDef(Param("OscCameraDevice", "watchConnectStatus"), Response1<ConnectStatus>())
val watchBatteryStatusDef =
    ModuleDef(Param("OscCameraDevice", "watchBatteryStatus"), Response1<Float>())
/**
 * The four type arguments follow the order of shoot's leading parameters: project id, scan id,
 * skip, and the low-resolution flag.
 */
val shootDef = ModuleDef(
    Param4<String, String, Double, Boolean>(
        "OscCameraDevice",
        "shoot"
    ),
    Response1<ShootResult>()
)
val deviceInfoDef = ModuleDef(Param("OscCameraDevice", "deviceInfo"), Response1<String>())
