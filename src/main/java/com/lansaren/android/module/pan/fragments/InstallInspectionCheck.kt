/*
 * Runs the gimbal installation check after a pan capture. It picks a field of view, writes IMU
 * info into the low and high resolution folders, waits on the view model, then gets a JSON result
 * from resolveWorkspacePath. That JSON is saved as gimbal_anomaly_detection.json inside the low
 * folder, and the folder is then renamed to the shooting id under scanDir. Six named checks are
 * read in a fixed order, and the first one not in the normal state opens PanInstallInspectionFrag
 * with the matching type. If all pass, the project is marked as inspected and an event is
 * reported. Every outcome posts its UI work through postWrapped and calls exitPanActivity first.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.pan.R
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ToastUtil
import java.io.File
import org.json.JSONObject

/**
 * 云台 安装检测
 */
internal class InstallInspectionCheck(
    private val panShootFrag: PanShootFrag,
    private val lowDir: File,
    private val highDir: File,
    private val shootingId: String?,
    private val scanDir: File
) : () -> Unit {

    /**
     * Results show only through postWrapped blocks, files on disk and project model changes. Any
     * Exception after the IMU write, including a JSONException from a missing check, ends in the
     * generic failure toast.
     */
    override fun invoke() {
        // Falls back to 70 when the selected camera is null. Example: with the wide camera off, a
        // normal hfov of 65 and a stored device rotation of 72, the result is 72. With a stored -1
        // it stays 65, and if the normal camera is also null it is 70. The wide camera's hfov is
        // never replaced by the stored value.
        var imuFov: Float
        if (panShootFrag.panShootVModel.isWideCameraOn) {
            imuFov = panShootFrag.wideCameraHelper.wideCamera?.hfov ?: 70f
        } else {
            imuFov = panShootFrag.wideCameraHelper.normalCamera?.hfov ?: 70f
            // 设备存储的值为 -1 时沿用相机的 fov
            if (CaptureGlobal.instance.getDeviceRotation(DeviceType.PAN) != -1.0f) {
                imuFov = CaptureGlobal.instance.getDeviceRotation(DeviceType.PAN)
            }
        }
        // writeImuInfo sits outside the try, so an exception there is not turned into the failure
        // toast.
        RsLog.logTimeStart("isForInstallInspection createImu")
        panShootFrag.panShootVModel.writeImuInfo(
            imuFov,
            lowDir,
            highDir,
            panShootFrag.projectDataModel.is16kShoot()
        )
        RsLog.logTimeEnd("isForInstallInspection createImu")
        try {
            // The id is recorded before the check runs, so it stays in installInspectionShootNames
            // even when the check later fails.
            shootingId?.let {
                panShootFrag.projectDataModel.projectModel.installInspectionShootNames.add(
                    it
                )
            }
            panShootFrag.panShootVModel.awaitLatch()

            //--------- 云台安装检测 -----------
            val path = panShootFrag.panShootVModel.resolveWorkspacePath(
                lowDir.absolutePath,
                panShootFrag.panShootVModel.shotConfig?.scanId
            )
            // Null or whitespace-only output counts as a failure: nothing is written or renamed,
            // and the low folder keeps its name.
            if (path == null || path.isBlank()) {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    ToastUtil.showLongToast("云台安装检测失败")
                }
                return
            }
            // The returned string is JSON text, not a path. Because it is parsed before the
            // append, text that is not a JSON object throws into the catch without reaching disk.
            val testJsonObject = JSONObject(path)
            // Stored inside lowDir before the rename, so the result moves with the folder to its
            // new name.
            FileUtils.appendStringToFile(
                path,
                File(lowDir, "gimbal_anomaly_detection.json")
            )
            //--------- 云台安装检测 -----------
            val newFile = shootingId?.let { File(scanDir, it) }
            // The Boolean from renameTo is ignored, and success is judged by whether the target
            // exists afterwards. A null shooting id always logs the failure, and a failed rename
            // does not stop the checks below.
            newFile?.let { lowDir.renameTo(it) }
            if (newFile == null || !newFile.exists()) {
                RsLog.logFormatted("云台安装检测，低清文件夹重命名失败了")
            }
            // optString returns an empty string, not null, when state is missing. A texture_check
            // object without state therefore counts as failed, while a missing texture_check
            // object counts as passed.
            val textureCheckObj = testJsonObject.optJSONObject("texture_check")
            val textureState = textureCheckObj?.optString("state")
            if (textureCheckObj == null || textureState == null || textureState == "normal") {
            } else {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    val panInstallInspectionFrag = PanInstallInspectionFrag()
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.TextureCheck
                    )
                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }
            // The remaining checks use getJSONObject and getString, so a missing section or state
            // throws JSONException and ends in the failure toast instead of an inspection page.
            // The order is texture, invert, horizon, vertical, occlusion, skew, and only the first
            // failure is shown.
            if (testJsonObject.getJSONObject("invert_check").getString("state") == "normal") {
            } else {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    val panInstallInspectionFrag = PanInstallInspectionFrag()
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.Invert
                    )
                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }

            if (testJsonObject.getJSONObject("horizon_check").getString("state") == "normal") {
            } else {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    val panInstallInspectionFrag = PanInstallInspectionFrag()
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.HorizonCkeckError
                    )
                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }

            if (testJsonObject.getJSONObject("vertical_check").getString("state") == "normal") {
            } else {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    val panInstallInspectionFrag = PanInstallInspectionFrag()
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.VerticalCheckError
                    )
                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }

            if (testJsonObject.getJSONObject("occlusion_check").getString("state") == "normal") {
            } else {
                val panInstallInspectionFrag = PanInstallInspectionFrag()
                // Left, right and bottom each map to their own occlusion type. Any other
                // occlusion_edge value leaves setInspectionType uncalled before the fragment is
                // added. Unlike the other checks, this fragment is built before posting.
                val berlinCheck = testJsonObject.getJSONObject("occlusion_check").getString("occlusion_edge")
                if(berlinCheck == "left"){
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.OcclusionCheckErrorLeft
                    )
                }else if(berlinCheck == "right"){
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.OcclusionCheckErrorRight
                    )
                }else if(berlinCheck == "bottom"){
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.OcclusionCheckErrorBottom
                    )
                }
                postWrapped {
                    panShootFrag.exitPanActivity()

                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }

            if (testJsonObject.getJSONObject("skew_check").getString("state") == "normal") {
            } else {
                postWrapped {
                    panShootFrag.exitPanActivity()
                    val panInstallInspectionFrag = PanInstallInspectionFrag()
                    panInstallInspectionFrag.setInspectionType(
                        PanInstallInspectionFrag.PanInstallInspectionType.Skew
                    )
                    panShootFrag.requireActivity().supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.content_container,
                            panInstallInspectionFrag,
                            "PanInstallInspectionFrag"
                        )
                        .commitAllowingStateLoss()
                }
                return
            }

            // 完成安装检测
            postWrapped {
                panShootFrag.exitPanActivity()
                // Set only here, after all six checks report normal.
                panShootFrag.projectDataModel.projectModel.hasCompleteInstallInspection = true
                ToastUtil.showShortMessage(
                    RsBase.instance.getApplication().getString(R.string.rs_text_install_inspection_success)
                )
                val deviceInfo = panShootFrag.commonShootVModel.connectResult.value
                // JSONObject.put with a null value removes the key, so device_id is left out when
                // the connect result or any link in the chain is null.
                val dic = JSONObject()
                    .put("device_id", deviceInfo?.deviceInfo?.scanResultModel?.deviceId)
                    .put("page_type", "success")
                    .put("project_id", panShootFrag.projectDataModel.projectId)
                    .put("offline_id", panShootFrag.projectDataModel.offlineId)
                // The success event uses the name onPanInstallInspectionErrorShow and carries
                // page_type success.
                panShootFrag.digVModel.dig(
                    DigRequest(
                        "onPanInstallInspectionErrorShow",
                        dic.toString(),
                        "onPanInstallInspectionErrorShow"
                    )
                )
            }


        } catch (e: Exception) {
            // Covers any Exception thrown by the latch wait, path resolution, JSON reads or file
            // work. The trace and message are logged before the failure toast.
            e.printStackTrace()
            RsLog.logFormatted("云台安装检测算法异常,e=$e")
            postWrapped {
                panShootFrag.exitPanActivity()
                ToastUtil.showLongToast("云台安装检测失败")
            }
        }

    }
}
