/*
 * Forwards preview-file download events to the owning device and records the end of the download
 * in ShootRecorder for the device's project and scan.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.device.galois.callback.ShootCallback
import com.lansaren.android.device.galois.model.GaloisDownloadCallback
import com.lansaren.android.model.RsException

class PreviewFilesDownloadCallback(private val device: GaloisDevice) : GaloisDownloadCallback() {
    override fun onError(error: RsException) {
        // Both the error path and the completion path close the download record, but only the
        // error path passes a message.
        ShootRecorder.instance.logDownloadEnd(device.projectId, scanId, error.msg)
        device.onShootFailed(error)
    }

    override fun onTotalProgress(progress: Int) {
        device.onShootProgress(progress, ShootCallback.ProgressType.PREVIEW_FILE)
    }

    override fun onComplete() {
        ShootRecorder.instance.logDownloadEnd(device.projectId, scanId)
        device.onShootFinished()
    }
}
