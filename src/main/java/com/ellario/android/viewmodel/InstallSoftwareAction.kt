/*
 * Turns a firmware-install outcome into a (success, message) pair posted to the model. Success
 * requires both a null exception and a non-null result.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class InstallSoftwareAction(
    private val exception: ModuleException?,
    private val result: List<String>?,
    private val model: GaloisDeviceModel
) : () -> Unit {
    override fun invoke() {
        if (exception == null && result != null) {
            model.accessFirmwareInstallResultMutable().postValue(
                true to if (result.isNotEmpty()) result[0] else ""
            )
            RsLog.loge("固件包安装成功$result")
        } else {
            RsLog.loge("固件包安装失败$exception")
            // A null exception together with a null result still counts as a failure, and its
            // message falls back to "error".
            model.accessFirmwareInstallResultMutable().postValue(false to (exception?.msg ?: "error"))
        }
    }
}
