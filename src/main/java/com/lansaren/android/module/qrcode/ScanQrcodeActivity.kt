/*
 * Shows a full-screen camera view that decodes a QR code and hands the text to whatever is stored
 * in the static resultCallback. Once camera permission is granted, the view starts the camera and
 * shows the scan box. The camera is also restarted in onStart and stopped in onStop. A successful
 * decode stores the text and closes the screen through onBackPressed, which is where the callback
 * fires, so leaving by the system back key or by the back arrow also reports.
 */
package com.lansaren.android.module.qrcode

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.lansaren.android.model.RsException
import com.lansaren.android.permissionext.RPermissionCheck
import com.calroto.android.permission.RsPermission

class ScanQrcodeActivity : AppCompatActivity(), QRCodeView.Delegate {
    /**
     * Stays empty when the user leaves without a decode, so the callback then gets "".
     */
    var scanResult: String = ""

    private val scan_qrcode_view: QRCodeView by lazy { findViewById(R.id.scan_qrcode_view) }
    private val iv_back: ImageView by lazy { findViewById(R.id.iv_back) }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null result is ignored and the screen stays open.
        result?.run {
            scanResult = this
            intent.putExtra("scanResult", this)
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        RsPermission.instance.onActivityResult(this, requestCode, resultCode, data)
    }


    companion object {
        /**
         * Shared by all instances and not cleared here; QrcodeModule sets it and clears it.
         */
        var resultCallback: ((String, RsException?) -> Unit)? = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exception argument is always null from this screen, so callers see either the
        // scanned text or an empty string.
        resultCallback?.invoke(scanResult, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        RPermissionCheck(this, arrayOf(android.Manifest.permission.CAMERA)) {
            scan_qrcode_view.startCamera()
            scan_qrcode_view.startSpotAndShowRect()
        }
        scan_qrcode_view.setDelegate(this)
        // Only the area inside the scan box is decoded, not the whole preview.
        scan_qrcode_view.scanBoxView.setOnlyDecodeScanBoxArea(true)
        iv_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        RsPermission.instance.removeRuntime(this)
        scan_qrcode_view.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RsPermission.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }


    override fun onStart() {
        scan_qrcode_view.startCamera()
        scan_qrcode_view.startSpotAndShowRect()
        super.onStart()
    }

    override fun onStop() {
        // Releases the camera whenever the screen leaves view; onStart opens it again.
        scan_qrcode_view.stopCamera()
        super.onStop()
    }
}
