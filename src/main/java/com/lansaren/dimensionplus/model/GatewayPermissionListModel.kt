/*
 * Models the gateway permission response as plain holders that Gson fills by reflection: a list of
 * permission entries plus one ConfigModel of device and capture settings. Each @SerializedName
 * gives the JSON key, and a field without one is read under its own property name. Initializers
 * act as defaults when a key is absent, because Gson starts from the no-argument constructor. A
 * private setter only stops Kotlin callers from reassigning the value, since Gson writes the
 * backing field directly.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.alibaba.fastjson.JSONObject
import com.google.gson.annotations.SerializedName
import com.lansaren.android.model.AppGaloisCollectParams
import com.lansaren.android.model.CaptureRangeModel
import com.lansaren.android.model.CloseupConfig
import com.lansaren.android.model.PhoneCaptureGuide
import com.lansaren.android.utils.TrashConfig
import java.util.ArrayList
import java.util.LinkedHashMap

@Keep
class GatewayPermissionListModel {

    /**
     * One permission entry; isAccess and isExisted arrive as integer flags and stay 0 when the
     * response omits them.
     */
    @Keep
    class GatewayPermissionModel {
        @SerializedName("name")
        var name: String = ""

        @SerializedName("key")
        var key: String = ""

        @SerializedName("is_access")
        var isAccess: Int = 0

        @SerializedName("is_existed")
        var isExisted: Int = 0
    }

    @SerializedName("list")
    var list: List<GatewayPermissionModel> = ArrayList()

    /**
     * Starts as an empty ConfigModel, so its nested defaults still apply when the response has no
     * "config" key.
     */
    @SerializedName("config")
    var config: ConfigModel = ConfigModel()

    @Keep
    class AppOfficialWebsiteModel {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("url")
        var url: String? = null
    }

    @Keep
    class ConfigModel {
        @SerializedName("app_galois_collect_params")
        var appGaloisCollectParams: AppGaloisCollectParams? = null
            private set

        @SerializedName("rtk_control")
        var rtkControl: Int = 0
            private set

        /**
         * Typed as a fastjson JSONObject, so the settings under this key are left untyped instead
         * of being bound to a fixed class.
         */
        @SerializedName("galois_shoot_config")
        var galoisShootConfig: com.alibaba.fastjson.JSONObject? = null

        @SerializedName("point_stitching_params")
        var point_stitching_params: String? = null
            private set

        @SerializedName("collect_close_up_pictures")
        var closeupConfig: CloseupConfigs? = null
            private set

        @SerializedName("app_official_website")
        var appOfficialWebsite: AppOfficialWebsiteModel? = null

        @SerializedName("poincare_collect_image_mode")
        var poincare_collect_image_mode: Int = 0
            private set

        @SerializedName("pan_elec_machine_detection")
        var pan_elec_machine_detection: String? = null
            private set

        @SerializedName("pan_collect_frame_extraction")
        var pan_collect_frame_extraction: Int = 0
            private set

        @SerializedName("app_phone_capture_guiding")
        var appPhoneCaptureGuiding: List<PhoneCaptureGuide>? = null

        /**
         * A response without this key leaves an empty list rather than null.
         */
        @SerializedName("pan_collect_interval_time")
        var panCollectIntervalTime: List<PanCollectIntervalTime> = emptyList()

        @SerializedName("pan_collect_motor")
        var pan_collect_motor: PanMotor? = null
            private set

        @SerializedName("pan_collect_focus")
        var pan_collect_focus: PanShootFocus? = null
            private set

        @SerializedName("shot_realtime_transfer")
        var shotRealtimeTransfer: String = ""

        /**
         * The JSON key "cyaline_type" differs from the property name, so searches for the key will
         * not find this property by its name.
         */
        @SerializedName("cyaline_type")
        var cyclopsAlineMode: CyalineType? = null
            private set

        /**
         * Gson fills val fields by reflection as well, so val only blocks reassignment from Kotlin
         * code.
         */
        @SerializedName("device_collect_point_max")
        val device_collect_point_max: deviceCollectPointMaxModel = deviceCollectPointMaxModel()

        @SerializedName("performance_collect_tips")
        var performanceCollect: Map<String, PerformanceCollectModel>? = null
            private set

        @SerializedName("collect_put_point_distance")
        val capture_range_check: CaptureRangeModel =  CaptureRangeModel()

        @SerializedName("app_pointcloud_colorization")
        val app_pointcloud_colorization: PointcloudColorization = PointcloudColorization()

        @SerializedName("app_pointcloud_density")
        var app_pointcloud_density: PointCloudDensity? = null
            private set

        /**
         * Without an annotation, the key is the property name, so the response must spell it
         * "app_ab_version" exactly; the same holds for app_poincare_cut_param, app_floor_set,
         * app_trash_config and g1_installation_config.
         */
        val app_ab_version: AppBbVersion = AppBbVersion()


        /**
         * Values are parsed as Gson's generic types, so a number such as 3 arrives as the Double
         * 3.0, and nested objects arrive as maps.
         */
        @SerializedName("app_galois_collect_params_default")
        val appGaloisCollectParamsDefault: Map<String, Any> = LinkedHashMap()

        var app_poincare_cut_param : AppPoincareCutParam? = null
            private set

        val app_floor_set : AppFloorSet = AppFloorSet()

        val app_trash_config: TrashConfig = TrashConfig()

        @SerializedName("lansaren_help_config")
        val lansarenHelpConfig: Map<String, HelpUrlModel> = LinkedHashMap()

        @SerializedName("galois_capture_speed")
        val galoisCaptureSpeed: GaloisCaptureSpeed = GaloisCaptureSpeed()

        @SerializedName("device_collect_api")
        val deviceCollectAPI: DeviceCollectAPI = DeviceCollectAPI()

        @SerializedName("vr_index_type")
        val vrIndexType: VrIndexTypeConfig = VrIndexTypeConfig()

        var g1_installation_config: String? = null
            private set

        @Keep
        class PointCloudDensity {
            /**
             * The density is kept as the text "0.05", so callers must parse it before using it as
             * a number.
             */
            @SerializedName("galois")
            val galois: String = "0.05"
        }

        @Keep
        class PanMotor {
            @SerializedName("up_motor_speed")
            val up_motor_speed: Int = 3

            @SerializedName("down_motor_speed")
            val down_motor_speed: Int = 3
        }

        @Keep
        class PanShootFocus {
            @SerializedName("focus_type")
            val focus_type: String = "af"

            @SerializedName("mf_value")
            val mf_value: String = "1.0"
        }
    }

    /**
     * Bounds and value are numeric strings, and the defaults span "0" to "2147483647"
     * (Int.MAX_VALUE), so an entry that gives only value "0.5" covers that whole range.
     */
    @Keep
    class PanCollectIntervalTime {

        @SerializedName("start")
        var start: String = "0"

        @SerializedName("end")
        var end: String = Int.MAX_VALUE.toString()

        @SerializedName("value")
        var value: String = "0.2"
    }

    /**
     * Gson cannot build this without its constructor argument, so the constructor is skipped and
     * galois holds only what the "galois" key supplies.
     */
    @Keep
    data class CloseupConfigs(@SerializedName("galois") val galois: CloseupConfig)

    /**
     * The keys are "name" and "value", taken from the property names.
     */
    @Keep
    data class CyalineType(val name: String, val value: Int)

    /**
     * The keys are galois, phone, single_lens and pan_tilt. A response that sends only phone = 50
     * leaves galois at 0 and the other two at 100.
     */
    @Keep
    class deviceCollectPointMaxModel {
        var galois: Int = 0
        var phone: Int = 100
        var single_lens: Int = 100
        var pan_tilt: Int = 100
    }

    @Keep
    class HelpUrlModel {
        @SerializedName("description")
        var description: String = ""

        @SerializedName("url")
        var url: String = ""
    }

    /**
     * Read from the "default" key, which is a Kotlin soft keyword and works here as a property
     * name.
     */
    @Keep
    class PerformanceCollectModel {
        @SerializedName("default")
        var default: PerformanceCollectValueModel? = null
    }

    @Keep
    class PerformanceCollectValueModel {
        @SerializedName("tips")
        var tips: PerformanceCollectTipsModel? = null

        /**
         * Stays true unless the response sets it, so a tip without this key does not block
         * collection.
         */
        @SerializedName("can_collect")
        var canCollect: Boolean = true
    }

    @Keep
    class PerformanceCollectTipsModel {
        @SerializedName("buttons")
        var buttons: List<PerformanceCollectTipsButtonModel>? = null

        @SerializedName("content")
        var content: String? = null

        @SerializedName("title")
        var title: String? = null
    }

    @Keep
    class PerformanceCollectTipsButtonModel {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("url")
        var url: String? = null
    }

    @Keep
    class PointcloudColorization {
        var cyclops: String = ""
        var galois: String = ""
    }

    @Keep
    class GaloisShootConfigModel {
        @SerializedName("hdr_amount")
        var hdr_amount: Int = 3

        @SerializedName("exp_index_max")
        var exp_index_max: Int = 52
    }

    /**
     * The defaults are 15, 60 and 100 for the three precision levels when the response omits them.
     */
    @Keep
    class GaloisCaptureSpeed {
        @SerializedName("ordinary_precision")
        var ordinaryPrecision: Int = 15

        @SerializedName("high_precision")
        var highPrecision: Int = 60

        @SerializedName("super_precision")
        var superPrecision: Int = 100
    }

    @Keep
    class AppBbVersion {
        var stability_enable = false
            private set
    }

    @Keep
    class  AppPoincareCutParam {
        /**
         * Stays null when the key is absent, so callers can tell a missing height from a sent 0.
         */
        var top_high : Float? = null
    }

    @Keep
    class AppFloorSet {
        var open_check : Boolean = false
    }

    @Keep
    class DeviceCollectAPI {

        @SerializedName("scan_progress_report")
        var scanProgressReport: String? = null

        @SerializedName("api_package_index")
        var apiPackageIndex: String? = null

        @SerializedName("scan_cos_url")
        var scanCosUrl: String? = null
    }

    @Keep
    class VrIndexTypeConfig {


        /**
         * An explicit JSON null replaces these default labels with null, which is why every label
         * is nullable.
         */
        @SerializedName("mix")
        var mix: String? = "协作采集"

        @SerializedName("aerophoto")
        var aerophoto: String? = "倾斜摄影"

        @SerializedName("pancam")
        var pancam: String? = "全景相机"

        @SerializedName("pano")
        var pano: String? = "全景图转VR"

        @SerializedName("pantile")
        var pantile: String? = "云台"

        @SerializedName("poincare")
        var poincare: String? = "庞加莱"

        @SerializedName("galois")
        var galois: String? = "伽罗华"

        @SerializedName("phone")
        var phone: String? = "手机"

        /**
         * import is a hard Kotlin keyword, so the property takes another name while the annotation
         * keeps the JSON key.
         */
        @SerializedName("import")
        var importType: String? = "手动导入"

    }


}
