/*
 * Logs the outcome of deleting a project on the server; the result is not used for anything else.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.net.DataRepository.RsData

internal object DeleteServerProjectResultHandler : (RsData<Any>) -> Unit {
    override fun invoke(it: RsData<Any>) {
        // A reply with no error but null data still counts as a failure. Success needs both no
        // error and non-null data.
        if (it.error != null || it.data == null) {
            RsLog.logDefault("删除项目错误e:${it.error}\t${it.message}")
        } else {
            RsLog.logDefault("删除项目成功")
        }
    }
}
