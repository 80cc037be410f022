/*
 * Logs any error it receives and, separately, passes every non-null message to the handler, so a
 * message that comes with an error still reaches the handler.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.module.ModuleException

internal class StartCloseUpCallback(private val onMessage: (json: PoincareOtherMessage) -> Unit) :
    (PoincareOtherMessage?, ModuleException?) -> Unit {

    override fun invoke(data: PoincareOtherMessage?, e: ModuleException?) {
        if (e != null) {
            RsLog.logDefault("stopCloseUp moduleError $e")
        }
        if (data != null) {
            onMessage.invoke(data)
        }
    }

}
