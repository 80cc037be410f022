/*
 * Final step of a product download, posted by ProductDownloadCallback once the download finishes.
 * It hides the loading view, then either shows a failure toast naming the capture device's serial
 * number or tells the shoot view model that the product is downloaded.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.R

class DownloadResultAction(
    private val shootViewModel: ShootViewModel,
    private val isSuccess: Boolean,
    private val exception: RsException?,
    private val scanModel: DynamicScanModel
) : () -> Unit {
    override fun invoke() {
        shootViewModel.currentState.showCommonLoadingView = false
        // Any exception counts as failure, even when isSuccess is true.
        if (!isSuccess || exception != null) {
            ToastUtil.showDialogToast(
                RsBase.application.getString(
                    R.string.rs_text_poincare_download_product_fail,
                    scanModel.captureDeviceSN
                )
            )
        } else {
            shootViewModel.invokeOnProductDownloaded()
        }
    }
}
