/*
 * Exposes one module method that opens the QR scanner screen and passes its outcome back to the
 * module caller. openScan puts a closure into ScanQrcodeActivity's static resultCallback and then
 * starts that activity, which calls the closure when it closes. That static field is the only
 * state the two classes share. onDestroy clears it so no reply reaches a destroyed module.
 */
package com.lansaren.android.module.qrcode

import android.content.Intent
import androidx.annotation.Keep
import com.lansaren.android.base.RsBase
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module

@Module(name = "QrcodeModule")
@Keep
class QrcodeModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    override fun onDestroy() {
        ScanQrcodeActivity.resultCallback = null
    }

    override fun onCreate() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    @Method("openScan")
    fun openScan(moduleCallback: ModuleCallback) {
        // Only one callback is held at a time, so a second openScan chains to the earlier one and
        // each caller is answered once.
        val previousCallback = ScanQrcodeActivity.resultCallback
        // The activity calls the callback on every back press, so this flag keeps each caller to a
        // single reply.
        var replied = false
        ScanQrcodeActivity.resultCallback = { result, exception ->
            previousCallback?.invoke(result, exception)
            if (!replied) {
                replied = true
                // A non-null exception is turned into a ModuleException with an empty result;
                // otherwise the scanned text is sent with no error.
                exception?.run {
                    moduleCallback.onReply(ModuleException(exception.code, exception.msg), "")
                    Unit
                } ?: run {
                    moduleCallback.onReply(null, result)
                }
            }
        }
        val topActivity = RsBase.instance.application
        val intent = Intent(topActivity, ScanQrcodeActivity::class.java)
        // The application context is not an Activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        topActivity.startActivity(intent)
    }
}
