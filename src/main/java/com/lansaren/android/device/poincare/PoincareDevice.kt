/*
 * Declares the operations a controller runs on a scanning device: connection lifecycle,
 * activation, Wi-Fi setup, firmware and auto-update, scan listing, upload and removal, point-cloud
 * slices, closeup photos, capture, and product and log file transfer. Many requests are
 * asynchronous and answer through a lambda carrying a String payload and a nullable RsException. A
 * handful return a String, Int, Boolean or Wi-Fi info directly. The rest return nothing through
 * this interface.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException

/**
 * The Poincare device as PoincareManager drives it; PoincareDeviceJbusImp implements it on top of
 * RsPoincareDeviceController. Callbacks get the device's JSON reply (or null) and the error.
 */
interface PoincareDevice {
    fun reboot()
    fun reqeustDeviceScanUploadState(scanId: String, function: (String, RsException?) -> Unit)
    fun requestAutoUpdateStatus(function: (String, RsException?) -> Unit)
    fun requestCloseupPhotoCapture(photoSavePath: String)
    fun requestDeviceConnectWifi(ssid: String, password: String, function: (String, RsException?) -> Unit)
    fun requestDeviceScanList(function: (String, RsException?) -> Unit)
    fun requestDeviceScanRemove(scanId: String, function: (String, RsException?) -> Unit)
    fun requestFullTrack(scanId: String, function: (String, RsException?) -> Unit)
    fun requestPointCloudSlice(scanId: String, sliceFilename: String, function: (String, RsException?) -> Unit)
    fun requestPointCloudSliceIndex(scanId: String, layer: String, function: (String, RsException?) -> Unit)
    fun requestResumeScanUpload(scanId: String, uploadTokenUrl: String, uploadReportUrl: String, uploadDbVersion: String, function: (String, RsException?) -> Unit)
    fun requestSetUpdateUrl(updateUrl: String, headers: Map<String, String>, function: (String, RsException?) -> Unit)
    /**
     * Returns the log list synchronously as a String, unlike requestSystemRpkgList, which answers
     * through a lambda.
     */
    fun requestSystemLogList(): String
    fun requestSystemRpkgList(function: (String, RsException?) -> Unit)
    fun requestToConfirmAutoUpdate(version: String, function: (String, RsException?) -> Unit)
    /**
     * Unlike the String-reply requests, progress arrives as two Booleans, two Ints and an optional
     * error, the same shape that checkAndDownloadAllProductFiles uses.
     */
    fun requestUpdatePackage(packageFilePath: String, function: (Boolean, Boolean, Int, Int, RsException?) -> Unit)
    fun resumeShoot(resumeShootParam: ResumeShootParam)
    fun shoot(shootParam: PoincareShootParam)
    fun startCloseupPhotoPreview(previewSavePath: String)
    fun stopCloseupPhotoPreview()
    fun stopDownloadFile(key: String)
    fun setScanInfo(scanId: String, closeupSavePathDir: String, downloadedHandleCloseupList: List<String>)
    /**
     * Converts the buffer file at pointcloudBufferPath into a PLY file at plyFilePath and returns
     * an Int result instead of using a callback.
     */
    fun convertPointCloudToPly(pointcloudBufferPath: String, plyFilePath: String): Int
    fun syncHandleCloseupPhoto()
    fun syncHandleCloseupCallback(scanId: String, function: (String, RsException?) -> Unit)
    fun activate()
    fun addPointControl(pointControlModel: PointControlModel, function: (String, RsException?) -> Unit)
    fun finishScan(scanId: String)
    /**
     * Uses the same five-value progress callback as requestUpdatePackage, with the product index
     * JSON and the product files written to separate paths.
     */
    fun checkAndDownloadAllProductFiles(
        scanId: String,
        productIndexJsonSavePath: String,
        productFilesSaveDirPath: String,
        function: (Boolean, Boolean, Int, Int, RsException?) -> Unit
    )
    fun checkHandleCloseupPhotoNotSync(scanId: String, function: (String, RsException?) -> Unit)
    fun connect()
    /**
     * Runs synchronously and reports the outcome as a Boolean, as downloadLogFile does.
     */
    fun deleteLogFile(fileName: String): Boolean
    fun deactivate()
    fun disconnect()
    fun downloadFile(downloadParam: PoincareDownloadParam)
    fun downloadLogFile(fileName: String, savePath: String): Boolean
    fun downloadScanCloudPreview(scanId: String, scanCloudPreviewSavePath: String, function: (String, RsException?) -> Unit)
    fun fetchDeviceStorageInfo(function: (String, RsException?) -> Unit)
    fun getDeviceNodeName(): String
    /**
     * Returns Wi-Fi info directly, while requestDeviceConnectWifi delivers its result only through
     * its lambda.
     */
    fun getDeviceWifiInfo(): PoincareDeviceWifiInfo
    fun isSupportProductRawData(): Boolean
}
