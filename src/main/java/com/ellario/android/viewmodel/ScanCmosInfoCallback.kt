/*
 * Turns a CMOS info JSON string into a `CmosInfo` holding the sensor width and height. Each
 * failure path reaches `callback(null)`: an exception from the module, an unparseable string, or a
 * missing "Sensor" object.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CmosInfo
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import org.json.JSONObject

internal class ScanCmosInfoCallback(private val callback: (info: CmosInfo?) -> Unit) :
    (String?, ModuleException?) -> Unit {
    override fun invoke(info: String?, exception: ModuleException?) {
        // An exception is only logged here, and control falls through to the `callback(null)` at
        // the end.
        if (exception != null) {
            RsLog.loge("Cmos数据获取失败 ${exception.code} ${exception.msg} ${exception.throwable?.message}")
        } else {
            try {
                RsLog.loge("伽罗华 cmos info = $info")
                if (info == null || info.isEmpty()) {
                    // Report the empty result here; this return skips the callback(null) at the end.
                    callback(null)
                    return
                }
                val json = JSONObject(info)
                // If "Sensor" is absent, control leaves the try and reaches `callback(null)` at
                // the end.
                val sensor = json.optJSONObject("Sensor")
                if (sensor != null) {
                    // `optInt` returns 0 for a missing key. For example,
                    // {"Sensor":{"Width":4000,"Height":3000}} gives 4000x3000, while {"Sensor":{}}
                    // gives 0x0.
                    val width = sensor.optInt("Width")
                    val height = sensor.optInt("Height")
                    val galoisInfo = CmosInfo()
                    galoisInfo.cmosWith = width
                    galoisInfo.cmosHeight = height
                    callback(galoisInfo)
                    // This return stops the `callback(null)` below from following a successful
                    // result.
                    return
                }
            } catch (e: Exception) {
                // A malformed JSON string lands here and then takes the `callback(null)` path.
                RsLog.loge("伽罗华 cmos e = $e error = ${e.message}")
            }
        }
        callback(null)
    }
}
