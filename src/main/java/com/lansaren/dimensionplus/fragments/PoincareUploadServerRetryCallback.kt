/*
 * Receives the server's reply to a Poincare progress request. On success it asks the fragment's
 * Poincare view model to resume the upload for each scan id in the given JSON array. Each trigger
 * result is logged through PoincareUploadLogResult.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.PoincareProgressListModel
import com.lansaren.android.network.adapter.CallbackAdapter
import org.json.JSONArray
import retrofit2.Response

@Suppress("ktlint:standard:filename")
class PoincareUploadServerRetryCallback(private val array: JSONArray, private val fragment: ProjectListFragment) :
    CallbackAdapter<BaseResultModel<PoincareProgressListModel>>() {
    override fun onResult(model: BaseResultModel<PoincareProgressListModel>?, response: Response<BaseResultModel<PoincareProgressListModel>>?, e: Throwable?) {
        super.onResult(model, response, e)
        // Success means code 0 with non-null data; anything else, including a null model, only
        // logs the status.
        if (model?.code == 0 && model.data != null) {
            val model = model.data
            val collectConfig = CaptureGlobal.instance.getPoincareCollectConfig()
            val scanCosUrl = collectConfig?.scanCosUrl
            val scanProgressReport = collectConfig?.scanProgressReport
            // If the collect config or either of its two URLs is missing, nothing is resumed and
            // only a log line is written.
            if (collectConfig == null || scanCosUrl == null || scanProgressReport == null) {
                RsLog.logDefault("poincare上传参数获取失败" + collectConfig?.scanCosUrl + " " + collectConfig?.scanProgressReport)
                return
            }

            val length = array.length()
            for (i in 0 until length) {
                val scanId = array.getString(i)
                // Each request gets the current time in milliseconds as a string.
                fragment.poincareDeviceVModel.requestResumeScanUpload(scanId, scanCosUrl, scanProgressReport, System.currentTimeMillis().toString(), PoincareUploadLogResult)
            }
        } else {
            RsLog.logDefault("poincare上传进度获取失败" + model?.status)
        }
    }
}
