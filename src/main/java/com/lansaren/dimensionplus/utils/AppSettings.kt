/*
 * Holds process-wide login and enabled flags; login() logs, then sets isLoggedIn to true.
 */
package com.lansaren.dimensionplus.utils

import com.lansaren.android.log.RsLog

object AppSettings {

    var isLoggedIn = false
    fun login() = let {
        RsLog.logDefault("AppSettings onLogin")
        isLoggedIn = true
    }

    var enabled = true
}
