/*
 * Listens for the outcome of a capture project opened from the web view, showing errors as a
 * dialog toast. Exit and generate both close the shoot-result watch for watchId, and only a
 * generated project also finishes the hosting activity.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.capture.callbacks.ProjectShootResult
import com.lansaren.android.utils.ToastUtil

internal class OpenProjectResultListener(
    private val watchId: String,
    private val fragment: WebViewFragment
) : ProjectShootResult() {

    override fun onError(projectId: String, flag: Boolean, captureException: CaptureException) {
        // An error only shows its message; the watch stays open until exit or generate.
        ToastUtil.showDialogToast(captureException.msg)
    }

    override fun onExit(projectId: String, flag: Boolean, exception: CaptureException?) {
        super.onExit(projectId, flag, exception)
        RsCapture.closeWatchShootResult(watchId)
    }

    override fun onGenerate(projectId: String) {
        super.onGenerate(projectId)
        RsCapture.closeWatchShootResult(watchId)
        fragment.finishActivity()
    }
}
