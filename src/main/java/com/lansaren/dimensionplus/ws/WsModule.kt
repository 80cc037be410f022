/*
 * Module registered as WsModule with one exposed method, which forwards a WsRecorder's event,
 * action and extra to sendActionCommand on the KeepAliveService singleton.
 */
package com.lansaren.dimensionplus.ws

import androidx.annotation.Keep
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.android.ws.WsRecorder
import com.calroto.android.wsupload.KeepAliveService

@Module(name = "WsModule")
@Keep
class WsModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {

    /**
     * The moduleCallback argument is never invoked, so nothing is reported back to the caller.
     */
    @Method("doWsEventAction")
    fun doWsEventAction(wsRecorder: WsRecorder, moduleCallback: ModuleCallback) {
        KeepAliveService.getInstance().sendActionCommand(wsRecorder.event,wsRecorder.action,wsRecorder.extra
        )
    }

    /**
     * The lifecycle hooks are empty because the module keeps no state to set up or release.
     */
    override fun onCreate() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}
}
