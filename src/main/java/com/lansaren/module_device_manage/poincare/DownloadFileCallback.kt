/*
 * Sends download messages from the module to the view model by posting handleDownloadMessage to
 * the main thread, and only logs module errors. The view model is held for the lifetime of this
 * callback.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.execute.Executor
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareDownloadMessage
import com.lansaren.android.module.ModuleException

internal class DownloadFileCallback(
    private val viewModel: PoincareDeviceVModel
) : (PoincareDownloadMessage?, ModuleException?) -> Unit {
    override fun invoke(result: PoincareDownloadMessage?, error: ModuleException?) {
        when (error) {
            // The result may still be null here and is handed to the view model unchanged.
            null -> Executor.instance.postToMain { viewModel.handleDownloadMessage(result) }
            else -> RsLog.logDefault("downloadFile moduleError $error")
        }
    }
}
