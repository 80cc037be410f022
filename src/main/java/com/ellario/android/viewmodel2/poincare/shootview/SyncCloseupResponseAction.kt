/*
 * Decides what happens after the device answers the closeup-sync check;
 * SyncCloseupResponseCallback posts it through postWrapped. A null response or an unsuccessful
 * result goes straight to the rename view. A successful result reads need_sync and sync_count,
 * then either shows the sync dialog or moves on to the rename view. The loading view is hidden
 * first in every case.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.utils.SPUtils
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import org.json.JSONObject

class SyncCloseupResponseAction(
    private val shootViewModel: ShootViewModel,
    private val response: DeviceApiJsonResponse?,
    private val dynamicScanModel: DynamicScanModel
) : () -> Unit {
    override fun invoke() {
        shootViewModel.currentState.showCommonLoadingView = false
        run {
            if (response == null) {
                RsLog.logDefault("SyncCloseup checkHandleCloseupPhotoSync error")
                shootViewModel.invokeGetMainViewModel().dispatchIntent(MainViewIntent.OpenRenameView)
            } else {
                RsLog.logDefault("SyncCloseup data: ${response.data}")
                val json = JSONObject(response.data)

                val isSuccess = json.optBoolean("isSuccess")
                val errorMassage = json.optString("errorMessage")
                if (isSuccess) {
                    val needSync = json.optBoolean("need_sync")
                    val syncCount = json.optInt("sync_count")
                    // SkipSyncAction sets this stored flag; once it is true, the dialog is no
                    // longer shown and the flow goes straight to the rename view.
                    val needShowDialog =
                        SPUtils.get("sync_handle_closeup_dialog_enable", false) as Boolean

                    // For example, need_sync false moves on whatever the flag holds, while
                    // need_sync true with the flag false shows the dialog.
                    if (!needSync || needShowDialog) {
                        // When nothing needs syncing and the scan supports raw product data, the
                        // scan is removed from the device, and that request's reply is only
                        // logged.
                        if (!needSync && dynamicScanModel.isSupportProductRawData) {
                            shootViewModel.invokeGetPoincareDeviceVModel().requestDeviceScanRemove(
                                dynamicScanModel.scanId,
                                SyncRemoveResponseLog(dynamicScanModel)
                            )
                        }
                        shootViewModel.invokeGetMainViewModel().dispatchIntent(MainViewIntent.OpenRenameView)
                    } else {
                        shootViewModel.self.showCommonDialog(SyncDialogConfig(shootViewModel, syncCount))
                    }
                } else {
                    shootViewModel.invokeGetMainViewModel().dispatchIntent(MainViewIntent.OpenRenameView)
                }
                RsLog.logDefault("SyncCloseup isSuccess:${isSuccess} , errorMassage:${errorMassage}")
            }


        }
    }
}
