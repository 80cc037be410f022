package com.ellario.android.viewmodel

import android.widget.Toast

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog

/**
 * This action is used to log and display a toast notification when duplicate points are found.
 */
class RepeatFilterToast(
    private val repeatCount: Int?,
    private val shootVModel: GaloisShootVModel
) : Function0<Unit> {
    /**
     * Uses the application context, so no Activity is held. Toast needs a thread with a Looper.
     */
    override fun invoke() {
        // A null repeatCount is rendered as "null" in the message.
        val message = "发现${repeatCount} 个点位与项目点位重复，已自动过滤"
        RsLog.logDevice("${shootVModel.logTag} $message")
        Toast.makeText(RsBase.instance.application, message, Toast.LENGTH_SHORT).show()
    }
}
