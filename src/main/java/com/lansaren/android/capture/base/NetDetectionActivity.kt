/*
 * Shows a screen that runs a TraceTask against the host typed into the text field and displays
 * what it reports. A tap on the trace button clears the result view, configures and starts the
 * task with this activity as its TaskCallBack, then shows a loading dialog. The task answers
 * through three callbacks. onFinished appends output and scrolls to the bottom. onError appends
 * and toasts the failure. onUpdate closes the loading dialog and offers to copy the collected text
 * to the clipboard.
 */
package com.lansaren.android.capture.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.lansaren.android.log.RsLog
import com.lansaren.android.networkdetection.task.TaskCallBack
import com.lansaren.android.networkdetection.task.TraceTask
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.ClipboardUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.CommonLoadingDialog

class NetDetectionActivity : BaseActivity(), TaskCallBack {

    /**
     * Created in onCreate. Until then, the safe calls on it do nothing.
     */
    var loadingDialog: CommonLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Lets the content extend under the status bar and asks for dark status-bar icons.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.cbase_layout_activity_netdetection)
        loadingDialog = CommonLoadingDialog(this)
        // Prefills the host so a trace can start without typing.
        findViewById<EditText>(R.id.et_url).setText("www.netcheck.example")
        findViewById<Button>(R.id.bt_trace).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val button: Button = v as Button
                // Callbacks append rather than replace, so output from an earlier run must be
                // cleared before starting.
                findViewById<TextView>(R.id.tv_result).text = ""
                val task = TraceTask(
                    application,
                    findViewById<EditText>(R.id.et_url).getText().toString(),
                    this@NetDetectionActivity
                )
                // Identity, app name, code and domain are set before start so the task has them
                // when it runs.
                task.setUid(DeviceUtils.getUid(this@NetDetectionActivity))
                task.setAppName("NetworkDetection")
                task.setAppCode("01")
                task.setDomain(DeviceUtils.getDomain(this@NetDetectionActivity))
                task.setDebug(true)
                task.start()
                // The dialog is shown after start and is dismissed in onUpdate.
                loadingDialog?.setDesc(getString(R.string.rs_text_network_detecting))
                loadingDialog?.showDialog()
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(this@NetDetectionActivity, it)
        }
    }

    private fun onBackClicked(activity: NetDetectionActivity, view: View) {
        activity.finish()
    }

    /**
     * Opens a dialog that cannot be cancelled by tapping outside. Its copy button reads the result
     * text at the moment of the tap, so output appended after this dialog opened is copied too.
     */
    override fun onUpdate(s: String?) {
        loadingDialog?.dismissDialog()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.rs_text_end_detection))
            .setMessage(getString(R.string.rs_text_detection_info_copy_tips))
            .setCancelable(false)
            .setPositiveButton(
                R.string.rs_copy
            ) { dialog: DialogInterface, which: Int ->
                ClipboardUtils.copyToClipboard(
                    this@NetDetectionActivity,
                    findViewById<TextView>(R.id.tv_result).getText().toString()
                )
                Toast.makeText(
                    applicationContext, this@NetDetectionActivity.getString(R.string.copy_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .setNegativeButton(getString(R.string.rs_cancel), null)
            .show()
    }

    /**
     * Each chunk is appended with no separator. The scroll is posted so it runs after the
     * ScrollView has laid out the longer text; scrolling immediately could stop short of the new
     * end.
     */
    override fun onFinished(s: String?) {
        findViewById<TextView>(R.id.tv_result).append(s)
        RsLog.logNetwork(s)
        findViewById<ScrollView>(R.id.scrollView).post {
            findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * Earlier output stays, and the failure message is added after it and also shown in a toast.
     */
    override fun onError(e: Exception) {
        findViewById<TextView>(R.id.tv_result).append("detection failed:" + e.message)
        Toast.makeText(
            this,
            getString(R.string.rs_text_detection_fail_tip) + e.message, Toast.LENGTH_SHORT
        ).show()
    }
}
