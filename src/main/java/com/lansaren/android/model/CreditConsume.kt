/*
 * Holds credit consumption data parsed by Gson from snake_case JSON keys, where only textDetails
 * may be null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep prevents shrinking from renaming fields that Gson fills by reflection.
 */
@Keep
data class CreditConsume(
    @SerializedName("credit_consume_value") var creditConsumeValue: Int,
    @SerializedName("credit_consume_text") var creditConsumeText: String,
    @SerializedName("credit_shortfall_url") var creditShortfallUrl: String,
    @SerializedName("enough_left") var enoughLeft: Boolean,
    @SerializedName("text_detail") var textDetails: TextDetails?,
)
