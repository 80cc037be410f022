/*
 * Pairs a normal and a custom Property, and the scene is supported when either one is.
 */
package com.telnevia.lib.gimbal.property

/**
 * 拍摄模式
 */
class ShootingSceneProperty : Supportable {
    var normal = Property()
    var custom = Property()

    override val isSupported: Boolean
        get() = normal.isSupported || custom.isSupported
}
