/*
 * Routes P4 shoot, cancel and algorithm-status calls to one shared ShootTaskP4. Cancel and status
 * calls return null when no shoot has run yet. Shoot builds the new task and starts its flow, with
 * both steps wrapped in runLoggedSafely.
 */
package com.lansaren.android.device.galois4

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.galois4.entity.ShootParamP4
import com.lansaren.android.device.galois4.listeners.ConnectListenerP4
import com.lansaren.android.runLoggedSafely

/**
 * 持有当前的 P4 拍摄任务，每次拍摄时直接替换。
 */
internal object DeviceManagerP4 {

    private var currentTask: ShootTaskP4? = null

    fun cancelShoot(): CancelShootResult? {
        return currentTask?.cancelShoot()
    }

    fun noticeStatus(isEnd: Boolean): Unit? {
        return currentTask?.onAlgorithmStatus(isEnd)
    }

    fun shoot(param: ShootParamP4, connectListenerP4: ConnectListenerP4) {
        runLoggedSafely {
            currentTask = ShootTaskP4(param, connectListenerP4)
            currentTask?.startShootFlow()
        }
    }
}
