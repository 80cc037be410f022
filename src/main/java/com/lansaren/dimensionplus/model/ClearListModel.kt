/*
 * Gson model that sorts id strings into three lists, can clean, can delete and not found, plus an
 * error object.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ClearListModel {
    @SerializedName("can_clean")
    var canClean = listOf<String>()

    @SerializedName("can_delete")
    var canDelete = listOf<String>()

    @SerializedName("not_found")
    var notFound = listOf<String>()

    @SerializedName("error_data")
    var errorData = ClearErrorDataModel()

    /**
     * Declares no fields, so any content under error_data is dropped on parsing.
     */
    class ClearErrorDataModel
}
