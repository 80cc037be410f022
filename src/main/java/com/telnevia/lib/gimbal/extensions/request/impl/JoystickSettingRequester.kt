/*
 * Maps JoystickSetting to user parameters 11, 10, 13 and 12 (courseReverse, pitchReverse,
 * courseSpeed, pitchSpeed). Set writes them as one map through the shared ParamsRequester, and the
 * object is rebuilt from the device cache after a get.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.JoystickSetting
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.transport.GimbalDevice

class JoystickSettingRequester internal constructor(device: GimbalDevice) :
    UserParamRequester<JoystickSetting, JoystickSetting>(device) {

    override fun getCacheNames(): List<String> {
        return arrayOf(
            Cache.getUserParamCacheName(11),
            Cache.getUserParamCacheName(10),
            Cache.getUserParamCacheName(13),
            Cache.getUserParamCacheName(12)
        ).asList()
    }

    override fun set(newData: JoystickSetting, callback: OnSetCallback?) {
        val newParams: MutableMap<String, Any?> = HashMap()
        // The pairing is 11 to courseReverse, 10 to pitchReverse, 13 to courseSpeed and 12 to
        // pitchSpeed, the same as in getCacheNames and createParams.
        newParams[Cache.getUserParamCacheName(11)] = newData.courseReverse
        newParams[Cache.getUserParamCacheName(10)] = newData.pitchReverse
        newParams[Cache.getUserParamCacheName(13)] = newData.courseSpeed
        newParams[Cache.getUserParamCacheName(12)] = newData.pitchSpeed
        getParamsRequester().set(newParams, callback)
    }

    override fun createParams(): JoystickSetting {
        val cache = Gimbal.instance.getRealCache(device)
        val courseReverse = cache.getUserParam(11)
        val courseSpeed = cache.getUserParam(13)
        val pitchReverse = cache.getUserParam(10)
        val pitchSpeed = cache.getUserParam(12)
        // The constructor order is courseReverse, courseSpeed, pitchReverse, pitchSpeed, unlike
        // the order used in set; any missing value throws.
        return JoystickSetting(courseReverse!!, courseSpeed!!, pitchReverse!!, pitchSpeed!!)
    }

}
