/*
 * Gson fills these classes from the detail reply. Each nested class mirrors one JSON object or
 * array element, and @SerializedName gives every JSON key. The lists stay null when the reply
 * omits them, while customInfo starts as an empty CustomInfo.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A VR project's details (getVRProjectDetail): the project card, its operation log, the shoot
 * devices and the products made from it, and the floor table a download needs.
 */
@Keep
class VRProjectInfoModel {
    @SerializedName("custom_info")
    var customInfo: CustomInfo = CustomInfo()

    /**
     * Entries carry the same four fields as VRProjectInfoLogModel's id, result, color and time.
     */
    @SerializedName("operation_log")
    var operationLog: List<OperationLog>? = null

    @SerializedName("shoot_lists")
    var shootLists: List<LabelValue>? = null

    @SerializedName("product_lists")
    var productLists: List<LabelValue>? = null

    @Keep
    class CustomInfo {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("project_id")
        var projectId: String? = null

        @SerializedName("create_time")
        var createTime: String? = null

        @SerializedName("area_text")
        var areaText: String? = null

        @SerializedName("observer_count_text")
        var observerCountText: String? = null

        @SerializedName("user_name")
        var userName: String? = null

        @SerializedName("phone_or_email")
        var phoneOrEmail: String? = null

        @SerializedName("status_text")
        var statusText: String? = null

        /** Floor name to real floor value. */
        @SerializedName("floors")
        var floors: HashMap<String, Int> = HashMap()

        /**
         * The floor table again, as a list where each entry pairs a name with its key (the real
         * floor value) instead of the floors map. It is null when the reply omits it.
         */
        @SerializedName("new_floors")
        var newFloors: List<NewFloorModel>? = null
    }

    /**
     * A missing key reads as 0 and a missing name as "", so a floor value of 0 looks the same as
     * an absent one.
     */
    @Keep
    class NewFloorModel {
        /** Real floor value. */
        @SerializedName("key")
        var key: Int = 0

        @SerializedName("name")
        var name: String = ""
    }

    @Keep
    class OperationLog {
        @SerializedName("event_id")
        var eventId: String? = null

        @SerializedName("event_text")
        var eventText: String? = null

        @SerializedName("text_color")
        var textColor: String? = null

        @SerializedName("trigger_time")
        var triggerTime: String? = null
    }

    @Keep
    class LabelValue {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("value")
        var value: String? = null
    }
}
