/*
 * Mutable, Serializable holder of device identity, versions and storage figures; every field
 * starts empty, zero or false until a caller assigns it.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class ShootDeviceInfo : Serializable {
    var deviceId: String = ""
    var hardWareVersion: String = ""
    var isP4: Boolean = false
    var info: String = ""
    var capacity: String = ""
    var total: Long = 0
    var used: Long = 0
    var storageClearAvailable = false
    var versionOS = ""
    var uName = ""
    var versionFirmware = ""
    var deviceKey = ""

    /**
     * Prints only the identity, info and capacity fields; storage counts, versions and deviceKey
     * are left out.
     */
    override fun toString(): String {
        return "ShootDeviceInfo(deviceId='$deviceId', hardWareVersion='$hardWareVersion', info='$info',capacity='$capacity')"
    }
}
