/*
 * Gets the device OAID through the MSA SDK native library, then keeps it in memory and under the
 * preference key rs_oaid. init must run first, because it stores the Application and builds a
 * DemoHelper with this object as its updater. Before init, every helper call is skipped by the
 * null-safe calls. loadOaid asks the helper for device ids, and onIdsUpdated reads helper.oaid and
 * saves it.
 */
package com.lansaren.lib.oaid

import android.app.Application
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.SPUtils

object RSOAID : DemoHelper.AppIdsUpdater {

    private var application: Application? = null

    var logOn = false

    private var helper: DemoHelper? = null
    private var oaid: String = ""

    /**
     * Runs on first access to RSOAID, so the native library is loaded before any helper call. If
     * the library is missing, loadLibrary throws.
     */
    init {
        RsLog.logOaid("loadLibrary")
        System.loadLibrary("msaoaidsec")
    }

    override fun onIdsUpdated(value: String?) {
        requestOaidPermission()
        // The value argument is not used. The id is read from the helper, and a null id becomes an
        // empty string.
        oaid = helper?.oaid ?: ""
        SPUtils.put("rs_oaid", oaid)
    }

    fun init(application: Application, logOn: Boolean, pemAssertName: String) {
        this.application = application
        this.logOn = logOn
        RsLog.logOaid("init logOn $logOn")
        helper = DemoHelper(this, pemAssertName)
        helper?.logOn = logOn
    }

    fun loadOaid() {
        helper?.getDeviceIds(application, true, false, false)
    }

    fun requestOaidPermission() {
        RsLog.logOaid("requestOaidPermission")
        if (helper?.isPermissionRequestSupported() == true) {
            if (helper?.canRequestPermission() == true && helper?.shouldRequestPermission() == true) {
                helper?.requestPermission(application, object : IPermissionCallbackListener {
                        override fun onAskAgain(asPermissions: MutableList<String>) {
                            RsLog.logOaid("requestOaidPermission onAskAgain ${asPermissions.joinToString(",")}")
                        }

                        override fun onDenied(dePermissions: MutableList<String>) {
                            RsLog.logOaid("requestOaidPermission onDenied ${dePermissions.joinToString(",")}")
                        }

                        override fun onGranted(grPermission: Array<out String>) {
                            RsLog.logOaid("requestOaidPermission onGranted ${grPermission.joinToString(",")}")
                            // 授权后重新获取 OAID
                            helper?.getDeviceIds(application, true, false, false)
                        }
                    })
            }
        }
    }

    fun getOaid(): String {
        // While the cached id is empty, each call reads the stored value again.
        if (oaid.isEmpty()) {
            oaid = SPUtils.get("rs_oaid", "").toString()
        }
        return oaid
    }

}
