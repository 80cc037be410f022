package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply of the entity-code check (getValidateInfo): whether the code passed, and the code and name
 * of the entity it was checked against.
 */
@Keep
class ValidateModel {
    @SerializedName("is_validate_res")
    var isValidateRes: Boolean = false

    @SerializedName("entity_code")
    var entityCode: String = ""

    @SerializedName("entity_name")
    var entityName: String = ""
}
