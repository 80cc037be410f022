/*
 * Declares one ModuleDef per PanDevice operation, each keyed by the module name "PanDevice" and an
 * action name, with the parameter and reply types that operation carries. Param is used where no
 * argument is passed and Param1<T> where one is, such as the DeviceInfo for connect, the angle
 * list for shoot and the RsException for cancelShoot. Response1<T> replies carry a value, such as
 * a ConnectResult, a ScanResult or a battery Float, while Response replies declare no value type.
 */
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

val initModule = ModuleDef<Param, Response>(
    param = Param("PanDevice", "init"),
    reply = Response()
)

val watchConnectStatusModule = ModuleDef<Param, Response1<ConnectResult>>(
    param = Param("PanDevice", "watchConnectStatus"),
    reply = Response1()
)

val watchSearchStatusModule = ModuleDef<Param, Response1<ScanResult>>(
    param = Param("PanDevice", "watchSearchStatus"),
    reply = Response1()
)

val watchBatteryStatusModule = ModuleDef<Param, Response1<Float>>(
    param = Param("PanDevice", "watchBatteryStatus"),
    reply = Response1()
)

val connectModule = ModuleDef<Param1<DeviceInfo>, Response>(
    param = Param1("PanDevice", "connect"),
    reply = Response()
)

/**
 * The argument is the list of angles for one run; the reply is typed as PanMoveResult.
 */
val shootModule = ModuleDef<Param1<List<AngleEntity>>, Response1<PanMoveResult>>(
    param = Param1("PanDevice", "shoot"),
    reply = Response1()
)

val cancelShootModule = ModuleDef<Param1<RsException>, Response1<CancelShootResult>>(
    param = Param1("PanDevice", "cancelShoot"),
    reply = Response1()
)

val startSearchModule = ModuleDef<Param, Response>(
    param = Param("PanDevice", "startSearch"),
    reply = Response()
)

val stopSearchModule = ModuleDef<Param, Response>(
    param = Param("PanDevice", "stopSearch"),
    reply = Response()
)
