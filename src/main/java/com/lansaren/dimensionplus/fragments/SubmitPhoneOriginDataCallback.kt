/*
 * Handles the submitPhoneOriginData response: it logs the raw result, then calls successCallback
 * with the returned runId and taskId, or logs the error and calls failCallback.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseGatewayModel
import com.lansaren.dimensionplus.model.SubMitPhoneOriginDataModel
import com.lansaren.dimensionplus.net.DataRepository

internal class SubmitPhoneOriginDataCallback(
    private val failCallback:()->Unit,
    private val successCallback: (runId:String,taskId: String) -> Unit,
) : (DataRepository.RsData<BaseGatewayModel<SubMitPhoneOriginDataModel>>) -> Unit {

    override fun invoke(it: DataRepository.RsData<BaseGatewayModel<SubMitPhoneOriginDataModel>>) {
        RsLog.logDefault("服务端全景深度apiServiceNew.submitPhoneOriginData返回" + it.error + it.data?.data)
        // Only the outer data is checked here; a response with no error but null data counts as
        // failure.
        if (it.error == null && it.data != null) {
            successCallback(it.data.data.runId,it.data.data.taskId)
        } else {
            RsLog.logDefault("服务端全景深度submitPhoneOriginData 错误e:" + it.error + "\t" + it.errorMessage)
            failCallback()
        }
    }
}
