/*
 * Exposes the shooting scene as one user parameter whose cache name comes from a string resource.
 * The ShootingScene object itself is stored and read as the map value.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import com.telnevia.lib.gimbal.R
import com.telnevia.lib.gimbal.data.ShootingScene
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.transport.GimbalDevice

class ShootingSceneRequester internal constructor(
    device: GimbalDevice
) : UserParamRequester<ShootingScene, ShootingScene>(device) {

    override fun getCacheNames(): List<String> {
        return listOf(context.getString(R.string.gcn_shootingScene))
    }

    override fun set(newData: ShootingScene, callback: OnSetCallback?) {
        val newParams = hashMapOf(Pair(context.getString(R.string.gcn_shootingScene), newData))
        getParamsRequester().set(newParams, callback)
    }

    override fun createParams(): ShootingScene {
        // Casts the value stored under that name; a missing value or a value of another type makes
        // the cast throw.
        return getParamsRequester().createParams()[context.getString(R.string.gcn_shootingScene)]
                as ShootingScene
    }

}
