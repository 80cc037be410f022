/*
 * Screen for entering or loading text into the et_json field and running it through
 * RsShell.executeAll, reporting the result with a toast and a shell log line. The tv_iniput button
 * runs a permission check and then opens the media picker. The picked path is parsed as a Uri,
 * read to a string on the IO dispatcher, and written back into the field. bt_recover sends
 * whatever the field holds at click time to execute, which shows a loading dialog that either
 * result callback dismisses.
 */
package com.lansaren.dimensionplus.debug.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.shell.RsShell
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.calroto.android.commonutils.SafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShellActivity : RsBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.bt_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }

        })
        findViewById<TextView>(R.id.bt_recover).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Text is read at click time, so edits made after loading a file are what gets
                // executed; an empty field is passed on unchanged.
                val s = findViewById<EditText>(R.id.et_json).text.toString()
                execute(s)
            }
        })
        findViewById<TextView>(R.id.tv_iniput).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The picker opens only from inside the RPermissionCheck lambda, after the
                // PermissionUtils.requiredPermissions() check.
                RPermissionCheck(this@ShellActivity, *PermissionUtils.requiredPermissions()) {
                    RsMediaPicker.getPicker().pick(this@ShellActivity, IPicker.Config(), object : IPicker.Callback {
                        override fun onSuccess(path: String) {
                            // Launched on lifecycleScope, so the coroutine is cancelled with the
                            // activity before setText can run on a destroyed screen.
                            lifecycleScope.launch {
                                try {
                                    val uri = Uri.parse(path)
                                    // Only the stream read moves to Dispatchers.IO; setText runs
                                    // back in the launching context.
                                    val json = withContext(Dispatchers.IO){
                                        FileUtils.readStreamToString(contentResolver.openInputStream(uri))
                                    }
                                    findViewById<EditText>(R.id.et_json).setText(json)
                                } catch (e: Exception) {
                                    ToastUtil.showShortMessage(e.message.toString())
                                }
                            }
                        }

                        override fun onError(error: Throwable) {
                            ToastUtil.showShortMessage(error.message.toString())
                        }
                    })
                }
            }
        })
    }

    private fun execute(s: String) {
        // Shown before the call and dismissed in both result callbacks, so it stays up until one
        // of them fires.
        val dialog = LoadingDialog.Builder(this).build()
        dialog.show()
        // The second argument is an empty lambda, so that callback does nothing; the third
        // receives exe and msg and logs them with the failure text.
        RsShell.executeAll(
            s, {},
            { exe: String, msg: String ->
                postWrapped {
                    dialog.dismiss()
                    RsLog.logShell("执行失败 $exe $msg")
                    ToastUtil.showShortMessage("执行失败，failed")
                }
            }, {
                postWrapped {
                    dialog.dismiss()
                    RsLog.logShell("执行成功")
                    ToastUtil.showShortMessage("执行成功，success")
                }
            })
    }

    /**
     * onCreate looks up bt_cancel, bt_recover, tv_iniput and et_json, so all four ids must exist
     * in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_shell
    }
}
