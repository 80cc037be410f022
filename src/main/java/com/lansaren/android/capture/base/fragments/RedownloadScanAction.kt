/*
 * Dialog handler that closes the transfer-progress dialog and then asks the device model to
 * download this scan's tar again, tagged as ManualRedownload.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.device.DownloadResult
import com.lansaren.android.ui.dialog.RsUiTransferProgressBottomDialog

internal class RedownloadScanAction(
    private val galois: PanoramaPreviewFragGalois,
    private val scanId: String
) : Function1<RsUiTransferProgressBottomDialog, Unit> {
    override operator fun invoke(it: RsUiTransferProgressBottomDialog) {
        it.dismiss3()
        galois.getDeviceModelOf()
            .downloadTar(
                scanId,
                DownloadResult.DownloadActionType.ManualRedownload
            )
    }
}
