package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDownloadMessage
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Param4
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1
import com.lansaren.android.module.Response3
import com.lansaren.android.module.Response5
import com.lansaren.android.module.SyncResponse
import java.util.AbstractList

/**
 * Each definition binds the target "PoincareDevice" and a method name to typed parameters and a
 * response shape. The name string must match the one the target registers. The type arguments must
 * match the values it delivers, in the same order.
 */
val watchConnectionModule =
    ModuleDef(
        Param("PoincareDevice", "watchPoincareConnection"),
        Response1<PoincareConnectionMessage?>()
    )

/**
 * Delivers the id, the photo bytes and the point list in the order PointCloudDataCallback takes
 * them. Reordering these type arguments breaks that adapter.
 */
val watchPointCloudModule =
    ModuleDef(
        Param("PoincareDevice", "watchPointCloud"),
        Response3<String, ByteArray, AbstractList<Float>>()
    )

/**
 * The order matches TrajectoryDataCallback: id, photo bytes, then the time as a Long.
 */
val watchTrajectoryModule =
    ModuleDef(
        Param("PoincareDevice", "watchTrajectory"),
        Response3<String, ByteArray, Long>()
    )

val getConnectionModule =
    ModuleDef(
        Param("PoincareDevice", "getPoincareConnection"),
        Response1<PoincareConnectionMessage?>()
    )

val disconnectModule =
    ModuleDef(
        Param("PoincareDevice", "disconnectPoincare"),
        Response()
    )

val rebootDeviceModule =
    ModuleDef(
        Param("PoincareDevice", "rebootDevice"),
        Response()
    )

val startShootModule =
    ModuleDef(
        Param1<PoincareShootParam>("PoincareDevice", "startShoot"),
        Response1<PoincareShootMessage?>()
    )

val resumeShootModule =
    ModuleDef(
        Param1<ResumeShootParam>("PoincareDevice", "resumeShoot"),
        Response1<PoincareShootMessage?>()
    )

val cancelShootModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "cancelShoot"),
        Response()
    )

val addPointControlModule =
    ModuleDef(
        Param1<PointControlModel>("PoincareDevice", "addPointControl"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestFullTrackModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "requestFullTrack"),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * Both arguments are Strings, so swapping them still compiles but changes the request.
 */
val requestPointCloudSliceIndexModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestPointCloudSliceIndex"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestPointCloudSliceModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestPointCloudSlice"),
        Response1<DeviceApiJsonResponse?>()
    )

val downloadFileModule =
    ModuleDef(
        Param1<PoincareDownloadParam>("PoincareDevice", "downloadFile"),
        Response1<PoincareDownloadMessage?>()
    )

val stopDownloadFileModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "stopDownloadFile"),
        Response1<String?>()
    )

val requestDeviceConnectWifiModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestDeviceConnectWifi"),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * The method string is matched literally against the target, so its spelling must stay exactly as
 * written.
 */
val scanUploadStateModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "reqeustDeviceScanUploadState"),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * All four arguments are Strings and are positional. Passing them in another order still compiles
 * but sends the wrong values.
 */
val requestResumeScanUploadModule =
    ModuleDef(
        Param4<String, String, String, String>("PoincareDevice", "requestResumeScanUpload"),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * The Wi-Fi info result is nullable, so callers must handle null.
 */
val deviceWifiInfoModule =
    ModuleDef(
        Param("PoincareDevice", "getDeviceWifiInfo"),
        SyncResponse<PoincareDeviceWifiInfo?>()
    )

/**
 * This has the same five-value response shape as requestUpdatePackageModule: two Booleans, two
 * Ints and an optional RsException. Both must stay in step with whatever code reads them.
 */
val checkAndDownloadAllProductFilesModule =
    ModuleDef(
        Param3<String, String, String>(
            "PoincareDevice",
            "checkAndDownloadAllProductFiles"
        ),
        Response5<Boolean, Boolean, Int, Int, RsException?>()
    )

val productRawDataSupportModule =
    ModuleDef(
        Param("PoincareDevice", "getIsSupportProductRawData"),
        SyncResponse<Boolean?>()
    )

val deviceNameModule =
    ModuleDef(
        Param("PoincareDevice", "getDeviceName"),
        SyncResponse<String?>()
    )

val stopListenCloseupPhotoStateModule =
    ModuleDef(
        Param("PoincareDevice", "stopListenHandleCloseupPhotoStateResult"),
        Response1<PoincareOtherMessage?>()
    )

/**
 * This and the stop definition both take no arguments and share the PoincareOtherMessage? response
 * type.
 */
val setCloseupPhotoStateCallbackModule =
    ModuleDef(
        Param("PoincareDevice", "setHandleCloseupPhotoStateResultCallback"),
        Response1<PoincareOtherMessage?>()
    )

val checkCloseupPhotoSyncModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "checkHandleCloseupPhotoSync"),
        Response1<String?>()
    )

val syncCloseupPhotoCallbackModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "syncHandleCloseupPhotoCallback"),
        Response1<String?>()
    )

val syncCloseupPhotoModule =
    ModuleDef(
        Param("PoincareDevice", "syncHandleCloseupPhoto"),
        Response1<PoincareOtherMessage?>()
    )

/**
 * The first two Strings are positional and the third argument is a list of Strings.
 */
val syncClientCloseupInfoModule =
    ModuleDef(
        Param3<String, String, List<String>>("PoincareDevice", "syncClientCloseupInfo"),
        Response1<PoincareOtherMessage?>()
    )

val startCloseUpModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "startCloseUp"),
        Response1<PoincareOtherMessage?>()
    )

val stopCloseUpModule =
    ModuleDef(
        Param("PoincareDevice", "stopCloseUp"),
        Response1<PoincareOtherMessage?>()
    )

val takeCloseUpPhotoModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "takeCloseUpPhoto"),
        Response1<PoincareOtherMessage?>()
    )

val requestDeviceScanListModule =
    ModuleDef(
        Param("PoincareDevice", "requestDeviceScanList"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestDeviceScanRemoveModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "requestDeviceScanRemove"),
        Response1<DeviceApiJsonResponse?>()
    )

val downloadScanCloudPreviewModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "downloadScanCloudPreview"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestSetUpdateUrlModule =
    ModuleDef(
        Param2<String, Map<String, String>>(
            "PoincareDevice",
            "requestSetUpdateUrl"
        ),
        Response1<DeviceApiJsonResponse?>()
    )
val requestAutoUpdateStatusModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "requestAutoUpdateStatus"
        ),
        Response1<DeviceApiJsonResponse?>()
    )
val requestToConfirmAutoUpdateModule =
    ModuleDef(
        Param1<String>(
            "PoincareDevice",
            "requestToConfirmAutoUpdate"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

val requestSystemRpkgListModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "requestSystemRpkgList"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

val requestUpdatePackageModule =
    ModuleDef(
        Param1<String>(
            "PoincareDevice",
            "requestUpdatePackage"
        ),
        Response5<Boolean, Boolean, Int, Int, RsException?>()
    )


val fetchDeviceStorageInfoModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "fetchDeviceStorageInfo"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * Unlike the other synchronous definitions, the result type here is a non-null Int.
 */
val syncConvertPointCloudToPlyModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "syncConvertPointCloudToPly"),
        SyncResponse<Int>()
    )

val requestSystemLogListModule =
    ModuleDef(
        Param("PoincareDevice", "requestSystemLogList"),
        SyncResponse<String?>()
    )

val downloadLogFileModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "downloadLogFile"),
        SyncResponse<Boolean?>()
    )

val deleteLogFileModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "deleteLogFile"),
        SyncResponse<Boolean?>()
    )
