/*
 * Holds one identity entry that Gson fills from JSON and that a list adapter shows. Properties
 * without @SerializedName match JSON keys by their own names, such as is_biz or user_code, while
 * annotated ones map snake_case keys onto camelCase names. The text getter returns name whenever
 * its own value is empty, so a label shows as long as name is set. isSelected and is_default start
 * false and are plain mutable flags.
 */
package com.lansaren.dimensionplus.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
class IdentityModel : IRsAdapterModel{
    
    var is_biz : Boolean = false
    var biz_user_code : String = ""
    var user_code : String = ""
    var identity_code : String = ""
    var name : String = ""
    var user_id : String = ""
    // Falls back to the name when no text is set
    var text: String = ""
        get() {
            return if (TextUtils.isEmpty(field)) {
                name
            } else field
        }
    var source : String = ""
    var vr_template : String = "commerce"
    var is_owner : Boolean = false

    /**
     * The -1 default here and on teamType stays when the reply lacks the key.
     */
    @SerializedName("charge_level")
    var chargeLevel : Int = -1

    @SerializedName("charge_level_text")
    var chargeLevelText : String = ""

    @SerializedName("default_devices")
    var defaultDevicesList : List<Int> = emptyList()

    @SerializedName("team_type")
    var teamType : Int = -1

    var avatar: String = ""
    var nick_name: String = ""

    var introduction: String = ""

    var isSelected : Boolean = false

    var is_default : Boolean = false

    /**
     * Every identity reports the same fixed style number to the adapter.
     */
    override fun getDataStyle(): Int {
        return 1344704747
    }
}
