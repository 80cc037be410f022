/*
 * Carries runid and task_id strings mapped through Gson names. Both are empty until set.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SubMitPhoneOriginDataModel {
    @SerializedName("runid")
    var runId: String = ""

    @SerializedName("task_id")
    var taskId: String = ""

}
