/*
 * Immutable Gson form of an auto-scan switch read from the Enable key. toString is written by hand
 * so that trace enter and exit calls wrap it.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.tencent.matrix.trace.core.AppMethodBeat

@Keep
data class PoincareAutoScan(
    @SerializedName("Enable")
    val Enable: Boolean = false,
) {
    override fun toString(): String {
        AppMethodBeat.i(64858)
        val toString = "PoincareAutoScan(Enable=" + Enable + ")"
        AppMethodBeat.o(64858)
        return toString
    }
}
