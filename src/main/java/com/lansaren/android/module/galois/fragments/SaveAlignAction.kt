/*
 * Suspending action that decides whether alignment can proceed. Without a ready Galois device and
 * a connected primary device, it only clears render readiness. Otherwise it shows the loading
 * dialog while checkAlignReady runs on the IO dispatcher, then closes the dialog and acts on the
 * result.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveAlignAction(
    private val fragment: FloorAlignFragGalois,
    private val loadingDialog: CommonLoadingDialog
) {
    suspend operator fun invoke() {
        val continueNeeded = CaptureGlobal.isDeviceReady(DeviceType.GALOIS) && fragment.primaryDeviceModelOf().isConnected
        if (!continueNeeded){
            fragment.renderViewModelOf().clearRenderReady()
            return
        }
        loadingDialog.setDesc("").show2()
        // Only the check runs on Dispatchers.IO; withContext resumes on the caller's context, so
        // show2 and dismiss2 run there.
        val onFloorManualAlign1 = withContext(Dispatchers.IO) {
            fragment.algorithmModelOf().checkAlignReady()
        }
        loadingDialog.dismiss2()
        // A true result only shows a toast and leaves render readiness untouched; false clears it,
        // as the disconnected path does.
        if (onFloorManualAlign1) {
            ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_tip_manulalign_when_alining))
        } else {
            fragment.renderViewModelOf().clearRenderReady()
        }
    }
}
