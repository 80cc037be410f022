/*
 * Shows the account identity, then checks two permissions for each of three device types. onCreate
 * builds the loading dialog and observes AccountVModel.currentIdentity. Each non-null identity
 * shows its text, opens the dialog and, one second later, runs the checks. For each device type,
 * updatePermission starts two async checks that append to a shared buffer. After another second it
 * writes that buffer into the device's TextView.
 */
package com.lansaren.dimensionplus

import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.IdentityModel

class PermissionTestActivity : BaseActivity() {
    lateinit var loadingView: CommonLoadingDialog
    /**
     * Handler() binds to the looper of the thread that builds the activity, so every posted
     * runnable runs on that thread.
     */
    val handler:Handler = Handler()

    private fun showIdentity(model: IdentityModel?) {
        // A null identity is skipped, so no text, dialog or checks follow.
        model?.apply {
            findViewById<TextView>(R.id.tvIdentity).text = model.text
            loadingView.showDialog()
            handler.postDelayed({
                startPermissionChecks()
            }, 1000)
        }
    }

    private fun startPermissionChecks() {
        checkAllPermissions()
    }

    private fun showPermissionResult(deviceType: DeviceType, stringBuilder: StringBuffer) {
        // Only the three listed types have a TextView; any other type only dismisses the dialog.
        when (deviceType) {
            DeviceType.PAN -> {
                findViewById<TextView>(R.id.tvPanPermission).text = "云台：${stringBuilder}"
            }
            DeviceType.GALOIS -> {
                findViewById<TextView>(R.id.tvGaloisPermission).text = "伽罗华：${stringBuilder}"
            }
            DeviceType.OSCCAMERA -> {
                findViewById<TextView>(R.id.tvCameraPermission).text = "相机：${stringBuilder}";
            }
            else -> {

            }
        }
        // Runs once for each device type, so the first of the three delayed results closes the
        // dialog.
        loadingView.dismissDialog()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_permission_test)

        // loadingView is lateinit and showIdentity uses it, so it must be set before observing
        // starts.
        loadingView = CommonLoadingDialog(this).setDesc("权限检查中")

        AccountVModel.currentIdentity.observe(this)  {
            this.showIdentity(it)
        }
    }

    fun updatePermission(type: DeviceType) {
        // One buffer per device type; both callbacks append to it, and StringBuffer synchronizes
        // each append.
        val stringBuilder = StringBuffer();

        PermissionManager.checkPermissionAsync("lansaren.permission.PAN_SHOOT", type) { enable, type, msg, param ->
            stringBuilder.append("是否可拍摄：")
            if (enable) {
                stringBuilder.append("是")
            } else {
                stringBuilder.append("否")
                stringBuilder.append(" - $type - $msg")
            }
            stringBuilder.append("\n")
        }

        PermissionManager.checkPermissionAsync("lansaren.permission.MANUAL_ALIGN", type) { enable, type, msg, param ->
            stringBuilder.append("是否可手动对齐：")
            if (enable) {
                stringBuilder.append("是")
            } else {
                stringBuilder.append("否")
                stringBuilder.append(" - $type - $msg")
            }
            stringBuilder.append("\n")
        }

        // Results are collected asynchronously; show whatever has arrived after a fixed delay
        handler.postDelayed({
            showPermissionResult(type, stringBuilder)
        }, 1000)
    }

    fun checkAllPermissions() {
        // Each call posts its own one-second display, so the three TextViews fill in this order.
        updatePermission(DeviceType.OSCCAMERA)
        updatePermission(DeviceType.PAN)
        updatePermission(DeviceType.GALOIS)
    }
}
