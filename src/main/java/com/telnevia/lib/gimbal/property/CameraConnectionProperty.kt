/*
 * Implements Supportable directly and counts as supported exactly when cameraInfos holds at least
 * one CameraBrand.
 */
package com.telnevia.lib.gimbal.property

import com.telnevia.lib.gimbal.entity.CameraBrand

class CameraConnectionProperty : Supportable {

    val cameraInfos = ArrayList<CameraBrand>()

    override val isSupported: Boolean
        get() = cameraInfos.isNotEmpty()
}
