/*
 * Shows the Galois performance tip at most once per calendar day for each project. After a
 * one-second suspend it reads the device info pair, using the first value as title and the second
 * as description, and stops if the pair is missing or the title is empty. Today's year/month/day
 * string is compared with the one stored under the project key and saved before the snackbar
 * appears.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.SPUtils
import com.ellario.android.viewmodel.SnackBarVModel
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 延迟检查Galois设备的性能提示，并显示提示
 * - 将显示的时间保存在SP中，避免一天内重复显示
 */
class PerformanceTipsCheck(private val port: ShootFragPort) {

    suspend fun check() {
        // Cancelling the calling coroutine during this delay skips the whole check.
        delay(1000L)
        val data = CaptureGlobal.getDeviceInfoPair(DeviceType.GALOIS) ?: return
        if (data.first.isNullOrEmpty()) return
        val spData = with(port) {
            SPUtils.get(projectDataModel.projectKey(), "", "performanceTipsShowTime").toString()
        }
        val date = SimpleDateFormat("yyyy/MM/dd")
        val curDate = date.format(Date(System.currentTimeMillis()))
        if (curDate == spData) {
            return
        }
        SPUtils.put(port.projectDataModel.projectKey(), curDate, "performanceTipsShowTime")
        port.snackBarVModel.showSnackBar(
            SnackBarVModel.SnackBarStateModel(
                type = "performanceTips",
                title = data.first ?: "",
                desc = data.second ?: ""
            )
        )
    }
}
