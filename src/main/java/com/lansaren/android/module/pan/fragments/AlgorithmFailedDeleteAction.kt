/*
 * Delays the device-state update until the fragment's deleteScan LiveData next emits. The observer
 * then removes itself, so one invocation updates the state once.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.Observer

class AlgorithmFailedDeleteAction(private val frag: BaseShootFrag) :
    (String, String) -> Unit {
    override fun invoke(deviceId: String, running_status: String) {
        // The observer is declared as a nullable var before it is assigned, so the lambda can
        // refer to itself when it unregisters.
        var observer: Observer<String>? = null
        observer = Observer {
            frag.updateDeviceState(deviceId, running_status)
            observer?.let {
                frag.projectDataModel.deleteScan.removeObserver(it)
            }
        }
        frag.projectDataModel.deleteScan.observe(frag, observer)
    }
}
