/*
 * One adapter row of credit info with separately colored main, left and right text, parsed by
 * Gson.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class CreditConsumeInfo(
    val type: String,
    val text: String,
    @SerializedName("text_color") val textColor: String,
    @SerializedName("left_text") val leftText: String,
    @SerializedName("left_color") val leftColor: String,
    @SerializedName("right_text") val rightText: String,
    @SerializedName("right_color") val rightColor: String
) : IRsAdapterModel {
    /**
     * The style is the hash of type, so rows with equal types share a view style.
     */
    override fun getDataStyle(): Int = type.hashCode()
}
