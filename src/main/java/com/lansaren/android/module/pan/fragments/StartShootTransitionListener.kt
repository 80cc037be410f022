/*
 * Drives the start of a pan shoot from a layout transition. On start it hides the close button and
 * sets the shooting background. On end it places the back button, picks an angle list and hands it
 * to the device view model. The angle source is chosen in order: install inspection, then wide
 * camera, otherwise the server-style generator, which alone fills the fragment's angleEntities and
 * pendingAngleEntities. Cancel, pause and resume are ignored.
 */
package com.lansaren.android.module.pan.fragments

import android.transition.Transition
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.Debug
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.pan.R
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.showView
import com.lansaren.android.utils.StatusBarUtils

/**
 * 开始拍摄的过渡监听：动画结束后生成拍摄角度并开始拍摄
 */
class StartShootTransitionListener(
    private val frag: PanShootFrag,
    private val layout: ConstraintLayout,
    private val installInspection: Boolean
) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition?) {
        frag.findViewById<View>(R.id.iv_close).visibility = View.GONE
        layout.setBackgroundColor(frag.resources.getColor(R.color.rs_color_bg2))
    }

    override fun onTransitionEnd(transition: Transition?) {
        // The back button is 24 by 24 dp, pinned to the parent's top-start corner, 40 dp from the
        // start edge, with a top margin of the status bar height plus 10 dp so it sits below the
        // status bar.
        val cl = ConstraintLayout.LayoutParams(24.dpToPxInt(), 24.dpToPxInt()).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            setMargins(
                40.dpToPxInt(),
                StatusBarUtils.getStatusBarHeight(frag.requireContext()) + 10.dpToPxInt(),
                0,
                0
            )
        }
        frag.findViewById<View>(R.id.iv_back_shoot).layoutParams = cl
        frag.findViewById<View>(R.id.iv_back_shoot).visibility = View.VISIBLE
        if (Debug.isDebugMode()) {
            frag.view?.findViewById<View>(R.id.view_cover)?.showView()
            frag.view?.findViewById<View>(R.id.view_cover)?.alpha = 1f
            frag.view?.findViewById<View>(R.id.cv_preview)?.alpha = 0.3f
        }
        frag.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE

        // A missing shoot setting counts as complete scan and HD shooting both disabled.
        val shootSetting = frag.commonShootVModel.panShootSetting.value
        val completeScanEnable = shootSetting?.completeScanEnable ?: false
        // Despite its name, this yaw-derived value is used as the start angle in every branch and
        // is also passed to startShootWithAngles; it is not a field of view.
        val fov = frag.panShootVModel.adjustRotateByYaw(frag.sensorValue)
        val hdShootEnable = frag.commonShootVModel.panShootSetting.value?.hdShootEnable ?: false

        val cameraModel = frag.wideCameraHelper.selectedCamera
        // Horizontal FOV of the selected camera; null when no camera is selected.
        var fovInfo = cameraModel?.hfov
        // 全局设置了PAN的FOV（不为-1）时，优先使用
        if (CaptureGlobal.getFovOverride(DeviceType.PAN) != -1f) {
            fovInfo = CaptureGlobal.getFovOverride(DeviceType.PAN)
        }

        RsLog.logDefault("cameraModel,normalFovCamera:${fovInfo}")
        // Both lists are cleared before branching, so the install-inspection and wide-camera paths
        // leave them null; only the server branch refills them.
        frag.angleEntities = null
        frag.pendingAngleEntities = null
        // 未获取到FOV时默认70度
        val angleEntities = if (installInspection) {
            RsLog.logDefault("generateRsAngleListForInstallInspection")
            frag.panShootVModel.generateInstallInspectionAngles(
                startRsAngle = fov,
                fov = fovInfo ?: 70f
            )
        } else if (frag.panShootVModel.isWideCameraOn) {
            RsLog.logDefault("panWideCameraHelper.generateAngleList")
            frag.wideCameraHelper.buildAngleList(fov)
        } else {
            RsLog.logDefault("generateRsAngleListFromServer")
            // The Triple's first list is shot now, the second goes to angleEntities, and the third
            // to pendingAngleEntities, which TopFillAction later walks as the top-fill set.
            val angleTriple = frag.panShootVModel.generateRsAngleList(
                autoStart90 = completeScanEnable,
                startRsAngle = fov,
                fov = fovInfo ?: 70f,
                hdShootEnable = hdShootEnable
            )
            frag.angleEntities = angleTriple.second
            frag.pendingAngleEntities = angleTriple.third
            angleTriple.first
        }
        // The process latch is set up from the same angle list before the device is told to start.
        frag.panShootVModel.initProcessLatch(angleEntities)
        // The install-inspection flag is passed through so the device model can tell that mode
        // apart from a normal shoot.
        frag.panDeviceVModel.startShootWithAngles(
            angleEntities,
            completeScanEnable,
            fov,
            isForInstallInspection = installInspection
        )
    }

    override fun onTransitionCancel(transition: Transition?) {
    }

    override fun onTransitionPause(transition: Transition?) {
    }

    override fun onTransitionResume(transition: Transition?) {
    }

}
