/*
 * Reads and writes custom motor strength entries through request 43. A get queues four
 * sub-requests keyed -0x1, 0x32, 0x33 and 0x34, and a set sends one CustomMotorStrength. The cache
 * counts as complete only when the SparseArray holds all four keys, and the whole array is handed
 * to the caller.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import android.util.SparseArray
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.CustomMotorStrength
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

class CustomMotorStrengthRequester internal constructor(device: GimbalDevice) :
    BaseExtensionRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength>(device) {
    override fun addSetRequests(
        requestBuilder: GeneralParamsRequesterBuilder,
        newData: CustomMotorStrength
    ) {
        // A new CustomMotorStrength is built from newData's index, course, pitch and roll, and is
        // passed instead of newData itself.
        requestBuilder.addRequest(
            SetRequest(
                43,
                CustomMotorStrength(
                    newData.index,
                    newData.course,
                    newData.pitch,
                    newData.roll
                )
            )
        )
    }

    override fun addGetRequests(requestBuilder: GeneralParamsRequesterBuilder) {
        // These keys must match the ones checked in hasCache, because onGetResult reports success
        // only when every one of them is cached.
        requestBuilder.addRequest(GetRequest(43, -0x1))
        requestBuilder.addRequest(GetRequest(43, 0x32))
        requestBuilder.addRequest(GetRequest(43, 0x33))
        requestBuilder.addRequest(GetRequest(43, 0x34))
    }


    override fun hasCache(): Boolean {
        return Gimbal.instance.getRealCache(device).let {
            it.customMotorStrengths != null && it.customMotorStrengths!!.get(-0x1) != null &&
                    it.customMotorStrengths!!.get(0x32) != null &&
                    it.customMotorStrengths!!.get(0x33) != null &&
                    it.customMotorStrengths!!.get(0x34) != null
        }
    }

    override fun createParams(): SparseArray<CustomMotorStrength> {
        // Depends on hasCache having confirmed that the array is present; a null array throws
        // here.
        return Gimbal.instance.getRealCache(device).customMotorStrengths!!
    }
}
