/*
 * Gson reads one question type as a tag and its content text, both defaulting to empty.
 */
package com.lansaren.dimensionplus.model

import com.google.gson.annotations.SerializedName

class FeedbackQuestionTypeModel {
    @SerializedName("tag")
    var tag: String = ""
    @SerializedName("content")
    var content: String = ""
}
