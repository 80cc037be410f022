/*
 * Sends a WsRecorder to the module server as a ws event action call. It logs the recorder before
 * the call and the reply's value when it arrives, and the server is resolved lazily on the first
 * send.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.ws.WsRecorder

class WsVModel(
    moduleScope: ModuleScope
) : RsViewModel(moduleScope) {

    private val serverLazy = lazyModuleServer()
    private val server by serverLazy

    fun sendRecord(wsRecorder: WsRecorder) {
        RsLog.logWsDig("ws $wsRecorder")
        server.invokeAsync(
            callParam = wsModuleDoWsEventAction.param.call(wsRecorder),
            callback = wsModuleDoWsEventAction.reply.toCallback { e ->
                RsLog.logDig("ws $e")
            }
        )
    }
}
