/*
 * Lets a user restore a project from JSON that they either paste into the text field or load from
 * a picked file. The file is read only after storage permissions are granted. Its text is read on
 * the IO dispatcher and written into the same field. The recover button parses the field into a
 * ProjectModel and shows a confirmation dialog that summarizes it. Only confirming that dialog
 * saves the project through ProjectDataManager, and a toast reports whether the save succeeded.
 */
package com.lansaren.dimensionplus.debug.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.calroto.android.commonutils.SafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DataRecoverActivity : RsBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_data_recover
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.bt_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.bt_recover).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                showConfirmDialog()
            }
        })

        findViewById<TextView>(R.id.tv_iniput).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The picker opens only inside the permission callback. The returned path is
                // parsed as a URI and opened through the content resolver, so content URIs work as
                // well as file URIs.
                RPermissionCheck(this@DataRecoverActivity, *PermissionUtils.getStoragePermissions()) {
                    RsMediaPicker.getPicker().pick(this@DataRecoverActivity, IPicker.Config(), object : IPicker.Callback {
                        override fun onError(error: Throwable) {
                            ToastUtil.showShortMessage(error.message.toString())
                        }

                        override fun onSuccess(path: String) {
                            lifecycleScope.launch {
                                try {
                                    val uri = Uri.parse(path)
                                    // Reading runs on Dispatchers.IO, and withContext then resumes
                                    // on the main dispatcher for setText. Any failure while
                                    // parsing the URI, opening the stream or reading it is caught
                                    // below and shown as a toast. In that case the field is left
                                    // unchanged.
                                    val json = withContext(Dispatchers.IO) {
                                        FileUtils.readStreamToString(contentResolver.openInputStream(uri))
                                    }
                                    findViewById<EditText>(R.id.et_json).setText(json)
                                } catch (e: Exception) {
                                    ToastUtil.showShortMessage(e.message.toString())
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    private fun showConfirmDialog() {
        val json = findViewById<EditText>(R.id.et_json).text
        // Only a zero-length field is rejected here. Whitespace-only text passes this check and
        // reaches the JSON parser.
        if (json.isEmpty()) {
            ToastUtil.showShortMessage("输入内容不能为空")
            return
        }
        try {
            // Exceptions thrown while parsing or building the summary go to the catch block, which
            // only shows their message, so no dialog opens.
            val projectModel = JsonUtil.fromJson(json.toString(), ProjectModel::class.java)
            // The summary lists the name, server ID, local ID, point count (scanModels.size) and a
            // readable device-type label, so the user can check the data before saving.
            val msg =
                "请确认项目信息：\n名称：${projectModel.projectName}\n项目ID:${projectModel.serverProjectId}\n本地项目ID:${projectModel.projectId}\n点位数量：${projectModel.scanModels.size}\n拍摄类型：${getDeviceTypeName(projectModel.deviceType)}"

            ConfirmDialog(this).build().setTitle("即将恢复项目").setMessage(msg).setLeftButton("取消") {

            }.setRightButton("确认") {
                // 确认恢复项
                RsLog.logDefault("恢复项目数据：${msg}")
                // Saving happens only from the right button; the left-button handler is empty.
                saveRecoveredProject(projectModel)
            }.show()
        } catch (e: Exception) {
            ToastUtil.showShortMessage(e.message.toString())
        }
    }

    private fun saveRecoveredProject(projectModel: ProjectModel) {
        // The boolean returned by saveProject chooses between the success toast and the failure
        // toast.
        val success = ProjectDataManager.saveProject("恢复项目", projectModel)
        if (success) {
            ToastUtil.showShortMessage("恢复成功")
        } else {
            ToastUtil.showShortMessage("恢复失败")
        }
    }

    /**
     * Four DeviceType values map to display labels. Null and any other value fall through to
     * "unknown".
     */
    fun getDeviceTypeName(type: DeviceType?): String {
        return when (type) {
            DeviceType.GALOIS -> "伽罗华"
            DeviceType.PAN -> "云台拍"
            DeviceType.PHONE -> "手机拍"
            DeviceType.OSCCAMERA -> "全景相机"
            else -> "unknown"
        }
    }

}
