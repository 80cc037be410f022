package com.lansaren.android.module.algorithm.server

import androidx.annotation.Keep
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Module

/**
 * The server-side algorithm module RsCapture registers by name. No module function is called
 * under "AlgorithmServerModule": the server runs (pano depth submit/poll/download) go through
 * AlgorithmBaseModule (pollingServerPanoDepthUrl, downloadServerPanoDepth,
 * cancelDownloadServerPanoDepth) and the host's CaptureCallback, so this module only takes part in
 * the module scope's lifecycle.
 */
@Keep
@Module(name = "AlgorithmServerModule")
class AlgorithmServerModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }
}
