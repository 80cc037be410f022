/*
 * Sets the app up to run without a server and runs project export through the normal upload path.
 * When the build channel is the offline one, initOfflineUser turns on offline mode, creates a
 * fixed local user, saves the default user config for that user, and registers a capture callback
 * with debug mode on. uploadToLocal starts ProjectUploadVModel for a project. It follows that
 * project's events through DerivedNoticeCenter to show percentage progress, then a dialog with the
 * zip path or a failure toast. initOfflineUser must run before anything reads offlineMode or
 * currentUser, and loadingDialog is shared state that each export replaces.
 */
package com.lansaren.dimensionplus.offline

import android.app.Application
import android.content.Context
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runDelayed
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog2
import com.lansaren.dimensionplus.App
import com.lansaren.dimensionplus.model.UserConfigModel
import com.lansaren.dimensionplus.model.UserModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.UploadListener
import com.ellario.android.viewmodel.helper.derived.params.UploadFileParam

object OfflineManager {
    /**
     * Java callers read this as OfflineManager.isOfflineMode(); only initOfflineUser sets it, and
     * nothing here sets it back to false.
     */
    @JvmStatic
    @get:JvmName("isOfflineMode")
    var offlineMode = false
        private set
    /**
     * Stays null unless initOfflineUser ran in offline mode.
     */
    @JvmStatic
    var currentUser: UserModel? = null
        private set
    /**
     * Holds the dialog of the most recent uploadToLocal call; the listener callbacks read this
     * field, not a local copy.
     */
    var loadingDialog: CommonLoadingDialog2? = null
        private set
    @JvmStatic
    val baseUrl = "http://127.0.0.1"
    const val userConfigKey = "userConfig"
    const val gatewayUserConfigKey = "gatewayUserConfig"
    /**
     * Default per-user configuration with capture permissions per device type, scan parameters and
     * the project drawer menu. initOfflineUser parses it into UserConfigModel; invalid JSON here
     * would make that parse fail at startup.
     */
    const val defaultUserConfigJson = """{
    "bind_entity_code_text": "关联店铺",
    "business_call_switch": true,
    "buy_h5_url": "",
    "can_edit_avatar": true,
    "capture_perms": {
        "galois": {
            "ar_locate": false,
            "bind_entity_code_enable": false,
            "bind_info": {
                "is_required": false,
                "notice": "请录入业务绑定信息"
            },
            "enable": true,
            "failed_recommend": false,
            "global_recommend": false,
            "connect_locate": false,
            "point_view": false,
            "manual_align": false,
            "no_model": true,
            "project_bind_enable": false,
            "quality_score": 0,
            "shoot_16k_enable": false
        },
        "pan_tilt": {
            "ar_locate": true,
            "bind_entity_code_enable": false,
            "bind_info": {
                "is_required": false,
                "notice": "请录入业务绑定信息"
            },
            "enable": true,
            "failed_recommend": false,
            "global_recommend": true,
            "connect_locate": false,
            "point_view": true,
            "manual_align": false,
            "no_model": true,
            "project_bind_enable": false,
            "quality_score": 0,
            "shoot_16k_enable": false
        },
        "pano_camera": {
            "ar_locate": true,
            "bind_entity_code_enable": false,
            "bind_info": {
                "is_required": false,
                "notice": "请录入业务绑定信息"
            },
            "enable": false,
            "failed_recommend": true,
            "global_recommend": true,
            "connect_locate": false,
            "point_view": true,
            "manual_align": false,
            "no_model": true,
            "project_bind_enable": false,
            "quality_score": 0,
            "shoot_16k_enable": false
        },
        "phone": {
            "ar_locate": false,
            "bind_entity_code_enable": false,
            "bind_info": {
                "is_required": false,
                "notice": "请录入业务绑定信息"
            },
            "enable": false,
            "failed_recommend": false,
            "global_recommend": false,
            "connect_locate": false,
            "point_view": false,
            "manual_align": false,
            "no_model": false,
            "project_bind_enable": false,
            "quality_score": 79,
            "shoot_16k_enable": false
        },
        "poincare": {
            "ar_locate": false,
            "bind_entity_code_enable": false,
            "enable": false,
            "failed_recommend": false,
            "global_recommend": false,
            "connect_locate": false,
            "point_view": false,
            "manual_align": false,
            "no_model": false,
            "project_bind_enable": false,
            "quality_score": -1,
            "shoot_16k_enable": false
        }
    },
    "collect_params": {
        "camera_id": 4,
        "complete_scan": {
            "circle_num": 2,
            "frame_num": 8,
            "pitch_angle": [
                20,
                -20
            ]
        },
        "pan_tilt_fov": 63.095104,
        "phone_fov": 93.06149,
        "quick_scan": {
            "circle_num": 1,
            "frame_num": 8,
            "pitch_angle": [
                -10
            ]
        }
    },
    "my_datacenter_url": "",
    "follow_joint_enable_cyclops": true,
    "galois_nr_shoots": 5,
    "help_center_url": "",
    "is_need_agreement": false,
    "avif_enable_pano_camera": 1,
    "16k_avif_enable_pan_tilt": 1,
    "avif_enable_pan_tilt": 1,
    "pan_tilt_pointcloud_3d": true,
    "is_pan_tilt_shoot_focus": false,
    "avif_enable_phone": 1,
    "local_project_drawer": [
        [

        ],
        [
            {
                "customId": 0,
                "enable": true,
                "status": [

                ],
                "subtitle": "",
                "switch": false,
                "title": "修改项目",
                "type": 3,
                "url": ""
            },
            {
                "customId": 0,
                "enable": true,
                "status": [

                ],
                "subtitle": "",
                "switch": false,
                "title": "导出项目",
                "type": 100,
                "url": ""
            }
        ],
        [
            {
                "customId": 0,
                "enable": true,
                "status": [

                ],
                "subtitle": "",
                "switch": false,
                "title": "项目详情",
                "type": 4,
                "url": ""
            },
            {
                "customId": 0,
                "enable": true,
                "status": [

                ],
                "subtitle": "",
                "switch": false,
                "title": "重命名",
                "type": 6,
                "url": ""
            },
            {
                "customId": 0,
                "enable": true,
                "status": [

                ],
                "subtitle": "",
                "switch": false,
                "title": "删除项目",
                "type": 5,
                "url": ""
            }
        ]
    ],
    "open_member_h5_url": "",
    "open_member_switch": false,
    "pan_collect_params": {
        "frame_num": 9,
        "hd_frame_num": 9,
        "pan_fov": 63.095104
    },
    "is_imu_black": false,
    "lansaren_mall_switch": true,
    "select_points_by_ai": false,
    "share_member_switch": false
}"""

    /**
     * Both steps are in this one method, so offline mode can only be enabled at the same time the
     * user and config are prepared.
     */
    fun initOfflineUser(app: Application) {
        // Matches the build channel exactly; any other channel leaves offlineMode false, and the
        // rest of the method does nothing.
        if (App.channel == "OFFLINE") {
            offlineMode = true
        }
        if (offlineMode) {
            // Local placeholder user whose config is stored under its id
            currentUser = UserModel().apply {
                user_id = "0000000000"
                display_name = "-(离线名称)"
                identity = "000000"
                identityHanZi = "-(离线身份)"
                defaultDevicesList = listOf(3, 4)
            }
            // The preference key is user_id followed by identity, and userConfigKey is passed as
            // the last argument. The value is the config re-serialized from a UserConfigModel, not
            // the raw literal, so the stored JSON has the form that the model produces.
            SPUtils.put(
                app,
                currentUser!!.user_id + currentUser!!.identity,
                JsonUtil.toJson(
                    JsonUtil.fromJson(
                        defaultUserConfigJson,
                        UserConfigModel::class.java
                    )
                ),
                userConfigKey
            )

            // The callback is added on every offline call, so calling initOfflineUser twice would
            // register it twice.
            val callback = CaptureGlobalCallBack
            CaptureGlobal.addCallback(callback)
            CaptureGlobal.setDebugMode(true)
        }
    }

    /**
     * Runs on the thread that can show dialogs, because it creates and shows loadingDialog
     * directly before the upload starts.
     */
    fun uploadToLocal(context: Context, data: ProjectModel) {
        // A new dialog is created for each export, bound to the screen that started it.
        loadingDialog = CommonLoadingDialog2(context)
        loadingDialog!!.setDesc("项目导出中，请等待...")
        loadingDialog?.show2()
        var successCount = 0
        // One file for the project itself plus one per scan model; for example, 3 scan models give
        // fileCount 4.
        val fileCount = 1 + data.scanModels.size

        // Shows the export progress in the loading dialog and reports the result
        val uploadListener = object : UploadListener {
            override fun onSingleFileUploadSucceeded(uploadFileParam: UploadFileParam) {
                // The count is raised on the callback's thread, and the posted block reads it
                // later, so the percentage uses the count at the moment that block runs.
                successCount++
                postWrapped {
                    // Truncates toward zero: with fileCount 3, one success gives 33 and three
                    // successes give 100.
                    val progress = (successCount * 100f / fileCount).toInt()
                    loadingDialog!!.setDescAndShow("项目导出中，${progress}%")
                    // Reaching 100 only means every file was handed off; after 200 ms the text
                    // changes to the packaging message, which stays until onUploadSucceeded or
                    // onUploadFailed dismisses the dialog.
                    if (progress >= 100) {
                        runDelayed(200) {
                            loadingDialog!!.setDescAndShow("导出项目打包中\n项目越大打包时间越久，请耐心等待.")
                        }
                    }
                }
            }

            override fun onUploadPaused(uploadFileParam: UploadFileParam) {}

            override fun onUploadResumed(uploadFileParam: UploadFileParam) {}

            // Fires once for the whole project, after the per-file callbacks, and replaces the
            // progress dialog with a result dialog naming the zip path for data.projectId.
            override fun onUploadSucceeded(uploadFileParam: UploadFileParam) {
                postWrapped {
                    loadingDialog?.dismiss2()
                    RsUiCommon2ButtonBottomDialog(context)
                        .setTitle("导出成功")
                        .setDesc("已导出到：${ProjectFileManager.getProjectZipFile(data.projectId)?.absolutePath}")
                        .setConfirmButton("知道了") {
                            it.dismiss3()
                        }
                        .setCancelButton("") {

                        }.show3()
                }
            }

            // Errors reported here do nothing here; only onUploadFailed dismisses the dialog and
            // shows a message.
            override fun onUploadError(uploadFileParam: UploadFileParam, rsException: RsException) {
            }

            override fun onUploadCancelled(uploadFileParam: UploadFileParam) {
            }

            // Dismisses the loading dialog and shows the exception text in a short toast.
            override fun onUploadFailed(uploadFileParam: UploadFileParam, rsException: RsException) {
                postWrapped {
                    loadingDialog?.dismiss2()
                    ToastUtil.showShortMessage("导出失败 $rsException")
                }
            }

            override fun onUploadCompleted(uploadFileParam: UploadFileParam) {
            }

            override fun onChunkUploaded(uploadFileParam: UploadFileParam) {
            }
        }
        // The listener is registered under the project id before the upload starts, so events
        // fired as soon as the upload begins still reach it.
        DerivedNoticeCenter
            .registerShootFileUploadListener(data.projectId, uploadListener)
        // A project with no server id gets its own local id recorded as its mapping before the
        // upload pipeline runs.
        if (data.serverProjectId.isEmpty()) {
            ProjectDataManager.projectIdMapToLocal(data.projectId, data.projectId)
        }
        // Uploads the model that ProjectDataManager holds for this id rather than the data
        // argument; if none is found, the method returns without starting an upload.
        ProjectUploadVModel.uploadProject(
            ProjectDataManager.getProjectModel(data.projectId) ?: return
        )
    }
}
