/*
 * Uploads a firmware package file to the Galois device and reports the outcome through a Kotlin
 * callback. The file's MD5 is computed first and sent as the md5sum query parameter of the install
 * URL. The device API center then sends the file. Its completion handler turns failure into a
 * ModuleException and success into a one-element list holding the file's absolute path.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.MD5Util
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import java.io.File

fun installSoftware(file: File, callback: (ModuleException?, List<String>?) -> Unit) {
    // Computed once before the request, so the value that is logged is the same value placed in
    // the URL.
    val afterMD5 = MD5Util.getFileMd5(file)
    RsLog.logDefault("galoisFirmware请求固件更新，file=${file.absolutePath}，md5=${afterMD5}")
    RsGaloisDeviceApiCenter.sharedInstance()
        .firmwareUpdateCameraPackage(
            file.absolutePath,
            "http://10.10.0.1:80/api/system/rpkg/install?md5sum=${afterMD5}",
            object : RsFileDownloadCallback() {
                override fun fileDownloadCompletion(
                    fileDownloadContext: RsFileDownloadContext?,
                    isSuccess: Boolean,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    RsLog.logDefault("galoisFirmware固件更新返回结果, isSuccess=${isSuccess}" +
                            ", errorCode=${errorCode}, errorMsg=${errorMsg}, fileDownloadContext=$fileDownloadContext")
                    if (!isSuccess) {
                        // A null errorMsg falls back to a fixed message, so the exception always
                        // carries text.
                        val exception = ModuleException(errorCode, errorMsg ?: "固件更新失败")
                        callback.invoke(exception, null)
                    } else {
                        callback.invoke(null, listOf(file.absolutePath))
                    }
                }

            })
}
