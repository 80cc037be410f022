/*
 * Debug screen that turns project JSON into a local project and opens the shoot flow for it. The
 * JSON is typed into et_json or read from a picked file. File picking goes through a storage
 * permission check. The file is read on the IO dispatcher, and the text is placed in the box back
 * on the main thread. Recover parses the text, forces the device type, saves the project and then
 * opens capture. Every failure is shown as a toast or dialog instead of being thrown.
 */
package com.lansaren.dimensionplus.debug.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.RsCapture
import com.lansaren.android.capture.ShootConfig
import com.lansaren.android.capture.callbacks.ProjectShootResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.calroto.android.commonutils.SafeClickListener
import kotlinx.android.synthetic.main.activity_point_check.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointCheckActivity : RsBaseActivity() {

    /**
     * Supplies the layout whose views (bt_cancel, bt_recover, tv_iniput, et_json) are reached
     * through synthetic properties below.
     */
    override fun getLayoutId() = R.layout.activity_point_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bt_cancel.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }

        })

        bt_recover.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                loadProjectFromInput()
            }

        })

        tv_iniput.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The picker is launched from the trailing lambda of RPermissionCheck, which is
                // given the storage permissions from PermissionUtils.
                RPermissionCheck(
                    this@PointCheckActivity, *PermissionUtils.getStoragePermissions()
                ) {
                    // Pick a file and load its content into the JSON input box
                    RsMediaPicker.getPicker().pick(this@PointCheckActivity, IPicker.Config(), object : IPicker.Callback {
                        override fun onSuccess(path: String) {
                            // lifecycleScope ties the read to this activity, so it is cancelled if
                            // the activity is destroyed; after withContext the code resumes on the
                            // main thread, where et_json can be updated.
                            lifecycleScope.launch {
                                try {
                                    // The picker's path is treated as a URI string and opened
                                    // through contentResolver; a failed parse, open or read is
                                    // caught below and leaves et_json unchanged.
                                    val uri = Uri.parse(path)
                                    val content = withContext(Dispatchers.IO) {
                                        FileUtils.readStreamToString(contentResolver.openInputStream(uri))
                                    }
                                    et_json.setText(content)

                                } catch (e: Exception) {
                                    ToastUtil.showShortMessage("${e.message}")
                                }
                            }
                        }

                        // A picker error only shows its message; the input box keeps its current
                        // text.
                        override fun onError(error: Throwable) {
                            ToastUtil.showShortMessage("${error.message}")
                        }
                    })
                }
            }
        })
    }

    private fun loadProjectFromInput() {
        val editable = et_json.text
        // Empty input is rejected before any parsing, so JsonUtil never sees an empty string.
        if (editable.isEmpty()) {
            ToastUtil.showShortMessage("输入内容不能为空")
        } else {
            try {
                // A parse failure throws and is caught below; device_type is overwritten whatever
                // the JSON held, so every recovered project is opened as GALOIS.
                val projectModel = JsonUtil.fromJson(editable.toString(), ProjectModel::class.java)
                projectModel.device_type = DeviceType.GALOIS.value
                doRecover(projectModel)
            } catch (e: java.lang.Exception) {
                ToastUtil.showShortMessage("${e.message}")
            }
        }
    }

    fun doRecover(model: ProjectModel) {
        // Capture is opened only after saveProject returns true; on false the method shows a toast
        // and returns.
        if (!ProjectDataManager.saveProject("点位查看", model)) {
            ToastUtil.showShortMessage("保存项目失败")
            return
        }

        // Status and local checks are off, orientation is 1 when the debug switch is on and 2
        // otherwise, and setIsAli is true only when the region equals "ali".
        RsCapture.openShoot(
            ShootConfig.Builder()
                .projectId(model.serverProjectId)
                .localProjectId(model.projectId)
                .checkStatus(false)
                .checkLocal(false)
                .orientation(if (Debug.isGaloisOrientationSwitchEnabled()) 1 else 2)
                .sectionEnable(Debug.isAlwaysDisabled())
                .setIsAli(NetWorkAddressConfig.getRegion() == "ali")
                .setCanCaptureByDifferentGalois(true)
                .build(),
            object : ProjectShootResult() {
                // Only onError is overridden; other shoot results fall back to
                // ProjectShootResult's own handling.
                override fun onError(projectId: String, fromOnline: Boolean, captureException: CaptureException) {
                    ToastUtil.showDialogToast(captureException.msg)
                }
            }
        )
    }
}
