package com.lansaren.dimensionplus.fragments

import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.widget.PhoneNotUseDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.calroto.android.permission.RsPermission

class ProjectListFragment : BaseFragment() {

    /**
     * Null until openShotPage first runs. Each call replaces it with ids taken from the new model.
     */
    private var mixResult: ProjectMixResult? = null
    private lateinit var layoutManager: LinearLayoutManager
    private var autoRefresh = false
    private var isFiltered = false

    private val dialogController by lazy { DialogController(this) }
    /**
     * This is lazy because requireContext() throws IllegalStateException while the fragment is not
     * attached. The first access must come after attachment.
     */
    private val poincareDeviceVModel by lazy {
        DeviceViewModelFactory(this, PoincareDeviceVModel(requireContext()))
            .getViewModel<PoincareDeviceVModel>()
    }
    private var bannerResult: BannerResult = BannerResult()

    /**
     * Prepares mixResult for model, then shows a permission dialog chosen by device type. The
     * flags are not read here; they only reach checkOpenProjectQuality once permissions are
     * gained.
     */
    fun openShotPage(
        model: ProjectModel,
        autoRefresh: Boolean = false,
        checkProjectQuality: Boolean = true,
        allowToWorkSpace: Boolean = true,
        checkNetwork: Boolean = true,
        checkAccount: Boolean = true
    ) {
        // Both fields are reset before any check. If the phone dialog, a missing sensor or a
        // refused permission stops the flow, mixResult still describes this model, not the
        // previous one.
        isFiltered = false
        mixResult = ProjectMixResult(
            mapId = model.projectId,
            serverProjectId = model.serverProjectId,
            resourceCode = model.resourceCode
        )

        // this.autoRefresh reads the field, which the autoRefresh parameter shadows. The parameter
        // is only passed on to checkOpenProjectQuality. A phone-type model is stopped here unless
        // the field is true.
        if (model.deviceType == DeviceType.PHONE && !this.autoRefresh) {
            // The return below means a blocked phone-type model never reaches a permission dialog.
            // Both callbacks here only open web pages in WebViewActivity.
            PhoneNotUseDialog(requireContext())
                .setTitle(resources.getString(R.string.rs_text_phone_forbid_title))
                .setDesc(resources.getString(R.string.rs_text_phone_forbid_content))
                .setDescSub(resources.getString(R.string.rs_text_phone_forbid_content_sub)) {
                    val url = "http://home.example/school/detail?type=menu1&opspaceCode=wklWye6W45"
                    RsLog.logDefault("跳转到示例学院：$url")
                    WebViewActivity.startWebViewActivity(requireContext(), url, "", false)
                }
                .setRightButton(resources.getString(R.string.rs_text_phone_forbid_other)) {
                    RsLog.logDefault("跳转到示例商城：$searchKeyword")
                    WebViewActivity.startWebViewActivity(requireContext(), searchKeyword, "", false)
                }
                .show2()
            return
        }
        // requireActivity() throws if the fragment is detached, so this method must run while the
        // fragment is attached to an activity.
        val activity = requireActivity()
        val deviceType = model.deviceType
        val title = activity.getString(R.string.rs_text_capture_in_lansaren)
        val tips = activity.getString(R.string.rs_text_permission_open_tip_shoot)
        // The requested permission set depends on the device type's ordinal
        when (deviceType.ordinal) {
            // Ordinals 1, 3 and 4 share one set: location, nearby Wi-Fi devices from API 33, and
            // storage below API 30. They do not ask for the camera.
            1, 3, 4 -> {
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        // The last argument is the grant state at the moment the list is built.
                        // Nothing in this method reads it again.
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .isGranted("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        // S_V2 is API 32, so NEARBY_WIFI_DEVICES is requested only from API 33,
                        // the first level that defines it.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            add(
                                PermissionModel(
                                    "android.permission.NEARBY_WIFI_DEVICES",
                                    R.drawable.icon_permission_find,
                                    activity.getString(R.string.rs_text_permission_open_title_nearby),
                                    activity.getString(R.string.rs_text_permission_use_title_nearby),
                                    activity.getString(R.string.rs_text_permission_use_desc_nearby),
                                    activity.getString(R.string.rs_text_permission_deny_nearby_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.NEARBY_WIFI_DEVICES")
                                )
                            )
                        }
                        // The storage write permission is requested only below API 30 (R). From
                        // API 30 on it is left out of the list.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                // The flow continues only through the gain callback, which passes the caller's
                // flags on unchanged. The denied callback is empty, so a refusal opens nothing.
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
            // Ordinal 2 asks for camera and location, adds Bluetooth scan and connect from API 31,
            // and adds storage below API 30.
            2 -> {
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        add(
                            PermissionModel(
                                "android.permission.CAMERA",
                                R.drawable.rs_icon_permission_camera,
                                activity.getString(R.string.rs_text_permission_open_title_camera),
                                activity.getString(R.string.rs_text_permission_use_title_camera),
                                activity.getString(R.string.rs_text_permission_use_desc_camera),
                                activity.getString(R.string.rs_text_permission_deny_camera_shoot),
                                RsPermission.getRuntime(activity)
                                    .isGranted("android.permission.CAMERA")
                            )
                        )
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .isGranted("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31, which is
                        // why this check is strictly greater than R.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.BLUETOOTH_SCAN",
                                    R.drawable.icon_permission_find,
                                    activity.getString(R.string.rs_text_permission_open_title_bluescan),
                                    activity.getString(R.string.rs_text_permission_use_title_bluescan),
                                    activity.getString(R.string.rs_text_permission_use_desc_bluescan),
                                    activity.getString(R.string.rs_text_permission_deny_bluescan_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.BLUETOOTH_SCAN")
                                )
                            )

                            add(
                                PermissionModel(
                                    "android.permission.BLUETOOTH_CONNECT",
                                    R.drawable.icon_permission_bluetooth,
                                    activity.getString(R.string.rs_text_permission_open_title_blueconnect),
                                    activity.getString(R.string.rs_text_permission_use_title_blueconnect),
                                    activity.getString(R.string.rs_text_permission_use_desc_blueconnect),
                                    activity.getString(R.string.rs_text_permission_deny_blueconnect_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.BLUETOOTH_CONNECT")
                                )
                            )
                        }
                        // Below API 30 storage joins the list. Because of the check above, a
                        // device in this branch never gets both Bluetooth and storage entries.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
            // Ordinal 0 asks for camera and location, plus storage below API 30. It asks for
            // nothing Bluetooth or Wi-Fi related.
            0 -> {
                // The sensor check runs before any permission list is built. Without sensors the
                // user gets a toast and is never asked for permissions.
                if (!DeviceVModel.isPhoneSensorEnabled()) {
                    ToastUtil.showShortMessage(
                        RsBase.instance.getApplication()
                            .getString(R.string.rs_text_phone_no_sensor)
                    )
                    return
                }
                val permissionModels =
                    ArrayList<PermissionModel>().apply {
                        add(
                            PermissionModel(
                                "android.permission.CAMERA",
                                R.drawable.rs_icon_permission_camera,
                                activity.getString(R.string.rs_text_permission_open_title_camera),
                                activity.getString(R.string.rs_text_permission_use_title_camera),
                                activity.getString(R.string.rs_text_permission_use_desc_camera),
                                activity.getString(R.string.rs_text_permission_deny_camera_shoot),
                                RsPermission.getRuntime(activity)
                                    .isGranted("android.permission.CAMERA")
                            )
                        )
                        add(
                            PermissionModel(
                                "android.permission.ACCESS_FINE_LOCATION",
                                R.drawable.icon_permission_location,
                                activity.getString(R.string.rs_text_permission_open_title_location),
                                activity.getString(R.string.rs_text_permission_use_title_location),
                                activity.getString(R.string.rs_text_permission_use_desc_location),
                                activity.getString(R.string.rs_text_permission_deny_location_shoot),
                                RsPermission.getRuntime(activity)
                                    .isGranted("android.permission.ACCESS_FINE_LOCATION")
                            )
                        )
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    activity.getString(R.string.rs_text_permission_open_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_title_storage),
                                    activity.getString(R.string.rs_text_permission_use_desc_storage),
                                    activity.getString(R.string.rs_text_permission_deny_storage_shoot),
                                    RsPermission.getRuntime(activity)
                                        .isGranted("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                    }
                PermissionDialog(activity)
                    .setTitle(title)
                    .setDesc(tips)
                    .addPermissions(permissionModels)
                    .setGainCallback {
                        checkOpenProjectQuality(
                            model,
                            autoRefresh = autoRefresh,
                            checkProjectQuality = checkProjectQuality,
                            allowToWorkSpace = allowToWorkSpace,
                            checkNetwork = checkNetwork,
                            checkAccount = checkAccount
                        )
                    }
                    .setDeniedCallback {

                    }
                    .show2()
            }
        }
    }
}
