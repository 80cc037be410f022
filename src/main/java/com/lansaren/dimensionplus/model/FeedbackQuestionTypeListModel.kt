/*
 * Gson fills this wrapper from the JSON "list" key, which starts as an empty list.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class FeedbackQuestionTypeListModel {
    @SerializedName("list")
    var list: List<FeedbackQuestionTypeModel> = ArrayList()
}
