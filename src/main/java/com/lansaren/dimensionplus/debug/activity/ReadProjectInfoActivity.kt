/*
 * Debug screen that lets the user pick a zipped project, unpacks it into the external cache and
 * shows the built project model, or its error message, in a text field. A click runs a permission
 * check, which opens the media picker. The picker's success callback starts a coroutine bound to
 * the activity lifecycle, shows a loading dialog, does all file work on the IO dispatcher and then
 * fills the EditText back on the main thread. Any exception along that path dismisses the dialog
 * and shows its message as a toast.
 */
package com.lansaren.dimensionplus.debug.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.project.ProjectFileUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.ZipUtils
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.calroto.android.commonutils.SafeClickListener
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadProjectInfoActivity : RsBaseActivity() {

    override fun getLayoutId() = R.layout.activity_read_project_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_iniput).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The lambda passed last opens the picker once the permissions from
                // PermissionUtils have been checked.
                RPermissionCheck(
                    this@ReadProjectInfoActivity,
                    *PermissionUtils.requiredPermissions()
                ) {
                    RsMediaPicker.getPicker().pick(this@ReadProjectInfoActivity, IPicker.Config(), object : IPicker.Callback{

                        override fun onSuccess(path: String) {
                            // lifecycleScope cancels this work if the activity is destroyed
                            // mid-import.
                            lifecycleScope.launch {
                                val dialog = CommonLoadingDialog(this@ReadProjectInfoActivity)
                                try {
                                    // The picked path is parsed as a URI so that contentResolver
                                    // can open it as a stream.
                                    val selectedUri = Uri.parse(path)
                                    dialog.show2()
                                    // Copy the picked zip into the cache, unzip it and read the project info from the first entry
                                    val str = withContext(Dispatchers.IO) {
                                        val tempFolder = File(externalCacheDir, "projectInfo")
                                        // Each pick overwrites the same cache file.
                                        val zipFile = File(externalCacheDir, "txt.zip")
                                        // A folder left from an earlier import is cleared so old
                                        // entries don't mix with new ones.
                                        if (tempFolder.exists()) {
                                            FileUtils.deleteDirectory(tempFolder.absolutePath)
                                        } else {
                                            tempFolder.mkdirs()
                                        }
                                        FileUtils.copyStream(
                                            contentResolver.openInputStream(selectedUri),
                                            FileOutputStream(zipFile)
                                        )
                                        val unzipFile = ZipUtils.unzipFile(zipFile, tempFolder, "")
                                        val pair = ProjectFileUtils
                                            .buildProjectModel(dir = unzipFile[0])
                                        // The model's text is shown if one was built; otherwise
                                        // the error's msg is shown.
                                        pair.first?.toString() ?: pair.second?.msg
                                    }
                                    dialog.dismiss2()
                                    findViewById<EditText>(R.id.et_json).setText(str)
                                } catch (e: Exception) {
                                    dialog.dismiss2()
                                    // A null message shows as the text "null".
                                    ToastUtil.showShortMessage(e.message.toString())
                                }
                            }
                        }

                        // Picker failures happen before the dialog is created, so they only need a
                        // toast.
                        override fun onError(error: Throwable) {
                            ToastUtil.showShortMessage(error.message.toString())
                        }

                    })
                }
            }
        })

    }
}
