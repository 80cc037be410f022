package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.utils.SafeClickListener

class DigExitClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        // The exit is reported as the shoot page's button 1.
        port.digVModel.reportShootPageButtonClick(
            port.projectDataModel.projectId,
            port.projectDataModel.offlineId,
            port.projectDataModel.deviceType.value,
            1
        )
        // Back navigation (the page's own exit, then the panel's confirm dialog) follows the report
        // directly, without using any result from it.
        port.requireActivity().onBackPressed()
    }
}
