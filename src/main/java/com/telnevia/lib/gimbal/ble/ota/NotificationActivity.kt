/*
 * An Activity whose onCreate runs in native code, while its companion initializer calls
 * StubApp.interface11 once, when the class is first loaded.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.app.Activity
import android.os.Bundle

import sulpnoisnemid.eeslaer.moc.StubApp

class NotificationActivity : Activity() {

    // Implemented in native code
    external override fun onCreate(savedInstanceState: Bundle?)
    /**
     * Only passes the focus change to the default Activity handling.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {
        init {
            StubApp.interface11(24602)
        }
    }
}
