/*
 * Runs the project data model's project-file check with the GALOIS device type.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.model.DeviceType

internal class InitViewModel13Lambda2(private val activity: GaloisShootActivity) : (() -> Unit) {
    override operator fun invoke() {
		activity.projectDataModel.checkProjectFile(DeviceType.GALOIS)
    }
}
