/*
 * Progress and completion callback for downloading product files. Each call made before the
 * download finishes turns cur and total into a percentage shown in the shoot hint text. The final
 * call logs the outcome, reports a completion event with timing and identifiers, and posts a
 * DownloadResultAction through postWrapped so the result is applied to the UI.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.ellario.android.viewmodel.R
import org.json.JSONObject
import java.io.File

class ProductDownloadCallback(
    private val downloadStartTs: Long,
    private val shootViewModel: ShootViewModel,
    private val scanModel: DynamicScanModel,
    private val productFilesDir: File
) : (Boolean, Boolean, Int, Int, RsException?) -> Unit {
    override fun invoke(
        isFinished: Boolean,
        isSuccess: Boolean,
        cur: Int,
        total: Int,
        exception: RsException?
    ) {
        if (isFinished) {
            RsLog.logDefault("checkAndDownloadAllProductFiles result, isSuccess: $isSuccess, exception: $exception")
            // Duration in milliseconds, measured from the start time passed to the constructor.
            val costTime = System.currentTimeMillis() - downloadStartTs
            // The report sends the total count as file_size and the directory name as file_name,
            // together with the project, offline and scan ids.
            shootViewModel.invokeReportAction(
                "onPoincareDownloadProductFileCompletion",
                JSONObject().put(
                    "project_id",
                    shootViewModel.invokeGetProjectDataModel().serverProjectId2
                ).put(
                    "offline_id",
                    shootViewModel.invokeGetProjectDataModel().projectModel.projectOfflineId
                )
                    .put("scanID", scanModel.scanId)
                    .put("status", isSuccess)
                    .put("duration", costTime)
                    .put("file_name", productFilesDir.name)
                    .put("file_size", total)
                    .put("action_type", 2)
            )

            postWrapped(
                DownloadResultAction(
                    shootViewModel,
                    isSuccess,
                    exception,
                    scanModel
                )
            )
        } else {
            // The percentage is truncated toward zero: cur 3 of total 8 gives 37.5, which is shown
            // as 37.
            shootViewModel.currentData.shootHintText = RsBase.application.getString(
                R.string.rs_text_poincare_download_product_progress,
                (cur.toFloat() / total * 100).toInt()
            )
        }
    }
}
