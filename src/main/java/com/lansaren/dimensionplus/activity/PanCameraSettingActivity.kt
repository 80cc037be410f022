/*
 * A settings screen for wide-camera panorama capture. `initView` first initializes
 * `PanWideCameraHelper` with the camera ids and collect params, then lists the detected camera
 * models and shows the widest-FOV camera with its largest output size. It also prefills editable
 * fields for the horizontal cover, the vertical cover and the row count, and shows two values
 * derived from them. Apply writes the three edited values straight into the helper's fields and
 * refreshes the derived labels. Save-and-exit passes them to the helper's save methods and closes
 * the screen.
 */
package com.lansaren.dimensionplus.activity

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.phone.utils.PanWideCameraHelper
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity

class PanCameraSettingActivity : RsBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pan_camera_setting
    }

    override fun initView() {
        super.initView()
        // This runs before any line below reads the helper's camera models, widest camera or cover
        // fields.
        PanWideCameraHelper.initWideCamera(
            RsBase.application,
            RsCamera.cameraIds,
            true,
            CaptureGlobal.collectParams
        )

        val info = StringBuilder()
        // If `cameraModels` is null the info box is set to empty text; each model is separated by
        // a blank line.
        PanWideCameraHelper.cameraModels?.forEach {
            info.append(it.toString())
                    .append("\n\n")
        }
        findViewById<EditText>(R.id.cameraInfo)
                .setText(info.toString())

        // When the helper has no widest-FOV camera, this label keeps its layout text.
        PanWideCameraHelper.maxFovCamera?.let {
            val resolution = PanWideCameraHelper.findLargestSize(it.outputSizes)
            findViewById<TextView>(R.id.tvMaxFovCamera)
                    .setText("最大FOV相机：id:${it.cameraId} vFov:${it.vfov} hFov:${it.hfov} mr:${resolution}")
        }

        findViewById<EditText>(R.id.etHCover)
                .setText(PanWideCameraHelper.hCover.toString())
        findViewById<EditText>(R.id.etVCover)
                .setText(PanWideCameraHelper.vCover.toString())
        findViewById<EditText>(R.id.etRowCount)
                .setText(PanWideCameraHelper.row.toString())


        findViewById<TextView>(R.id.tvShootCount)
                .setText("一圈拍摄张数：${PanWideCameraHelper.getMinFrameCount()}")

        findViewById<TextView>(R.id.tvTotalVFov)
                .setText("竖直方向拍摄FOV：${PanWideCameraHelper.getTotalVFov()}")

        findViewById<Button>(R.id.btApply).setOnClickListener {
            try {
                // All three fields are parsed before anything is assigned, so one bad entry
                // changes nothing. For example, "1.5" in the row field fails `toInt`, and only the
                // exception's message is toasted.
                val vCover = findViewById<EditText>(R.id.etVCover).text.toString().toFloat()
                val hCover = findViewById<EditText>(R.id.etHCover).text.toString().toFloat()
                val row = findViewById<EditText>(R.id.etRowCount).text.toString().toInt()
                PanWideCameraHelper.vCover = vCover
                PanWideCameraHelper.hCover = hCover
                PanWideCameraHelper.row = row

                // The two derived values are re-read after the assignments to refresh their
                // labels.
                findViewById<TextView>(R.id.tvShootCount)
                    .setText("一圈拍摄张数：${PanWideCameraHelper.getMinFrameCount()}")

                findViewById<TextView>(R.id.tvTotalVFov)
                    .setText("竖直方向拍摄FOV：${PanWideCameraHelper.getTotalVFov()}")
            } catch (e: Exception) {
                ToastUtil.showShortMessage(e.message)
            }
        }

        findViewById<Button>(R.id.btSaveAndExit).setOnClickListener {
            try {
                // A parse failure here aborts before any save runs, and the screen stays open.
                val vCover = findViewById<EditText>(R.id.etVCover).text.toString().toFloat()
                val hCover = findViewById<EditText>(R.id.etHCover).text.toString().toFloat()
                val row = findViewById<EditText>(R.id.etRowCount).text.toString().toInt()
                PanWideCameraHelper.saveHCover(hCover)
                PanWideCameraHelper.saveVCover(vCover)
                PanWideCameraHelper.saveRow(row)

                ToastUtil.showShortMessage("保存成功")

                // The screen closes only after all three save calls return without throwing.
                finish()
            } catch (e: Exception) {
                ToastUtil.showShortMessage(e.message)
            }
        }
    }
}
