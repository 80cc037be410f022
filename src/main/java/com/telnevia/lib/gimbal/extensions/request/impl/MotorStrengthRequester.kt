/*
 * Maps MotorStrength to user parameters 9, 7 and 8 for course, pitch and roll. Set writes all
 * three at once through the shared ParamsRequester.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.MotorStrength
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.transport.GimbalDevice

class MotorStrengthRequester internal constructor(device: GimbalDevice) :
    UserParamRequester<MotorStrength, MotorStrength>(device) {

    /**
     * The list order (7, 9, 8) differs from the field order; the pairing with the fields is fixed
     * in set and createParams.
     */
    override fun getCacheNames(): List<String> {
        return arrayOf(
            Cache.getUserParamCacheName(7),
            Cache.getUserParamCacheName(9),
            Cache.getUserParamCacheName(8)
        ).asList()
    }

    override fun set(newData: MotorStrength, callback: OnSetCallback?) {
        val newParams: MutableMap<String, Any?> = HashMap()
        newParams[Cache.getUserParamCacheName(9)] = newData.course
        newParams[Cache.getUserParamCacheName(7)] = newData.pitch
        newParams[Cache.getUserParamCacheName(8)] = newData.roll
        getParamsRequester().set(newParams, callback)
    }

    override fun createParams(): MotorStrength {
        val cache = Gimbal.instance.getRealCache(device)
        val course = cache.getUserParam(9)
        val pitch = cache.getUserParam(7)
        val roll = cache.getUserParam(8)
        // Each value is asserted non-null, so this must only run once hasCache confirms that all
        // three are cached.
        return MotorStrength(course!!, pitch!!, roll!!)
    }

}
