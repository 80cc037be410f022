/*
 * Wraps an auto-scan switch under the AutoScan JSON key. The field is nullable, so a missing key
 * leaves it null, and toString then prints AutoScan=null.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.tencent.matrix.trace.core.AppMethodBeat

@Keep
data class PoincareFlags(
    @SerializedName("AutoScan")
    val AutoScan: PoincareAutoScan?,
) {
    override fun toString(): String {
        AppMethodBeat.i(65758)
        val toString = "PoincareFlags(AutoScan=" + AutoScan + ")"
        AppMethodBeat.o(65758)
        return toString
    }
}
