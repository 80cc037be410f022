/*
 * Pairs a credit consumption list, read from the JSON key list, with its description; either may
 * be null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TextDetails(
    @SerializedName("list")
    var creditDetails: List<CreditConsumeInfo>?,
    val description: CreditDescription?,
)
