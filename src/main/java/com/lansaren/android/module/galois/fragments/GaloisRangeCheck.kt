/*
 * Compares the distance between two scans with the configured capture range and warns the user
 * when it falls outside. The triple holds two 1-based scan positions and their distance, and a
 * null triple does nothing. Every check logs one tracking event. Only an out-of-range distance
 * also shows a seven-second snackbar, whose text is minDistanceTips or maxDistanceTips formatted
 * with both positions, and logs a second event with the pair and limits.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CaptureRangeModelSetting
import com.lansaren.android.model.DigRequest
import com.ellario.android.viewmodel.SnackBarVModel
import org.json.JSONObject

/**
 * 检查Galois设备距离范围
 * - 距离超出预设范围时显示提示
 */
class GaloisRangeCheck(
    private val distanceInfo: Triple<Int, Int, Float>?,
    private val captureRangeSetting: CaptureRangeModelSetting,
    private val port: ShootFragPort
) {

    fun check() {
        distanceInfo?.let {
            RsLog.logDefault("checkGaloisRange 两点之间的距离:${it.third},最小距离:${captureRangeSetting.minDistance},最大距离:${captureRangeSetting.maxDistance}")
            val distance = it.third
            val minDistance = captureRangeSetting.minDistance.toFloat()
            val maxDistance = captureRangeSetting.maxDistance.toFloat()
            val params = JSONObject().apply {
                put("project_id", port.projectDataModel.projectId)
                put("offline_id", port.projectDataModel.projectModel.projectOfflineId)
                // Positions are 1-based, so position 3 reads scanModels[2]; a position past the
                // list yields an empty scan id.
                put("scanID", port.projectDataModel.projectModel.scanModels.getOrNull(it.first - 1)?.scanId ?: "")
            }
            port.digVModel.dig(
                DigRequest(
                    eventName = "onCheckScanDistanceOutOfRange",
                    action = params.toString(),
                    uiCode = "onCheckScanDistanceOutOfRange"
                )
            )
            // 间隔刚好
            if (!(distance < minDistance || distance > maxDistance)) {
                // Both bounds are inclusive: with min 2 and max 8, a distance of exactly 8.0
                // returns here, while 1.5 takes the minimum tip.
                return
            }
            // 距离过小 || 过大, 需要提示
            port.snackBarVModel.showSnackBar(
                SnackBarVModel.SnackBarStateModel(
                    type = "checkScanRange",
                    level = SnackBarVModel.Level.Toast.level,
                    style = SnackBarVModel.SnackBarStyle.TYPE_BLACK,
                    showDurationMs = 7000L,
                    title = String.format(
                        if (distance < minDistance) captureRangeSetting.minDistanceTips else captureRangeSetting.maxDistanceTips,
                        it.first,
                        it.second
                    ),
                    desc = ""
                )
            )
            // The first event already serialized params to a string, so keys added now reach only
            // the second event.
            params.apply {
                put("pair_scanID", port.projectDataModel.projectModel.scanModels.getOrNull(it.second -1)?.scanId ?: "")
                put("distinct", it.third)
                // standard_distance carries the maximum and standard_distance2 the minimum.
                put("standard_distance", maxDistance)
                put("standard_distance2", minDistance)
                put("device_type", port.projectDataModel.deviceType.value)
            }
            port.digVModel.dig(
                DigRequest(
                    eventName = "onShowScanDistanceOutOfRangeSnackBar",
                    action = params.toString(),
                    uiCode = "onShowScanDistanceOutOfRangeSnackBar"
                )
            )
        }
    }

}
