/*
 * Describes a shooting scene mode; only this module constructs it or sets custom-mode support, and
 * speed and deadArea start at -1.
 */
package com.telnevia.lib.gimbal.data

class ShootingScene internal constructor(val mode: Int) {

    companion object {
        const val MODE_DEFAULT = 0x00
        const val MODE_SMOOTH = 0x01
        const val MODE_MOTION = 0x02
        const val MODE_CUSTOM = 0x03
    }

    var isSupportCustomMode = false
        internal set
    var speed = -1
    var deadArea = -1
}
