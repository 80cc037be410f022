/*
 * Passes a path to the module server's extUtilsRevealInFinder call asynchronously. The reply
 * callback is empty, so callers get back no result or error.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel

class ExtUtilsVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val moduleServer by lazyModuleServer()

    fun openFileInFileManager(path: String) {
        moduleServer.invokeAsync(
            extUtilsRevealInFinder.param.call(path),
            extUtilsRevealInFinder.reply.toCallback {

            }
        )
    }
}
