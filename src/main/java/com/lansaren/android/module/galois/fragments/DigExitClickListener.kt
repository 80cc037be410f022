package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.utils.SafeClickListener

class DigExitClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        port.digVModelOf().exitProject(
            port.projectDataModelOf().projectId2,
            port.projectDataModelOf().serverProjectId2,
            port.projectDataModelOf().deviceType.value,
            1
        )
        // Back navigation follows the exit call directly, without using any result from it.
        port.requireActivity().onBackPressed()
    }
}
