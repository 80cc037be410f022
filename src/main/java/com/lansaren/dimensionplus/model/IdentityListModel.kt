/*
 * Gson reads a list of identities, which stays null when absent, plus the is_need_select_source
 * flag, which is true by default.
 */
package com.lansaren.dimensionplus.model

import com.google.gson.annotations.SerializedName

class IdentityListModel {

    @SerializedName("list")
    var list : List<IdentityModel>? = null

    @SerializedName("is_need_select_source")
    var isNeedSelectSource : Boolean = true
}
