/*
 * Maps FollowSetting to user parameters 18, 19, 14 and 15 (courseDead, courseSpeed, pitchDead,
 * pitchSpeed). Reading and writing go through the ParamsRequester built from getCacheNames.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.FollowSetting
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.transport.GimbalDevice

class FollowSettingRequester internal constructor(
    device: GimbalDevice
) : UserParamRequester<FollowSetting, FollowSetting>(device) {

    /**
     * The same four parameter numbers are written in set and read in createParams, so all three
     * places must change together.
     */
    override fun getCacheNames(): List<String> {
        return arrayOf(
            Cache.getUserParamCacheName(18),
            Cache.getUserParamCacheName(19),
            Cache.getUserParamCacheName(14),
            Cache.getUserParamCacheName(15)
        ).asList()
    }

    override fun set(newData: FollowSetting, callback: OnSetCallback?) {
        // Keys are cache names and values are the raw fields; the map is passed whole to the
        // shared ParamsRequester in a single set.
        val newParams: MutableMap<String, Any?> = HashMap()
        newParams[Cache.getUserParamCacheName(18)] = newData.courseDead
        newParams[Cache.getUserParamCacheName(19)] = newData.courseSpeed
        newParams[Cache.getUserParamCacheName(14)] = newData.pitchDead
        newParams[Cache.getUserParamCacheName(15)] = newData.pitchSpeed
        getParamsRequester().set(newParams, callback)
    }

    override fun createParams(): FollowSetting {
        val cache = Gimbal.instance.getRealCache(device)
        val courseDead = cache.getUserParam(18)
        val courseSpeed = cache.getUserParam(19)
        val pitchDead = cache.getUserParam(14)
        val pitchSpeed = cache.getUserParam(15)
        // Reached after ParamsRequester reports success; if any of the four values is absent, the
        // assertion throws.
        return FollowSetting(courseDead!!, courseSpeed!!, pitchDead!!, pitchSpeed!!)
    }

}
