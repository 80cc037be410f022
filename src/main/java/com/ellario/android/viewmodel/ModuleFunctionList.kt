/*
 * Declares a flat table of top-level ModuleDef values, each built from a Param, Param1, Param2,
 * Param3 or Param4 holding a module string and a method string, plus a Response, Response1,
 * Response2, Response3 or SyncResponse built with no arguments. The argument and result types
 * appear only in each val's declared type, and Kotlin infers the constructors' type arguments from
 * it. So changing a signature means editing that declared type, and since JVM generics are erased,
 * the built objects do not carry those types at runtime. Entries are grouped mostly by module
 * string, and AlgorithmBaseModule appears in two separate runs.
 */
package com.ellario.android.viewmodel

import android.content.Intent

import com.lansaren.android.algorithm.AlignInit
import com.lansaren.android.algorithm.AlignRequest
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.AllScanMatrixRequest
import com.lansaren.android.algorithm.AllScanMatrixResult
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.algorithm.DownloadPanoDepthResult
import com.lansaren.android.algorithm.DownloadServerPanoDepthRequest
import com.lansaren.android.algorithm.EnforceAlignPrepareGetBestTopRefIDsRequest
import com.lansaren.android.algorithm.EnforceAlignPrepareGetBestTopRefIDsResult
import com.lansaren.android.algorithm.GenerateGaussianRequest
import com.lansaren.android.algorithm.GenerateGaussianResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.GetPairRequest
import com.lansaren.android.algorithm.GetPairResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.algorithm.PipeLineRequest
import com.lansaren.android.algorithm.PollingPanoDepthResult
import com.lansaren.android.algorithm.PollingServerPanoDepthUrlRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.device.GaloisColorDepthCapStatus
import com.lansaren.android.device.GaloisConnectResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.InitResult
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.model.ScanAbilityResult
import com.lansaren.android.model.AngleEntity
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DigRequest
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
import com.lansaren.android.module.Response2
import com.lansaren.android.module.Response3
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.ws.WsRecorder
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.PanVerInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult

import java.io.File
import java.util.AbstractList

/**
 * GaloisDevice entries start here, and every Param in this run passes the literal "GaloisDevice"
 * as its first string, so renaming the module means editing each entry. initDevice declares a File
 * and a Boolean argument, in that order, and a bare Response that names no result type.
 */
val galoisDeviceInitDevice: ModuleDef<Param2<File, Boolean>, Response> =
    ModuleDef(Param2("GaloisDevice", "initDevice"), Response())
val galoisDeviceScanAbility: ModuleDef<Param, Response1<ScanAbilityResult>> =
    ModuleDef(Param("GaloisDevice", "scanAbility"), Response1())
/**
 * The watch entries each declare one result type. watchConnectStatus takes a String and a
 * GaloisShotConfig and declares ConnectStatus, while watchBatteryStatus takes nothing and declares
 * Int.
 */
val galoisDeviceWatchConnectStatus: ModuleDef<Param2<String, GaloisShotConfig>, Response1<ConnectStatus>> =
    ModuleDef(Param2("GaloisDevice", "watchConnectStatus"), Response1())
val galoisDeviceWatchBatteryStatus: ModuleDef<Param, Response1<Int>> =
    ModuleDef(Param("GaloisDevice", "watchBatteryStatus"), Response1())

/**
 * Three getter and setter pairs (country, AP mode, AP channel) share one shape. The getter takes
 * no argument, the setter takes one String, and both declare String through Response1, so each
 * setter's declared result matches its getter's.
 */
val galoisDeviceCountry: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisDevice", "country"), Response1())
val galoisDeviceSetCountry: ModuleDef<Param1<String>, Response1<String>> =
    ModuleDef(Param1("GaloisDevice", "setCountry"), Response1())
val galoisDeviceWifiApMode: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisDevice", "wifiApMode"), Response1())
val galoisDeviceSetWifiApMode: ModuleDef<Param1<String>, Response1<String>> =
    ModuleDef(Param1("GaloisDevice", "setWifiApMode"), Response1())
val galoisDeviceWifiApChannel: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisDevice", "wifiApChannel"), Response1())
val galoisDeviceSetWifiApChannel: ModuleDef<Param1<String>, Response1<String>> =
    ModuleDef(Param1("GaloisDevice", "setWifiApChannel"), Response1())

/**
 * shoot and shootP4 take the same three arguments: two Strings then a GaloisShotConfig. shootP4
 * uses Response2, which declares a GaloisConnectResult beside the ShootResult that shoot declares
 * alone.
 */
val galoisDeviceShoot: ModuleDef<Param3<String, String, GaloisShotConfig>, Response1<ShootResult>> =
    ModuleDef(Param3("GaloisDevice", "shoot"), Response1())
val galoisDeviceShootP4: ModuleDef<Param3<String, String, GaloisShotConfig>, Response2<ShootResult, GaloisConnectResult>> =
    ModuleDef(Param3("GaloisDevice", "shootP4"), Response2())
/**
 * cancelShoot and cancelShootP4 both take one String and declare CancelShootResult. Only the
 * holder differs: Response1 for this entry and SyncResponse for the P4 entry.
 */
val galoisDeviceCancelShoot: ModuleDef<Param1<String>, Response1<CancelShootResult>> =
    ModuleDef(Param1("GaloisDevice", "cancelShoot"), Response1())
val galoisDeviceCancelShootP4: ModuleDef<Param1<String>, SyncResponse<CancelShootResult>> =
    ModuleDef(Param1("GaloisDevice", "cancelShootP4"), SyncResponse())
/**
 * noticeStatusP4 takes a single Boolean and declares no result type.
 */
val galoisDeviceNoticeStatusP4: ModuleDef<Param1<Boolean>, Response> =
    ModuleDef(Param1("GaloisDevice", "noticeStatusP4"), Response())
/**
 * downloadTar's three arguments are typed String, DownloadResult.DownloadActionType and Long, in
 * that order, and it declares DownloadResult as its single result type.
 */
val galoisDeviceDownloadTar: ModuleDef<Param3<String, DownloadResult.DownloadActionType, Long>, Response1<DownloadResult>> =
    ModuleDef(Param3("GaloisDevice", "downloadTar"), Response1())
/**
 * purgeTar and cancelDownloadTar each take one String, cancelDownloadAllTar takes none, and all
 * three use a bare Response.
 */
val galoisDevicePurgeTar: ModuleDef<Param1<String>, Response> =
    ModuleDef(Param1("GaloisDevice", "purgeTar"), Response())
val galoisDeviceCancelDownloadTar: ModuleDef<Param1<String>, Response> =
    ModuleDef(Param1("GaloisDevice", "cancelDownloadTar"), Response())
val galoisDeviceCancelDownloadAllTar: ModuleDef<Param, Response> =
    ModuleDef(Param("GaloisDevice", "cancelDownloadAllTar"), Response())

/**
 * This deleteScan takes two Strings and uses a bare Response. The AlgorithmBaseModule and
 * GaloisAlgorithmModule entries with the same method string are separate defs that take a
 * DeleteScanRequest instead.
 */
val galoisDeviceDeleteScan: ModuleDef<Param2<String, String>, Response> =
    ModuleDef(Param2("GaloisDevice", "deleteScan"), Response())
val galoisDeviceGetScanCmosInfo: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisDevice", "getScanCmosInfo"), Response1())

/**
 * getFirmwareVersion declares a List of RsDeviceSoftware, while installSoftware takes a File and
 * declares a List of String.
 */
val galoisDeviceGetFirmwareVersion: ModuleDef<Param, Response1<List<RsDeviceSoftware>>> =
    ModuleDef(Param("GaloisDevice", "getFirmwareVersion"), Response1())
val galoisDeviceGetSystemInfo: ModuleDef<Param, Response1<ShootDeviceInfo>> =
    ModuleDef(Param("GaloisDevice", "getSystemInfo"), Response1())
val galoisDeviceGetBattery: ModuleDef<Param, Response1<Int>> =
    ModuleDef(Param("GaloisDevice", "getBattery"), Response1())
val galoisDeviceInstallSoftware: ModuleDef<Param1<File>, Response1<List<String>>> =
    ModuleDef(Param1("GaloisDevice", "installSoftware"), Response1())
val galoisDeviceRestart: ModuleDef<Param, Response> =
    ModuleDef(Param("GaloisDevice", "restart"), Response())

/**
 * watchPrepareStatus uses Response1, but the four entries after it declare SyncResponse.
 * getColorDepthCap's method string is "getGaloisColorDepthCap", which differs from the val name,
 * so searching for the val name will not find that literal.
 */
val galoisDeviceWatchPrepareStatus: ModuleDef<Param, Response1<GaloisBasePrepareStatus>> =
    ModuleDef(Param("GaloisDevice", "watchPrepareStatus"), Response1())
val galoisDeviceGetColorDepthCap: ModuleDef<Param, SyncResponse<GaloisColorDepthCapStatus>> =
    ModuleDef(Param("GaloisDevice", "getGaloisColorDepthCap"), SyncResponse())
val galoisDeviceRequestSystemLogList: ModuleDef<Param, SyncResponse<String>> =
    ModuleDef(Param("GaloisDevice", "requestSystemLogList"), SyncResponse())
/**
 * downloadLogFile takes two Strings and deleteLogFile takes one. Both declare Boolean through
 * SyncResponse.
 */
val galoisDeviceDownloadLogFile: ModuleDef<Param2<String, String>, SyncResponse<Boolean>> =
    ModuleDef(Param2("GaloisDevice", "downloadLogFile"), SyncResponse())
val galoisDeviceDeleteLogFile: ModuleDef<Param1<String>, SyncResponse<Boolean>> =
    ModuleDef(Param1("GaloisDevice", "deleteLogFile"), SyncResponse())


/**
 * PoincareDevice entries start here. Several method strings contain words the val names leave out,
 * such as watchPoincareConnection, disconnectPoincare, requestDeviceConnectWifi and
 * getDeviceWifiInfo, so each literal has to be edited on its own.
 */
val poincareDeviceWatchConnection: ModuleDef<Param, Response1<PoincareConnectionMessage>> =
    ModuleDef(Param("PoincareDevice", "watchPoincareConnection"), Response1())

val poincareDeviceGetConnection: ModuleDef<Param, Response1<PoincareConnectionMessage>> =
    ModuleDef(Param("PoincareDevice", "getPoincareConnection"), Response1())

val poincareDeviceDisconnect: ModuleDef<Param, Response> =
    ModuleDef(Param("PoincareDevice", "disconnectPoincare"), Response())

/**
 * Both stream entries use Response3 with a non-null String first and nullable second and third
 * types. The point cloud's third type is java.util.AbstractList of Float, which is why
 * AbstractList is imported, and the trajectory's third type is Long.
 */
val poincareDeviceWatchPointCloud: ModuleDef<Param, Response3<String, ByteArray?, AbstractList<Float>?>> =
    ModuleDef(Param("PoincareDevice", "watchPointCloud"), Response3())
val poincareDeviceWatchTrajectory: ModuleDef<Param, Response3<String, ByteArray?, Long?>> =
    ModuleDef(Param("PoincareDevice", "watchTrajectory"), Response3())
/**
 * startShoot and resumeShoot declare the same PoincareShootMessage result but take different
 * single arguments: PoincareShootParam and ResumeShootParam.
 */
val poincareDeviceStartShoot: ModuleDef<Param1<PoincareShootParam>, Response1<PoincareShootMessage>> =
    ModuleDef(Param1("PoincareDevice", "startShoot"), Response1())
val poincareDeviceResumeShoot: ModuleDef<Param1<ResumeShootParam>, Response1<PoincareShootMessage>> =
    ModuleDef(Param1("PoincareDevice", "resumeShoot"), Response1())
val poincareDeviceCancelShoot: ModuleDef<Param1<String>, Response> =
    ModuleDef(Param1("PoincareDevice", "cancelShoot"), Response())
/**
 * DeviceApiJsonResponse is the declared result for most Poincare requests, including point
 * control, full track, both slice requests, connect-wifi, both upload entries, scan list, scan
 * removal and cloud preview.
 */
val poincareDeviceAddPointControl: ModuleDef<Param1<PointControlModel>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param1("PoincareDevice", "addPointControl"), Response1())
val poincareDeviceRequestFullTrack: ModuleDef<Param1<String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param1("PoincareDevice", "requestFullTrack"), Response1())
/**
 * requestPointCloudSliceIndex declares its first argument as nullable String, so null is allowed
 * there. requestPointCloudSlice takes two non-null Strings.
 */
val poincareDeviceRequestPointCloudSliceIndex: ModuleDef<Param2<String?, String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param2("PoincareDevice", "requestPointCloudSliceIndex"), Response1())
val poincareDeviceRequestPointCloudSlice: ModuleDef<Param2<String, String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param2("PoincareDevice", "requestPointCloudSlice"), Response1())
val poincareDeviceDownloadFile: ModuleDef<Param1<PoincareDownloadParam>, Response1<PoincareDownloadMessage>> =
    ModuleDef(Param1("PoincareDevice", "downloadFile"), Response1())
val poincareDeviceStopDownloadFile: ModuleDef<Param1<String>, Response1<String>> =
    ModuleDef(Param1("PoincareDevice", "stopDownloadFile"), Response1())
val poincareDeviceRequestConnectWifi: ModuleDef<Param2<String, String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param2("PoincareDevice", "requestDeviceConnectWifi"), Response1())

val poincareDeviceRequestScanUploadState: ModuleDef<Param1<String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param1("PoincareDevice", "reqeustDeviceScanUploadState"), Response1())

/**
 * requestResumeScanUpload is the only Param4 in the Poincare run, and it takes four Strings in a
 * fixed order.
 */
val poincareDeviceRequestResumeScanUpload: ModuleDef<Param4<String, String, String, String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param4("PoincareDevice", "requestResumeScanUpload"), Response1())

/**
 * getDeviceWifiInfo is the only entry in the Poincare run declared with SyncResponse. It takes no
 * argument and declares PoincareDeviceWifiInfo.
 */
val poincareDeviceGetWifiInfo: ModuleDef<Param, SyncResponse<PoincareDeviceWifiInfo>> =
    ModuleDef(Param("PoincareDevice", "getDeviceWifiInfo"), SyncResponse())

/**
 * The close-up entries all declare PoincareOtherMessage. Start and take-photo take one String,
 * while stop takes none.
 */
val poincareDeviceStartCloseUp: ModuleDef<Param1<String>, Response1<PoincareOtherMessage>> =
    ModuleDef(Param1("PoincareDevice", "startCloseUp"), Response1())
val poincareDeviceStopCloseUp: ModuleDef<Param, Response1<PoincareOtherMessage>> =
    ModuleDef(Param("PoincareDevice", "stopCloseUp"), Response1())
val poincareDeviceTakeCloseUpPhoto: ModuleDef<Param1<String>, Response1<PoincareOtherMessage>> =
    ModuleDef(Param1("PoincareDevice", "takeCloseUpPhoto"), Response1())

val poincareDeviceRequestScanList: ModuleDef<Param, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param("PoincareDevice", "requestDeviceScanList"), Response1())

/**
 * requestScanRemove declares its single argument as nullable String.
 */
val poincareDeviceRequestScanRemove: ModuleDef<Param1<String?>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param1("PoincareDevice", "requestDeviceScanRemove"), Response1())

val poincareDeviceDownloadScanCloudPreview: ModuleDef<Param2<String, String>, Response1<DeviceApiJsonResponse>> =
    ModuleDef(Param2("PoincareDevice", "downloadScanCloudPreview"), Response1())

/**
 * AlgorithmBaseModule entries start here. setAlignerParamsSync takes a nullable String and
 * declares SyncResponse of java.lang.Void, the type used here for a call that produces no value.
 */
val algorithmSetAlignerParamsSync: ModuleDef<Param1<String?>, SyncResponse<Void>> =
    ModuleDef(Param1("AlgorithmBaseModule", "setAlignerParamsSync"), SyncResponse())
/**
 * updateMatrix and updateMatrixSync share UpdateMatrixRequest and UpdateMatrixResult. The Sync
 * entry's method string adds the Sync suffix and its holder is SyncResponse instead of Response1.
 * The same pairing recurs for depthEstimation and generateLocal10MPly below.
 */
val algorithmUpdateMatrix: ModuleDef<Param1<UpdateMatrixRequest>, Response1<UpdateMatrixResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "updateMatrix"), Response1())
val algorithmUpdateMatrixSync: ModuleDef<Param1<UpdateMatrixRequest>, SyncResponse<UpdateMatrixResult>> =
ModuleDef(Param1("AlgorithmBaseModule", "updateMatrixSync"), SyncResponse())
val algorithmUpdateGroupMatrix: ModuleDef<Param1<UpdateGroupMatrixRequest>, Response1<UpdateGroupMatrixResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "updateGroupMatrix"), Response1())
val algorithmDepthEstimation: ModuleDef<Param1<DepthEstimationRequest>, Response1<DepthEstimationResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "depthEstimation"), Response1())
val algorithmDepthEstimationSync: ModuleDef<Param1<DepthEstimationRequest>, SyncResponse<DepthEstimationResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "depthEstimationSync"), SyncResponse())
/**
 * listenAlignScanMatUpdate declares a nullable map from String to FloatArray.
 * updateAlignPromptMatrix takes that same nullable map plus a nullable String and declares a
 * nullable RsException through SyncResponse. GaloisAlgorithmModule declares both shapes again
 * further down.
 */
val algorithmListenAlignScanMatUpdate: ModuleDef<Param, Response1<Map<String, FloatArray>?>> =
    ModuleDef(Param("AlgorithmBaseModule", "listenAlignScanMatUpdate"), Response1())
val algorithmUpdateAlignPromptMatrix: ModuleDef<Param2<Map<String, FloatArray>?, String?>, SyncResponse<RsException?>> =
    ModuleDef(Param2("AlgorithmBaseModule", "updateAlignPromptMatrix"), SyncResponse())
/**
 * alignPanorama and alignPanoramaPhone have identical request and result types, so they differ
 * only in their method strings.
 */
val algorithmAlignPanorama: ModuleDef<Param1<PanoramaAlignRequest>, Response1<PanoramaAlignResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "alignPanorama"), Response1())
val algorithmAlignPanoramaPhone: ModuleDef<Param1<PanoramaAlignRequest>, Response1<PanoramaAlignResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "alignPanoramaPhone"), Response1())
/**
 * generateLocal10MPly, generatePly in this module, and generatePly and decodePly in
 * GaloisAlgorithmModule all take a GeneratePlyRequest and declare GeneratePlyResult.
 */
val algorithmGenerateLocal10MPly: ModuleDef<Param1<GeneratePlyRequest>, Response1<GeneratePlyResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "generateLocal10MPly"), Response1())
val algorithmGenerateLocal10MPlySync: ModuleDef<Param1<GeneratePlyRequest>, SyncResponse<GeneratePlyResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "generateLocal10MPlySync"), SyncResponse())
val algorithmGetPair: ModuleDef<Param1<GetPairRequest>, Response1<GetPairResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "getPair"), Response1())
val algorithmGeneratePly: ModuleDef<Param1<GeneratePlyRequest>, Response1<GeneratePlyResult>> =
ModuleDef(Param1("AlgorithmBaseModule", "generatePly"), Response1())
val algorithmGenerateGaussianPicture: ModuleDef<Param1<GenerateGaussianRequest>, Response1<GenerateGaussianResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "generateGaussianPicture"), Response1())
/**
 * AlgorithmBaseModule's deleteScan has only the Response1 form. The SyncResponse form,
 * deleteScanSync, is declared only under GaloisAlgorithmModule.
 */
val algorithmDeleteScan: ModuleDef<Param1<DeleteScanRequest>, Response1<DeleteScanResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "deleteScan"), Response1())


/**
 * GaloisAlgorithmModule entries start here. isAligning, the P4 init taking AlignInit, and the
 * pipeline taking PipeLineRequest each declare Boolean through SyncResponse, while the pipeline
 * release declares Void.
 */
val galoisAlgorithmIsAligning: ModuleDef<Param, SyncResponse<Boolean>> =
    ModuleDef(Param("GaloisAlgorithmModule", "isAligning"), SyncResponse())
val galoisAlgorithmP4Init: ModuleDef<Param1<AlignInit>, SyncResponse<Boolean>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "galoisP4Init"), SyncResponse())
val galoisAlgorithmP4Pipeline: ModuleDef<Param1<PipeLineRequest>, SyncResponse<Boolean>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "galoisP4Pipeline"), SyncResponse())
val galoisAlgorithmP4ReleasePipeline: ModuleDef<Param, SyncResponse<Void>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisP4ReleasePipeline"), SyncResponse())
/**
 * The three insert-partition entries each take an Int then a String and declare SyncResponse of
 * Void. Their method strings are written exactly as given, with a galoisP4 prefix.
 */
val galoisAlgorithmP4InsertFisheyePartition: ModuleDef<Param2<Int, String>, SyncResponse<Void>> =
    ModuleDef(Param2("GaloisAlgorithmModule", "galoisP4insertFisheyePartition"), SyncResponse())
val galoisAlgorithmP4InsertImuPartition: ModuleDef<Param2<Int, String>, SyncResponse<Void>> =
    ModuleDef(Param2("GaloisAlgorithmModule", "galoisP4insertImuPartition"), SyncResponse())
val galoisAlgorithmP4InsertPointcloudPartition: ModuleDef<Param2<Int, String>, SyncResponse<Void>> =
    ModuleDef(Param2("GaloisAlgorithmModule", "galoisP4insertPointcloudPartition"), SyncResponse())
/**
 * getColorPointCloud and getTerrestrialBacktrace declare String through SyncResponse. The next two
 * no-argument entries, getPreviewImage and getCompressedDepth, declare String through Response1
 * instead.
 */
val galoisAlgorithmP4GetColorPointCloud: ModuleDef<Param, SyncResponse<String>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisP4getColorPointCloud"), SyncResponse())
val galoisAlgorithmP4GetTerrestrialBacktrace: ModuleDef<Param, SyncResponse<String>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisP4getTerrestrialBacktrace"), SyncResponse())
val galoisAlgorithmP4GetPreviewImage: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisP4getPreviewImage"), Response1())
val galoisAlgorithmP4GetCompressedDepth: ModuleDef<Param, Response1<String>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisP4getCompressedDepth"), Response1())
/**
 * getAlignResult takes an AlignRequest and declares AlignResult through SyncResponse, the same
 * types as incrementalAlignSync below.
 */
val galoisAlgorithmP4GetAlignResult: ModuleDef<Param1<AlignRequest>, SyncResponse<AlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "galoisP4getAlignResult"), SyncResponse())
/**
 * These two entries mirror the AlgorithmBaseModule pair in type. The listener's method string
 * carries a galois prefix, while updateAlignPromptMatrix uses the very same method string as the
 * base module, so only the module string tells the two apart.
 */
val galoisAlgorithmListenAlignScanMatUpdate: ModuleDef<Param, Response1<Map<String, FloatArray>?>> =
    ModuleDef(Param("GaloisAlgorithmModule", "galoisListenAlignScanMatUpdate"), Response1())
val galoisAlgorithmUpdateAlignPromptMatrix: ModuleDef<Param2<Map<String, FloatArray>?, String?>, SyncResponse<RsException?>> =
    ModuleDef(Param2("GaloisAlgorithmModule", "updateAlignPromptMatrix"), SyncResponse())

/**
 * incrementalAlign and manualAlign each appear as a Response1 entry followed by a Sync entry with
 * the same request and result types.
 */
val galoisAlgorithmIncrementalAlign: ModuleDef<Param1<AlignRequest>, Response1<AlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "incrementalAlign"), Response1())
val galoisAlgorithmIncrementalAlignSync: ModuleDef<Param1<AlignRequest>, SyncResponse<AlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "incrementalAlignSync"), SyncResponse())
val galoisAlgorithmManualAlign: ModuleDef<Param1<ManualAlignRequest>, Response1<ManualAlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "manualAlign"), Response1())
val galoisAlgorithmManualAlignSync: ModuleDef<Param1<ManualAlignRequest>, SyncResponse<ManualAlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "manualAlignSync"), SyncResponse())
/**
 * enforceAlignPrepareGetBestTopRefIDs has its own request and result types. enforceAlign, which
 * follows it, reuses ManualAlignRequest and ManualAlignResult from manualAlign.
 */
val galoisAlgorithmEnforceAlignPrepareGetBestTopRefIDs: ModuleDef<Param1<EnforceAlignPrepareGetBestTopRefIDsRequest>, Response1<EnforceAlignPrepareGetBestTopRefIDsResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "enforceAlignPrepareGetBestTopRefIDs"), Response1())
val galoisAlgorithmEnforceAlign: ModuleDef<Param1<ManualAlignRequest>, Response1<ManualAlignResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "enforceAlign"), Response1())
/**
 * updateGroupMatrix and deleteScan repeat AlgorithmBaseModule's types under this module string,
 * and deleteScanSync adds a SyncResponse form of deleteScan.
 */
val galoisAlgorithmUpdateGroupMatrix: ModuleDef<Param1<UpdateGroupMatrixRequest>, Response1<UpdateGroupMatrixResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "updateGroupMatrix"), Response1())
val galoisAlgorithmDeleteScan: ModuleDef<Param1<DeleteScanRequest>, Response1<DeleteScanResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "deleteScan"), Response1())
val galoisAlgorithmDeleteScanSync: ModuleDef<Param1<DeleteScanRequest>, SyncResponse<DeleteScanResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "deleteScanSync"), SyncResponse())
val galoisAlgorithmGeneratePly: ModuleDef<Param1<GeneratePlyRequest>, Response1<GeneratePlyResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "generatePly"), Response1())
val galoisAlgorithmGeneratePlySync: ModuleDef<Param1<GeneratePlyRequest>, SyncResponse<GeneratePlyResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "generatePlySync"), SyncResponse())
val galoisAlgorithmDecodePly: ModuleDef<Param1<GeneratePlyRequest>, Response1<GeneratePlyResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "decodePly"), Response1())
/**
 * getAllScanMatrix takes an AllScanMatrixRequest and declares AllScanMatrixResult.
 */
val galoisAlgorithmGetAllScanMatrix: ModuleDef<Param1<AllScanMatrixRequest>, Response1<AllScanMatrixResult>> =
    ModuleDef(Param1("GaloisAlgorithmModule", "getAllScanMatrix"), Response1())

/**
 * AlgorithmBaseModule entries resume here, after the GaloisAlgorithmModule run. Polling and
 * download each take their own request type and declare their own result, and the cancel entry
 * takes nothing and uses a bare Response.
 */
val algorithmPollingServerPanoDepthUrl: ModuleDef<Param1<PollingServerPanoDepthUrlRequest>, Response1<PollingPanoDepthResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "pollingServerPanoDepthUrl"), Response1())
val algorithmDownloadServerPanoDepth: ModuleDef<Param1<DownloadServerPanoDepthRequest>, Response1<DownloadPanoDepthResult>> =
    ModuleDef(Param1("AlgorithmBaseModule", "downloadServerPanoDepth"), Response1())
val algorithmCancelDownloadServerPanoDepth: ModuleDef<Param, Response> =
    ModuleDef(Param("AlgorithmBaseModule", "cancelDownloadServerPanoDepth"), Response())
/**
 * gimbalAnomalyDetectionSync takes two Strings and declares String through SyncResponse.
 */
val algorithmGimbalAnomalyDetectionSync: ModuleDef<Param2<String, String>, SyncResponse<String>> =
ModuleDef(Param2("AlgorithmBaseModule", "gimbalAnomalyDetectionSync"), SyncResponse())

/**
 * PanDevice entries start here. Every declared result type in this run is nullable, and init,
 * connect, startSearch, stopSearch and reboot use a bare Response. ConnectResult, ScanResult,
 * DeviceInfo and PanVerInfo are the imported wifi model classes, not the Android platform ones.
 */
val panDeviceInit: ModuleDef<Param, Response> =
    ModuleDef(Param("PanDevice", "init"), Response())
val panDeviceWatchConnectStatus: ModuleDef<Param, Response1<ConnectResult?>> =
    ModuleDef(Param("PanDevice", "watchConnectStatus"), Response1())
val panDeviceWatchSearchStatus: ModuleDef<Param, Response1<ScanResult?>> =
    ModuleDef(Param("PanDevice", "watchSearchStatus"), Response1())
val panDeviceWatchBatteryStatus: ModuleDef<Param, Response1<Float?>> =
    ModuleDef(Param("PanDevice", "watchBatteryStatus"), Response1())
/**
 * connect declares its one argument as a nullable DeviceInfo.
 */
val panDeviceConnect: ModuleDef<Param1<DeviceInfo?>, Response> =
    ModuleDef(Param1("PanDevice", "connect"), Response())
val panDeviceWatchVerInfo: ModuleDef<Param, Response1<PanVerInfo?>> =
    ModuleDef(Param("PanDevice", "watchVerInfo"), Response1())
/**
 * shoot takes a nullable List whose elements are themselves nullable AngleEntity values, and it
 * declares a nullable PanMoveResult.
 */
val panDeviceShoot: ModuleDef<Param1<List<AngleEntity?>?>, Response1<PanMoveResult?>> =
    ModuleDef(Param1("PanDevice", "shoot"), Response1())
/**
 * cancelShoot takes a nullable RsException as its argument, not a String as the Galois and
 * Poincare cancel entries do.
 */
val panDeviceCancelShoot: ModuleDef<Param1<RsException?>, Response1<CancelShootResult?>> =
    ModuleDef(Param1("PanDevice", "cancelShoot"), Response1())
val panDeviceStartSearch: ModuleDef<Param, Response> =
    ModuleDef(Param("PanDevice", "startSearch"), Response())
val panDeviceStopSearch: ModuleDef<Param, Response> =
    ModuleDef(Param("PanDevice", "stopSearch"), Response())
/**
 * installFirmware takes a nullable File and declares three nullable results through Response3:
 * Boolean, Float and Boolean, in that order.
 */
val panDeviceInstallFirmware: ModuleDef<Param1<File?>, Response3<Boolean?, Float?, Boolean?>> =
    ModuleDef(Param1("PanDevice", "installFirmware"), Response3())
val panDeviceReboot: ModuleDef<Param, Response> =
    ModuleDef(Param("PanDevice", "reboot"), Response())

/**
 * DigModule and WsModule each have a single entry. Each takes one argument, a DigRequest or a
 * nullable WsRecorder, and uses a bare Response.
 */
val digModuleDoDig: ModuleDef<Param1<DigRequest>, Response> =
    ModuleDef(Param1("DigModule", "doDig"), Response())
val wsModuleDoWsEventAction: ModuleDef<Param1<WsRecorder?>, Response> =
    ModuleDef(Param1("WsModule", "doWsEventAction"), Response())

/**
 * OscCameraDevice entries start here. init declares a nullable InitResult, and the connect and
 * battery watches declare a nullable ConnectStatus and a nullable Float, unlike GaloisDevice's
 * non-null ConnectStatus and Int.
 */
val oscCameraDeviceInit: ModuleDef<Param, Response1<InitResult?>> =
    ModuleDef(Param("OscCameraDevice", "init"), Response1())
val oscCameraDeviceWatchConnectStatus: ModuleDef<Param, Response1<ConnectStatus?>> =
    ModuleDef(Param("OscCameraDevice", "watchConnectStatus"), Response1())
val oscCameraDeviceWatchBatteryStatus: ModuleDef<Param, Response1<Float?>> =
    ModuleDef(Param("OscCameraDevice", "watchBatteryStatus"), Response1())
/**
 * shoot takes four nullable arguments in order: String, String, Double and Boolean. It declares a
 * nullable ShootResult.
 */
val oscCameraDeviceShoot: ModuleDef<Param4<String?, String?, Double?, Boolean?>, Response1<ShootResult?>> =
    ModuleDef(Param4("OscCameraDevice", "shoot"), Response1())
val oscCameraDeviceDeviceInfo: ModuleDef<Param, Response1<String?>> =
ModuleDef(Param("OscCameraDevice", "deviceInfo"), Response1())

/**
 * The module string "extUtilsModule" is written here with a lowercase first letter, and
 * revealInFinder takes a nullable String.
 */
val extUtilsRevealInFinder: ModuleDef<Param1<String?>, Response> =
    ModuleDef(Param1("extUtilsModule", "revealInFinder"), Response())

/**
 * This is the only top-level val in the file that is a plain String rather than a ModuleDef. The
 * two WifiMonitorModule entries below repeat its literal instead of reading this val, so changing
 * one does not change the others.
 */
val wifiMonitorModuleName: String = "WifiMonitorModule"
/**
 * monitor declares a nullable android.content.Intent as its result type, which is why Intent is
 * imported.
 */
val wifiMonitorModuleMonitor: ModuleDef<Param, Response1<Intent?>> =
    ModuleDef(Param("WifiMonitorModule", "monitor"), Response1())
val wifiMonitorModuleStop: ModuleDef<Param, Response> =
    ModuleDef(Param("WifiMonitorModule", "stop"), Response())

/**
 * Both QrcodeModule entries pass the same module and method strings, "openScan". They differ only
 * in holder, Response1 versus SyncResponse, so the choice of val decides which holder a caller
 * gets.
 */
val qrcodeModuleOpenScan: ModuleDef<Param, Response1<String?>> =
    ModuleDef(Param("QrcodeModule", "openScan"), Response1())
val qrcodeModuleOpenScanSync: ModuleDef<Param, SyncResponse<String?>> =
    ModuleDef(Param("QrcodeModule", "openScan"), SyncResponse())
