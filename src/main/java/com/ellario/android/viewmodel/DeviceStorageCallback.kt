/*
 * Bridges a one-shot device-info callback into a suspended coroutine. The continuation given at
 * construction is resumed with a DeviceStorage copied field by field from the reported info, or
 * with null when no info arrives.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.DeviceStorage
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.structure.resumeIfActive

import kotlinx.coroutines.CancellableContinuation

internal class DeviceStorageCallback(private val con: CancellableContinuation<DeviceStorage?>) :
    Function1<ShootDeviceInfo?, kotlin.Unit> {
    override fun invoke(shootDeviceInfo: ShootDeviceInfo?) {
        // A missing report resumes with null rather than with an empty DeviceStorage.
        if (shootDeviceInfo == null) {
            con.resumeIfActive(null)
        } else {
            con.resumeIfActive(
                DeviceStorage(
                    capacity = shootDeviceInfo.capacity,
                    total = shootDeviceInfo.total,
                    used = shootDeviceInfo.used,
                    storageClearAvailable = shootDeviceInfo.storageClearAvailable
                )
            )
        }
    }
}
