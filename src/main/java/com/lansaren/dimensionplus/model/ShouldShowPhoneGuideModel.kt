/*
 * Holds two integer trigger flags read from JSON keys is_trigger and collection_is_trigger, each 0
 * when absent.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ShouldShowPhoneGuideModel{
    @SerializedName("is_trigger") var isTrigger:Int = 0

    @SerializedName("collection_is_trigger") var collectionIsTrigger:Int = 0
}
