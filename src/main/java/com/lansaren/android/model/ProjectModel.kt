/*
 * ProjectModel holds one capture project's data: Gson fills the fields that carry @SerializedName
 * from server JSON, and local-only fields hold scans, floors, closeups, snapshots, point cloud
 * preview ranges and sensor size. A project is identified by projectId, which falls back to
 * offLineId, together with serverProjectId, and equals and hashCode use only these two. Some
 * getters compute or overwrite values when read: projectName swaps in a placeholder or a name from
 * ProjectDataManager, and deviceType and locationType turn stored integer codes into enums. The
 * companion object fills an existing model from download parameters and download info.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.CmosResult
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.project.download.model.ProjectDownloadInfoModel
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.utils.JsonUtil
import com.calroto.android.rsadapter.IRsAdapterModel

import java.io.Serializable

@Keep
class ProjectModel : Serializable, IRsAdapterModel {

    var isChecked = false
    var checkable = false

    var allowTrafficUpload = false

    @SerializedName(value = "active_space_switch")
    var activeSpaceEnable = false

    @SerializedName(value = "new_drawer")
    var drawer: List<List<ProjectFuncModel>>? = null

    @SerializedName(value = "share_enable_switch")
    var shareEnable = false

    @SerializedName(value = "share_switch")
    var shareSwitch = false

    @SerializedName(value = "link_info")
    var linkInfo: LinkInfo? = null

    @SerializedName(value = "custom_id")
    var customId: Long = 0

    @SerializedName(value = "project_bind_info")
    var bindOrder: BindOrderModel? = null

    @SerializedName(value = "msg_info")
    var msgInfo: VRMessageInfo? = null

    var miniProgramModel: MiniProgramModel? = null

    @SerializedName(value = "is_enforce_align")
    var isEnforceAlign: Boolean? = null

    /**
     * 是否拥有陀螺仪
     */
    @SerializedName(value = "gyroscope_enable")
    var gyroscopeEnable = false

    /**
     * 生成 VR
     */
    @SerializedName(value = "hide_upload_button")
    var generateVr = false

    var isNew = false

    @SerializedName(value = "is_example")
    var isExample = false


    @SerializedName(value = "is_comment_unread")
    var isCommentUnread = false

    /**
     * 最后依次拍摄的配置
     */
    @SerializedName(value = "last_shootSetting")
    var lastShootSetting: PointCloudDensity? = null

    @SerializedName(value = "is_active")
    var isActive = false

    /**
     * Stays 15 when the JSON has no last_walking_s key, because every property has a default, so
     * Gson builds the object through the no-argument constructor before setting the keys it finds.
     */
    @SerializedName(value = "last_walking_s")
    var last_walking_s: Int = 15
    var lastConnectDeviceInfo: ShootDeviceInfo? = null

    @SerializedName(value = "is_shoot_16k")
    var is16kShoot: Int = 0

    /**
     * Cooperation mode: the upload plan sends it as "is_manual_submit".
     */
    var isCooperationMode = false

    var enterTime: Long = 0L

    @SerializedName(value = "view_count")
    var viewCount: Int = 0

    var exitTime: Long = 0L

    var exitException = false

    /**
     * 创建时间
     */
    @SerializedName(value = "create_timestamp")
    var createTimeStr: Long = 0L

    /**
     * 修改时间
     */
    @SerializedName(value = "modify_timestamp")
    var modifyTimeStr: Long = 0L

    /**
     * 创建的timestamp
     */
    var projectCreateTimeStamp: Long = 0

    var isFromNewProject = false

    /**
     * 点赞量
     */
    @SerializedName(value = "thumbs_up_count")
    var thumbsUpCount = 0

    /**
     * Reading an empty projectId copies offLineId into the field and returns it, so offLineId "a1"
     * gives "a1" and stores it. After that the field is no longer empty and will not follow later
     * changes to offLineId. isNullOrEmpty also covers a null that Gson can write by reflection.
     */
    var projectId: String = ""
        get() {
            if (field.isNullOrEmpty()) {
                field = offLineId
            }
            return field
        }

    @SerializedName("offline_id")
    var offLineId: String = ""

    /**
     * The local offline id, which names the project's folder; projectId when no offline id is set.
     */
    val projectOfflineId: String
        get() = offLineId.ifEmpty { projectId }

    /**
     * Every read can overwrite the stored name. An empty name becomes the localized
     * unnamed-project string, which needs RsBase.application to be ready. Once serverProjectId is
     * set, any name ProjectDataManager holds for projectId replaces the stored value, even one set
     * a moment earlier.
     */
    @SerializedName("name")
    var projectName: String = ""
        get() {
            if (field.isEmpty()) {
                field = RsBase.application.resources.getString(R.string.rs_text_unnamed_project)
            }

            if (serverProjectId.isNotEmpty()) {
                ProjectDataManager.getProjectModelName(projectId)?.let {
                    field = it
                }
            }
            return field
        }

    @SerializedName("resource_code")
    var resourceCode: String = ""

    //id
    @SerializedName(value = "project_id")
    var serverProjectId: String = ""

    @SerializedName(value = "work_code")
    var workCode: String = ""

    @SerializedName(value = "format_create_time")
    var projectCreateTime: String = ""

    @SerializedName(value = "format_modify_time")
    var projectModifyTime: String = ""

    @SerializedName(value = "status_name")
    var statusName: String = ""

    @SerializedName("vr_type")
    var vrType: String = "mix"

    @SerializedName("vr_type_name")
    var vrTypeName: String = ""

    @SerializedName("vr_url")
    var vrUrl: String = ""

    @SerializedName("vr_unbranded_link_url")
    var vrUnbrandedLinkUrl: String = ""

    @SerializedName("project_detail_url")
    var projectDetailUrl: String = ""

    @SerializedName("cover_image_url")
    var coverImageUrl = ""

    @SerializedName("project_preview_url")
    var projectPreviewUrl = ""

    @SerializedName("title_picture_url")
    var titlePictureUrl = ""

    @SerializedName(value = "status")
    var status: Int = 1020

    @SerializedName(value = "remark_text")
    var remarkText: String = ""

    @SerializedName(value = "share_description")
    var shareDescription: String = ""

    @SerializedName(value = "share_mini_program_picture_url")
    var shareMiniProgramPictureUrl: String = ""

    @SerializedName("create_time")
    var createTime: String = ""

    @SerializedName("modify_time")
    var modifyTime: String = ""

    @SerializedName("share_picture_url")
    var sharePictureUrl: String = ""

    @SerializedName(value = "submit_identity_type")
    var submitIdentityType: Int = -1

    @SerializedName(value = "active_text")
    val activeText: String = ""

    var projectSubTitle: String = ""

    /**
     * Only shootType drives locationType; this older field is kept for the "shotType" JSON key.
     */
    @Deprecated("")
    @SerializedName(value = "shotType")
    var shotType: Int = 0

    @SerializedName(value = "shoot_type")
    var shootType: Int = 0

    /**
     * Raw device code from the server; read it through deviceType to get the enum.
     */
    @SerializedName("device_type")
    var device_type: Int = 0

    /**
     * Computed on each read. The codes 1, 10, 2, 3 and 4 map to their enums. Any other code,
     * including the default 0, reports an error through CaptureGlobal and returns PHONE, so
     * callers always get a usable type but each read of an unknown code reports again.
     */
    val deviceType: DeviceType
        get() {
            val deviceType = when (device_type) {
                1 -> {
                    DeviceType.PHONE
                }
                10 -> {
                    DeviceType.POINCARE
                }
                2 -> {
                    DeviceType.OSCCAMERA
                }
                3 -> DeviceType.PAN
                4 -> DeviceType.GALOIS
                else -> {
                    CaptureGlobal.instance.reportError("不支持的拍摄类型", "device_type(${device_type}) not support", "需要解决", "ProjectModel=$Companion", null)
                    DeviceType.PHONE
                }
            }


            return deviceType
        }

    /**
     * Returns AR for shootType 1 and LOCAL for 2. Any other value, including the default 0, gives
     * null, so callers must handle a missing location type.
     */
    val locationType: LocationType?
        get() {
            return when (shootType) {
                1 -> {
                    LocationType.AR
                }
                2 -> {
                    LocationType.LOCAL
                }
                else -> null
            }
        }

    var modifiedTime: Long = 0L

    var isShownMultiFloorCaptureGuide = false


    @SerializedName(value = "data_center_h5_url")
    var dataCenterUrl: String = ""

    //扫描Scan信息
    var scanModels: MutableList<ScanModel> = ArrayList()
    var dynamicScanModels: MutableList<DynamicScanModel> = ArrayList()
    var dynamicLineModels: MutableList<DynamicLineModel> = ArrayList()
    // 遥控点
    var pointControls: MutableList<PointControlModel> = ArrayList()
    var deviceCloseupPoints: MutableList<DeviceCloseupModel> = ArrayList()
    /**
     * A HashSet, so closeup models that are equal under their own equals are stored once.
     */
    var allHandleCloseupPoints: HashSet<DeviceCloseupModel> = HashSet()
    var bindCloseupPoints: LinkedHashSet<PointMedias> = LinkedHashSet()
    var closeupList: MutableList<CloseupModel> = ArrayList()
    var featureModels: ArrayList<FeatureModel> = ArrayList()
    var floors: ArrayList<FloorModel> = ArrayList()
    /**
     * Kept as a HashSet, so sections have no fixed order.
     */
    var sections: HashSet<SectionModel> = HashSet()
    var deviceInfo: ShootDeviceInfo? = null
    var maxPointCloudH: Float? = null
    var minPointCloudH: Float? = null
    var maxTrajectoryH: Float? = null
    var minTrajectoryH: Float? = null

    //对应数据库
    public var dbVersionIndex: Long = 0
    var poincareDeviceName: String = ""
    public var dbVersion = ""
    @SerializedName(value = "error_info")
    public var errorInfo: ErrorInfo? = null
    //归属身份
    var identity = ""
    var uid = ""
    var isManualNamed = true
    var entityCode = ""

    var isDownloadProject = false

    //CMOS尺寸,1000w:10311936,2100w:20887680
    var cmosInfo = CmosResult.DEFAULT
    /**
     * Filled from the sensor size in the download info, alongside cmosInfo.
     */
    var cmosHeight = 0
    var cmosWidth = 0

    var isNeedShootContinue = false

    //展示是否选择划入回收站
    var isInRecycle = false

    var recycledTime: Long = 0

    var renderSnapshot: RenderSnapshot? = null

    @SerializedName(value = "pv")
    var pv: String = ""
    @SerializedName(value = "uv")
    var uv: String = ""

    var hasCompleteInstallInspection = false

    var uploadProgress: Int = 0

    /**
     * The "local_inverted_updown_ids" key is still read from and written to JSON, even though the
     * name says local.
     */
    @SerializedName(value = "local_inverted_updown_ids")
    var localInvertedUpDownFeatureIds = HashSet<String>() //是否翻转
    var pointSizeScale = 50     //点大小
    var pointDensity = 100   //密度
    var hasShowCollectDistanceGuideFlag = false    // 是否显示过采集距离引导

    //拍摄信息
    var installInspectionShootNames: MutableList<String> = ArrayList()

    //快照
    var snapshots: MutableMap<String, ProjectSnapshot> = LinkedHashMap()

    /**
     * Flag paired with pcPreviewTopY and pcPreviewBottomY, which hold the last preview edges and
     * stay null until set.
     */
    var needUpdatePcPreviewRangeValue = true

    /**
     * 上一次点云预览上边y值
     */
    public var pcPreviewTopY: Float? = null
    /**
     * 上一次点云预览下边y值
     */
    public var pcPreviewBottomY: Float? = null

    /**
     * projectId is read through its getter, so an empty projectId is compared as offLineId. Models
     * that share an offline id are unequal when only one has a serverProjectId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectModel) return false
        if (projectId != other.projectId) return false
        if (serverProjectId != other.serverProjectId) return false
        return true
    }

    override fun hashCode(): Int {
        // Only the fields equals compares. Reading projectId here goes through its getter, which
        // can write to that field.
        var result = projectId.hashCode()
        result = 31 * result + serverProjectId.hashCode()
        return result
    }

    /**
     * Reading projectName here runs its getter, which can change the stored name. The value
     * printed as offlineId is projectId, which is offLineId only when projectId was empty.
     */
    fun getDesc(): String {
        return "名称=$projectName"+" 项目id=$serverProjectId"+" 项目状态=${ProjectStatus.getStatueName(status,false)}"+" offlineId=$projectId"+" deviceType=$device_type"+" scanSize=${scanModels.size}"+" createTime=$projectCreateTime"
    }

    /**
     * Gson reads fields directly rather than through getters, so the JSON shows the raw
     * projectName and projectId, not the placeholder or fallback values. It also includes every
     * scan, floor and closeup collection.
     */
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
    /**
     * Each ProjectModel reports the same adapter style, the companion constant type.
     */
    override fun getDataStyle(): Int = type

    companion object {

        val type: Int = 1087118256

        const val defaultCmosWidth = 3712L
        const val defaultCmosHeight = 2778L

        /**
         * Only exact pixel counts match. For example, 3712 × 2778 = 10311936 gives TEN_MILLION and
         * 20887680 gives TWENTY_MILLION. Any other product, including 0, gives ERROR.
         */
        fun sizeToCmos(size: Int): CmosResult {
            return when (size) {
                10311936 -> CmosResult.TEN_MILLION
                20887680 -> CmosResult.TWENTY_MILLION
                else -> CmosResult.ERROR
            }
        }

        /**
         * Changes the model passed in and returns nothing. It fills the version, ids, times,
         * device, sensor, type, name and owner fields from the download parameters and info.
         */
        fun completeProjectModelFromDownload(model: ProjectModel, downloadParam: ProjectDownloadParam, downloadInfo: ProjectDownloadInfoModel, dbVersionIndex: Long) {
            model.dbVersion = downloadInfo.dbVersion
            model.dbVersionIndex = dbVersionIndex
            model.serverProjectId = downloadParam.serverProjectId
            // projectId and offLineId get the same value, so the getter never needs its fallback
            // for downloaded projects.
            model.projectId = downloadParam.offlineId
            model.offLineId = downloadParam.offlineId
            model.createTime = downloadParam.model.createTime
            model.projectCreateTime = downloadParam.model.projectCreateTime
            val shootDeviceInfo = ShootDeviceInfo().also {
                it.deviceId = downloadInfo.machineId
                it.hardWareVersion = downloadInfo.hardwareVersion
            }
            model.deviceInfo = shootDeviceInfo
            model.isNew = false

            //设置CMOS
            val cmosInfo = sizeToCmos((downloadInfo.sensorHeight * downloadInfo.sensorWidth).toInt())
            model.cmosInfo = cmosInfo
            model.cmosHeight = downloadInfo.sensorHeight.toInt()
            model.cmosWidth = downloadInfo.sensorWidth.toInt()

            // Stores the enum's code so the deviceType getter can map it back.
            model.device_type = downloadParam.deviceType.value
            // Because serverProjectId is already set, later reads of projectName may still return
            // a name from ProjectDataManager instead of this one.
            model.projectName = downloadParam.name
            // uid and identity become empty strings when UserCenter returns null, so these fields
            // are never null.
            model.uid = UserCenter.instance.getUid() ?: ""
            model.identity = UserCenter.instance.getIdentity() ?: ""
            model.isManualNamed = true
            model.shootType = LocationType.LOCAL.value
        }
    }


}
