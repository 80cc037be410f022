package com.lansaren.android.device.pan

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult

/**
 * Each definition names its call by the pair of class string and method string.
 */
val initModule = ModuleDef<Param, Response>(
    methodInfo = Param("PanDevice", "init"),
    response = Response()
)

val watchConnectStatusModule = ModuleDef<Param, Response1<ConnectResult>>(
    methodInfo = Param("PanDevice", "watchConnectStatus"),
    response = Response1()
)

val watchSearchStatusModule = ModuleDef<Param, Response1<ScanResult>>(
    methodInfo = Param("PanDevice", "watchSearchStatus"),
    response = Response1()
)

val watchBatteryStatusModule = ModuleDef<Param, Response1<Float>>(
    methodInfo = Param("PanDevice", "watchBatteryStatus"),
    response = Response1()
)

/**
 * Param1 carries one argument of the given type; Param carries none.
 */
val connectModule = ModuleDef<Param1<DeviceInfo>, Response>(
    methodInfo = Param1("PanDevice", "connect"),
    response = Response()
)

/**
 * Takes the list of angles to visit and answers with a typed PanMoveResult through Response1.
 */
val shootModule = ModuleDef<Param1<List<AngleEntity>>, Response1<PanMoveResult>>(
    methodInfo = Param1("PanDevice", "shoot"),
    response = Response1()
)

/**
 * The RsException argument is the reason to report for the cancelled shoot.
 */
val cancelShootModule = ModuleDef<Param1<RsException>, Response1<CancelShootResult>>(
    methodInfo = Param1("PanDevice", "cancelShoot"),
    response = Response1()
)

val startSearchModule = ModuleDef<Param, Response>(
    methodInfo = Param("PanDevice", "startSearch"),
    response = Response()
)

val stopSearchModule = ModuleDef<Param, Response>(
    methodInfo = Param("PanDevice", "stopSearch"),
    response = Response()
)
