/*
 * Receives a shoot's lifecycle: a start, then integer progress keyed by project and scan ids, then
 * success or failure carrying the full ShootParam.
 */
package com.lansaren.android.device.galois2.listeners

import com.lansaren.android.device.galois2.params.ShootParam
import com.lansaren.android.model.RsException

interface ShootListener {
    fun onShootStart(projectId: String, scanId: String)
    fun onShootProgress(projectId: String, scanId: String, progress:Int)
    fun onShootSuccess(param: ShootParam)
    fun onShootFailure(param: ShootParam, exception: RsException)
}
