/*
 * Scan matrix payload: type, rows, cols, dt and float values from JSON key data.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScanDataMatrix(
    @SerializedName("type_id") val typeId: String,
    val rows: Int,
    val cols: Int,
    val dt: String,
    @SerializedName("data") val matrixValue: Array<Float>
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanDataMatrix) return false
        // Arrays use reference equality by default, so contentEquals compares values elementwise.
        return typeId == other.typeId && rows == other.rows && cols == other.cols &&
            dt == other.dt && matrixValue.contentEquals(other.matrixValue)
    }

    override fun hashCode(): Int {
        // Constant 0 keeps equal matrices hashing alike.
        return 0
    }
}
