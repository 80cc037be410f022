/*
 * Holds the user configuration that Gson reads from JSON through the @SerializedName keys, and
 * @Keep stops shrinking from removing or renaming the class. Per-device capture permissions sit in
 * capturePerms. Each can…/get… query sends its DeviceType through deviceTypeToKey, looks up that
 * key's PermissionModel and reads one field from it. If the device has no entry, the query returns
 * false, or -1 for the panorama score, or null for the bind parameters, so callers never need a
 * null check on the map. Because the class has a no-arg constructor, each field keeps its
 * initializer when its key is absent.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.model.BindParam
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PanCollectParams
import com.lansaren.android.model.ProjectFuncModel

@Keep
class UserConfigModel {
    @SerializedName("is_need_agreement")
    var isNeedAgreement = false

    @SerializedName("can_edit_avatar")
    var canEditAvatar = false

    @SerializedName("capture_perms")
    var capturePerms: Map<String, PermissionModel> = LinkedHashMap()

    @SerializedName("bind_entity_code_text") // 文档编号设置
    var bindProjectText: String = ""

    @SerializedName("lansaren_mall_switch")
    var lansarenMallSwitch = false

    @SerializedName("is_imu_black")
    var phoneShootForbid = false

    /**
     * The value is 5 whenever the config omits galois_nr_shoots.
     */
    @SerializedName("galois_nr_shoots")
    var galoisNrShoots = 5

    @SerializedName("local_project_drawer")
    var localProjectDrawer: List<List<ProjectFuncModel>>? = null

    /**
     * This flag is an Int, unlike the Boolean switches, and it is 0 when the key is absent.
     */
    @SerializedName("avif_enable_pan_tilt")
    var isPanAvifEnable: Int = 0

    @SerializedName("16k_avif_enable_pan_tilt")
    var isPan16kAvifEnable: Int = 0

    @SerializedName("is_pan_tilt_shoot_focus")
    var isPanTiltShootFocus: Boolean = false

    /** ## 云台 */

    @SerializedName("pan_collect_params")
    var panCollectParams: PanCollectParams? = null
    @SerializedName("pan_tilt_pointcloud_3d")
    var isPanPointCloud3D: Boolean = false

    @SerializedName("buy_h5_url") //  我的订单 h5地址
    var buyH5Url = ""

    @SerializedName("help_center_url") //  帮助中心  h5地址
    var helpCenterUrl = ""

    @SerializedName("open_member_h5_url") //  开通会员跳转h5 地址
    var openMemberH5Url = ""

    @SerializedName("open_member_switch") //  开通会员按钮开关
    var openMemberSwitch = false

    @SerializedName("share_member_switch") // 推荐有奖
    var shareMemberSwitch = false

    @SerializedName("my_datacenter_url") // 我的数据
    var dataCenterUrl = ""

    @SerializedName("collect_params")
    var collectParams: CollectParams = CollectParams()

    @SerializedName("select_points_by_ai")
    var selectPointsByAI: Boolean = false

    @SerializedName("avif_enable_phone")
    var isPhoneAvifEnable: Int = 0

    @SerializedName("avif_enable_pano_camera")
    var isOSCAvifEnbale: Int = 0

    @SerializedName("follow_joint_enable_cyclops")
    var followJointEnableCyclops: Boolean = false

    /**
     * Unlike the other switches, this one defaults to true when the key is absent.
     */
    @SerializedName("business_call_switch")
    var business_call_switch: Boolean = true

    /**
     * The when covers all five DeviceType constants with no else branch. If a constant is added to
     * DeviceType, this stops compiling until the new constant is given a key.
     */
    private fun deviceTypeToKey(type: DeviceType): String {
        return when (type) {
            DeviceType.PAN -> "pan_tilt"
            DeviceType.GALOIS -> "galois"
            DeviceType.OSCCAMERA -> "pano_camera"
            DeviceType.PHONE -> "phone"
            DeviceType.POINCARE -> "poincare"
        }
    }

    fun canFailedRecommend(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.failedRecommend ?: false
    }


    fun canGlobalRecommend(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.globalRecommend ?: false
    }

    fun getPanoScore(deviceType: DeviceType): Int {
        // The result is -1 when capturePerms has no entry for the device; for example,
        // getPanoScore(PHONE) returns -1 if there is no "phone" key.
        return capturePerms[deviceTypeToKey(deviceType)]?.qualityScore ?: -1
    }

    fun isPanShootFocus(): Boolean {
        return isPanTiltShootFocus
    }

    fun canArAlign(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.arAlign ?: false
    }

    /**
     * This returns null, not a default object, when the device has no entry or when its entry has
     * no bindInfo.
     */
    fun getBindParam(deviceType: DeviceType): BindParam? {
        return capturePerms[deviceTypeToKey(deviceType)]?.bindInfo
    }


    fun canLocalAlign(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.localAlign ?: false
    }

    fun canLocalPly(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.localPly ?: false
    }

    fun canNoModel(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.noModel ?: false
    }


    fun canManualAlign(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.manualAlign ?: false
    }


    /**
     * The keys are spelled out here instead of going through deviceTypeToKey, so a renamed key
     * must be changed in both places.
     */
    fun isShootEnabled(deviceType: DeviceType): Boolean {
        return when (deviceType) {
            DeviceType.PAN -> capturePerms["pan_tilt"]?.enable ?: false
            DeviceType.POINCARE -> capturePerms["poincare"]?.enable ?: false
            DeviceType.GALOIS -> capturePerms["galois"]?.enable ?: false
            DeviceType.OSCCAMERA -> capturePerms["pano_camera"]?.enable ?: false
            DeviceType.PHONE -> capturePerms["phone"]?.enable ?: false
        }
    }

    fun can16kShoot(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.shoot16KEnable ?: false
    }

    fun canBindProject(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.bindEnable ?: false
    }

    /**
     * 项目绑定设备排序
     */
    fun canProjectBindOrder(deviceType: DeviceType): Boolean {
        return capturePerms[deviceTypeToKey(deviceType)]?.projectBindEnable ?: false
    }
}
