package com.lansaren.android.device.galois

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.ShootResult
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1
import java.io.File

//目标设备初始化
val initDeviceModule = ModuleDef<Param2<File, Boolean>, Response>(Param2("GaloisDevice", "initDevice"), Response())

//监测设备连接状态
val watchConnectStatusModule = ModuleDef<Param, Response1<ConnectStatus>>(Param("GaloisDevice", "watchConnectStatus"), Response1())

//监测设备电池状态
val watchBatteryStatusModule = ModuleDef<Param, Response1<Int>>(Param("GaloisDevice", "watchBatteryStatus"), Response1())

/**
 * 获取设备对应的国家
 */
val countryModule = ModuleDef<Param, Response1<String>>(Param("GaloisDevice", "country"), Response1())

/**
 * 获取设备当前的 Wi-Fi 工作模式
 */
val wifiApModeModule = ModuleDef<Param, Response1<String>>(Param("GaloisDevice", "wifiApMode"), Response1())

/**
 * 获取设备当前的 Wi-Fi 工作信道
 */
val wifiApChannelModule = ModuleDef<Param, Response1<String>>(Param("GaloisDevice", "wifiApChannel"), Response1())

//拍摄
val shootModule = ModuleDef<Param3<String, String, GaloisShotConfig?>, Response1<ShootResult?>>(Param3("GaloisDevice", "shoot"), Response1())

//取消拍摄
val cancelShootModule = ModuleDef<Param1<String>, Response1<CancelShootResult?>>(Param1("GaloisDevice","cancelShoot"), Response1())

//下载TAR包
val downloadTarModule = ModuleDef<Param3<String, DownloadResult.DownloadActionType, Long>, Response1<DownloadResult?>>(Param3("GaloisDevice", "downloadTar"), Response1())

//删除扫描
val deleteScanModule = ModuleDef<Param2<String, String>, Response>(Param2("GaloisDevice", "deleteScan"), Response())
