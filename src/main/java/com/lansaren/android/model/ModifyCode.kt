/*
 * Old and new email plus user id; Gson maps each property to its snake_case JSON key.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModifyCode(
    @SerializedName("new_email")
    val newEmail: String,
    @SerializedName("old_email")
    val oldEmail: String,
    @SerializedName("user_id_str")
    val userId: String
)
