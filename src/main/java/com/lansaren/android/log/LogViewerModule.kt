/*
 * Module registered under the name LogViewerModule whose open method launches the log viewer for a
 * path; its lifecycle hooks do nothing.
 */
package com.lansaren.android.log

import androidx.annotation.Keep
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module

@Module(name = "LogViewerModule")
@Keep
class LogViewerModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    @Method("open")
    fun openLog(logPath: String, callback: ModuleCallback?) {
        LogViewerActivity.start(moduleScope.context, logPath)
        // The reply is sent right after the start request, before the log has been read or shown.
        callback?.onReply(null)
    }
}
