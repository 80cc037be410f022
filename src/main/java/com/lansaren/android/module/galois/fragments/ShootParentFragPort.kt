/*
 * Hosts the shoot panel (frag_shoot) and swaps other screens in and out of two containers,
 * layout_shoot_content and layout_shoot_content2, as LiveData flags on the shared view models
 * change. Each observer in onViewModelAvailable hides, shows or animates the panel, then adds,
 * replaces or removes a tagged fragment through a fragment manager. The exit and enter animations
 * share the shootPanelExitSeq counter. It lets a delayed hide know whether the panel was shown
 * again in the meantime. The dialog field holds the hash-mismatch dialog, which is closed when a
 * shot fails or finishes, or when alignment completes. onViewModelAvailable installs close
 * callbacks on two view models, and onDestroyView clears them again.
 */
package com.lansaren.android.module.galois.fragments

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.capture.base.fragments.PanoramaPreviewFragGalois
import com.lansaren.android.device.ShootResult
import com.lansaren.android.dp2pxInt
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.RenderMode
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.views.CommonBottomDialogDark
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.module.material.CloseupListPage
import com.lansaren.android.module.material.CloseupPage
import com.lansaren.android.postWrapped
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setGone
import com.lansaren.android.setVisibilityState
import com.lansaren.android.setVisible
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.frameanimation.FrameAnimation
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.lansaren.android.widget.RsDialog
import com.ellario.android.CapturePreviewEditorViewModel
import com.ellario.android.DeviceScansImportViewModel
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootGuideVModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SnackBarVModel

/**
 * Every view model field is read through the rsActivityViewModels delegate. They are first used
 * once onViewModelAvailable runs, so none of them is touched during construction.
 */
internal class ShootParentFragPort : BaseFragment() {
    private val shootVModel by rsActivityViewModels<ShootVModel>()
    private val renderViewModelForFlutter by rsActivityViewModels<RenderViewModelForFlutter>()
    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    private val galoisDeviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val galoisAlgorithmModel by rsActivityViewModels<GaloisAlgorithmModel>()
    private val galoisVMGroup by rsActivityViewModels<GaloisVMGroup>()
    private val galoisShootSettingModel by rsActivityViewModels<GaloisShootSettingModel>()
    private val galoisShootGuideVModel by rsActivityViewModels<GaloisShootGuideVModel>()
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    private val snackBarVModel by rsActivityViewModels<SnackBarVModel>()
    private val digVModel by rsActivityViewModels<DigVModel>()
    private val featureVModel by rsActivityViewModels<FeatureVModel>()
    private val capturePreviewEditorViewModel by rsActivityViewModels<CapturePreviewEditorViewModel>()
    private val deviceScansImportViewModel by rsActivityViewModels<DeviceScansImportViewModel>()
    private val renderControllerChannelVModel by rsActivityViewModels<RenderControllerMethodChannelVModel>()
    /**
     * Holds the most recent hash-mismatch dialog so dismissUIWhenShootOrProcessFinished can close
     * it later. A new mismatch overwrites the reference, and dismissal never resets it to null.
     */
    private var dialog: RsDialog? = null
    /**
     * Generation counter for the delayed hide in runShotPageExitAnimation. An exit stores the
     * incremented value, and any later bump makes that hide a no-op. For example, an exit moves it
     * from 4 to 5, and an enter 200 ms later moves it to 6. When the 500 ms task runs, it sees 5
     * != 6 and leaves frag_shoot visible.
     */
    private var shootPanelExitSeq = 0

    override fun layoutRes(): Int {
        return R.layout.galois_layout_frag_shoot_parent
    }

    /**
     * Drops the callbacks set in onViewModelAvailable before the view goes away. Otherwise the
     * view models would keep lambdas that reach into this fragment's properties.
     */
    override fun onDestroyView() {
        capturePreviewEditorViewModel.closeCallback = null
        deviceScansImportViewModel.closeCallback = null
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {

        // Starts the tip frame animation visible and looping forever. The frames are centred
        // inside the view without cropping.
        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).apply {
            visibility = View.VISIBLE
            frameInterval = 40
            repeatMode = FrameAnimation.RepeatMode.INFINITE
            scaleType = FrameAnimation.ScaleType.CENTER_INSIDE
        }

        // The triple is (show, came from shooting, optional closeup model). Showing switches the
        // render mode and hides frag_shoot. It then puts PointSelectFragPort into
        // layout_shoot_content2. Hiding reverses this and removes the fragment by its tag.
        shootVModel.showPointSelectLive.observe(this){ (showSelect, isFromShoot, model) ->
            if (showSelect) {
                renderViewModelForFlutter.setRenderMode(RenderMode(RenderMode.Type.POINT_CLOSEUP_BIND))
                renderViewModelForFlutter.postRenderRequest(
                        RenderRequest(
                            displayMode = 2,
                            isLinkCloseupIconsVisible = false,
                            isFeatureLinkCloseupVisible = false,
                            is2DDisplay = false
                        )
                )
                snackBarVModel.dismissForce()
                viewById(R.id.frag_shoot).setVisibilityState(false)
                viewById(R.id.layout_shoot_content2).setVisibilityState(true)
                // Uses the activity's supportFragmentManager, so the tag "PointSelectFragPort" is
                // looked up activity-wide. The removal in the else branch must use the same
                // manager to find it.
                val pointSelectFrag = requireActivity().supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.layout_shoot_content2,
                        PointSelectFragPort().apply {
                            arguments = Bundle().apply {
                                putBoolean("isFromShoot", isFromShoot)
                                // When there is no model, the key is left out of the bundle
                                // entirely rather than stored as null.
                                model?.let{ putSerializable("closeupModel", it) }
                            }
                        },
                        "PointSelectFragPort"
                    )
                // commitNow attaches the fragment before the observer returns, so a quick
                // following false value can already find it by tag.
                pointSelectFrag.commitNow()
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                renderViewModelForFlutter.postRenderRequest(RenderRequest(isFeatureLinkCloseupVisible = true))
                // A zero duration snaps the top and bottom widgets back into place. It also bumps
                // shootPanelExitSeq, which cancels any pending hide from an earlier exit.
                runShotPageEnterAnimation(0L, viewById(R.id.frag_shoot)) {}
                viewById(R.id.layout_shoot_content2).setVisibilityState(false)
                // When nothing carries the tag, the observer returns early. The visibility changes
                // above have already been applied.
                val fragPointOrUndef = requireActivity().supportFragmentManager.findFragmentByTag("PointSelectFragPort") ?: return@observe
                val frag = requireActivity().supportFragmentManager
                    .beginTransaction()
                    .remove(fragPointOrUndef)
                frag.commitNow()
            }
        }
        // Entering feature edit hides the shoot panel with the exit animation and tells the render
        // controller to enter the edit. Leaving it switches to 2D display and cancels any vertical
        // height adjustment. It then slides the panel back over 300 ms and tells the controller to
        // exit the edit.
        commonShootVModel.showFeature.observe(this) {
            if (it) {
                renderViewModelForFlutter.setRenderMode(RenderMode(RenderMode.Type.FEATURE_EDIT))
                snackBarVModel.dismissForce()
                runShotPageExitAnimation(viewById(R.id.frag_shoot)) {}

                    renderControllerChannelVModel.enterFeatureEdit()
            } else {
                renderViewModelForFlutter.setRenderMode(RenderMode(RenderMode.Type.DISPLAY_2D))
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                // 如果在垂直模式下，退出工具栏时，要取消状态
                if (featureVModel.isVerticalHeightAdjusting) {
                    featureVModel.postCancelVerticalHeightAdjust()
                }

                // The callback runs only when the cl_connect_status animator ends or is cancelled.
                // If that view is missing, the controls below are not made visible here. They are
                // also skipped while a PanoramaPreviewFrag exists, so they do not show over the
                // preview.
                runShotPageEnterAnimation(300, viewById(R.id.frag_shoot)) {
                        if (requireActivity().supportFragmentManager.findFragmentByTag("PanoramaPreviewFrag") == null) {
                            viewById(R.id.tv_scan_name).setVisible()
                            viewById(R.id.fl_gallery_btn).setVisible()
                            viewById(R.id.layout_bottom).setVisible()
                            viewById(R.id.layout_dig_center).setVisible()
                            viewById(R.id.iv_indoor).setVisible()
                            viewById(R.id.iv_outdoor).setVisible()
                            viewById(R.id.layout_picture_config).setVisible()
                        }
                    }

                    renderControllerChannelVModel.exitFeatureEdit()
            }
        }
        // INVISIBLE keeps the panel's layout space, unlike the GONE used elsewhere. This observer
        // alone is bound to viewLifecycleOwner.
        commonShootVModel.shootPanelHiddenLive.observe(viewLifecycleOwner) {
            if (it) {
                viewById(R.id.frag_shoot).visibility = View.INVISIBLE
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
            }
        }
        // Posting false to showPreviewEditor drives the observer below. That observer restores the
        // panel and calls exitPreviewEditor, and rendering resumes afterwards.
        capturePreviewEditorViewModel.closeCallback = {
            commonShootVModel.postShowPreviewEditor(false, "")
            renderControllerChannelVModel.resumeRender()
        }
        // The import screen's close path goes through hideScanImport instead of touching views
        // directly, then resumes rendering.
        deviceScansImportViewModel.closeCallback = {
            shootVModel.hideScanImport()
            renderControllerChannelVModel.resumeRender()
        }
        // showPreviewEditor holds a nullable Boolean. A null value changes nothing, and only an
        // explicit true or false opens or closes the editor.
        commonShootVModel.showPreviewEditor.observe(this) {
            if (it != null) {
                if (it) {
                    viewById(R.id.frag_shoot).setGone()
                    // pendingScanId is read at the moment the editor opens, so it must be set
                    // before true is posted.
                    capturePreviewEditorViewModel.openPreviewEditor(projectDataModel.projectId, commonShootVModel.pendingScanId)
                    renderViewModelForFlutter.postRenderRequest(RenderRequest(isFeatureLinkCloseupVisible = false))
                } else {
                    viewById(R.id.frag_shoot).setVisible()
                    capturePreviewEditorViewModel.exitPreviewEditor()
                    renderViewModelForFlutter.postRenderRequest(RenderRequest(isFeatureLinkCloseupVisible = true))
                }
            }
        }
        // The scan import screen replaces the panel, with no animation, for the current project
        // and floor.
        shootVModel.showScanImportLive.observe(this){
            if (it) {
                viewById(R.id.frag_shoot).setGone()
                deviceScansImportViewModel.openDeviceScanImport(projectDataModel.projectId, projectDataModel.currentFloor)
            } else {
                viewById(R.id.frag_shoot).setVisible()
                deviceScansImportViewModel.exitDeviceScanImport()
            }
        }
        // Shows the container first, slides the panel out, then replaces the container's content
        // with ManualAlignFragGalois. It uses an alpha fade and an asynchronous commit on the
        // nullable fragmentManager. If that manager is null, the chain does nothing.
        shootVModel.showManualAlignLive.observe(this) {
            if (it) {
                viewById(R.id.layout_shoot_content).visibility = View.VISIBLE
                runShotPageExitAnimation(viewById(R.id.frag_shoot)) {}
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha,
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha
                    )
                    ?.replace(
                        R.id.layout_shoot_content,
                        ManualAlignFragGalois(),
                        "ManualAlignFragGalois"
                    )?.commit()
                snackBarVModel.dismissForce()
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                // The bump stops a still-pending hide, queued by the exit animation in the true
                // branch, from setting frag_shoot to GONE after it was just shown.
                shootPanelExitSeq++
                viewById(R.id.layout_shoot_content).visibility = View.GONE
            }
        }
        // Unlike manual and floor align, this swaps the panel out at once without the slide
        // animation.
        shootVModel.showChangeBeAlignedLive.observe(this){
            if (it) {
                viewById(R.id.frag_shoot).visibility = View.GONE
                viewById(R.id.layout_shoot_content).visibility = View.VISIBLE
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha,
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha
                    )
                    ?.replace(
                        R.id.layout_shoot_content,
                        ChangeBeAlignedFragPort(),
                        "ChangeBeAlignedFragPort"
                    )
                    ?.commit()
            } else{
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                viewById(R.id.layout_shoot_content).visibility = View.GONE
            }
        }
        // Follows the same steps as manual align, but uses FloorAlignFragGalois under the tag
        // "FloorAlignFragPort".
        shootVModel.showFloorAlignLive.observe(this) {
            if (it) {
                viewById(R.id.layout_shoot_content).visibility = View.VISIBLE
                runShotPageExitAnimation(viewById(R.id.frag_shoot)) {}
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha,
                        R.anim.theme_dialog_enter_alpha,
                        R.anim.theme_dialog_exit_alpha)
                    ?.replace(
                        R.id.layout_shoot_content,
                        FloorAlignFragGalois(),
                        "FloorAlignFragPort"
                    )
                    ?.commit()
                snackBarVModel.dismissForce()
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                // The bump here works as in the manual align branch: a pending exit hide is
                // cancelled.
                shootPanelExitSeq++
                viewById(R.id.layout_shoot_content).visibility = View.GONE
            }
        }
        // An empty scan id is ignored. A preview that is already shown is left alone. A preview
        // that exists but is not shown is removed first, and then a fresh
        // PanoramaPreviewFragGalois replaces the container's content.
        commonShootVModel.panoramaPreviewAction.observe(this) { scanId ->
            if (scanId.isNotEmpty()) {
                val panoramaPreviewFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("PanoramaPreviewFrag")
                if (panoramaPreviewFragment != null) {
                    if (panoramaPreviewFragment.view?.isShown == true) return@observe
                    // This removal is committed asynchronously through the old fragment's own
                    // manager. The replace below is queued after it.
                    panoramaPreviewFragment.fragmentManager?.beginTransaction()?.remove(panoramaPreviewFragment)?.commit()
                }
                // When findScanById returns null, the check is skipped and the preview still
                // opens.
                projectDataModel.findScanById(scanId)?.apply{
                    // 数据包哈希不匹配
                    if (unavailableErrorCode == -10029) {
                        dialog = CommonBottomDialogDark(requireContext())
                            .setTitle(getString(com.lansaren.android.capture.base.R.string.rs_text_tar_hash_not_match_dialog_title))
                            .setContent(getString(com.lansaren.android.capture.base.R.string.rs_text_tar_hash_not_match_dialog_desc))
                            .setButton1(getString(com.lansaren.android.capture.base.R.string.rs_text_delete_scan)) {
                                projectDataModel.removeScan(scanId)
                                ToastUtil.makeToast(R.string.rs_text_deleted)
                            }
                        dialog?.show2()
                        return@observe
                    }
                }
                findViewByIdNullable<FrameLayout>(R.id.layout_shoot_content)?.visibility = View.VISIBLE
                val fragArg = Bundle().apply {
                    putInt("DEVICE_TYPE", DeviceType.GALOIS.value)
                }
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.layout_shoot_content,
                        PanoramaPreviewFragGalois().also { it.arguments = fragArg },
                        "PanoramaPreviewFrag",
                    )
                    .commit()
            }
        }
        // 拍摄状态
        galoisDeviceModel.shootResultLive.observe(this) {
            // FAILED always closes the dialog. DONE closes it only when auto align is off, because
            // with auto align the alignResult observer below does the closing once alignment
            // finishes.
            when (it.stage) {
                ShootResult.Stage.FAILED -> {
                    dismissUIWhenShootOrProcessFinished()
                }
                ShootResult.Stage.DONE -> {
                    if (!galoisShootSettingModel.isAutoAlign()) {
                        dismissUIWhenShootOrProcessFinished()
                    }
                }
                else -> {
                }
            }
        }
        // The group turns the algorithm's results into alignResult, and adds each aligned scan to the project.
        galoisVMGroup.initVM()
        // initVM runs before alignResult is observed.
        galoisVMGroup.alignResult.observe(this) {
            // On success, the panel is shown only when no overlay is open, and a toast is shown
            // when any overlay is open. These checks compare with == false, so a LiveData with no
            // value counts as neither open nor closed. For example, if showFeature is null and the
            // other two are false, the panel is not shown; with no preview either, no toast
            // appears.
            when (it.algorithmState) {
                AlgorithmState.Success -> {
                    dismissUIWhenShootOrProcessFinished()
                    if (commonShootVModel.showFeature.value == false &&
                        !shootVModel.hasActiveDialog() && commonShootVModel.showPreviewEditor.value == false
                    ) {
                        viewById(R.id.frag_shoot).visibility = View.VISIBLE
                    }
                    if (commonShootVModel.showFeature.value == true ||
                        shootVModel.hasActiveDialog() ||
                        commonShootVModel.showPreviewEditor.value == true ||
                        commonShootVModel.panoramaPreviewAction.value.isNullOrEmpty().not()
                    ) {
                        ToastUtil.showShortMessage(getString(R.string.stage_shoot_ply_finished))
                    }
                }
                // On failure, the panel is shown whatever overlay is open.
                AlgorithmState.Failed -> {
                    dismissUIWhenShootOrProcessFinished()
                    viewById(R.id.frag_shoot).visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        // The triple is (shown, source page, optional scan id). Hiding restores the panel and
        // removes the "closeup" fragment.
        shootVModel.showCloseupLive.observe(this) { (isShown, page, idFlag) ->
            if (isShown) {
                showCloseupPage(page, idFlag)
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                popCloseupPage()
            }
        }
        // The triple is (shown, optional source type, optional scan id). It is handled like the
        // closeup page, but uses the list fragment.
        shootVModel.showCloseupListLive.observe(this) { (isShown, anInt, idFlag) ->
            if (isShown) {
                showCloseupListPage(anInt, idFlag)
            } else {
                viewById(R.id.frag_shoot).visibility = View.VISIBLE
                popCloseupListPage()
            }
        }
    }

    /**
     * Dismissal is deferred through postWrapped rather than run inline. When no dialog has been
     * created, nothing happens.
     */
    private fun dismissUIWhenShootOrProcessFinished() {
        postWrapped { dialog?.dismiss2() }
    }

    /**
     * Over 300 ms, three animations run. cl_connect_status slides up off the top: its top margin
     * goes from 12dp to -(height + 12dp), so a 40dp tall view ends at -52dp. tv_scan_count drops,
     * with its bottom margin going from 25dp to -150dp. The dimension switch fades out. After 500
     * ms, margins and alpha are restored, and frag_shoot is set GONE unless the sequence moved.
     */
    private fun runShotPageExitAnimation(view: View, hide: ()->Unit) {
        findViewByIdNullable<View>(R.id.cl_connect_status)?.let { topView ->
            val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(
                12.dp2pxInt(),
                -(topView.height + 12.dp2pxInt()),
            ).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    // animatedValue is typed as Any, so it is converted through its string form.
                    layoutParams.topMargin = it.animatedValue.toString().toInt()
                    topView.layoutParams = layoutParams
                }
                doOnStart {
                    // hide runs on start or cancel of this animator only. It never runs when
                    // cl_connect_status is absent.
                    hide()
                }
                doOnCancel {
                    hide()
                }
                start()
            }
        }
        findViewByIdNullable<View>(R.id.tv_scan_count)?.let { topView ->
            val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(
                25.dp2pxInt(),
                -150.dp2pxInt(),
            ).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    layoutParams.bottomMargin = it.animatedValue.toString().toInt()
                    topView.layoutParams = layoutParams
                    // Each frame also re-lays out the panel passed in, so its content follows the
                    // moving margin.
                    view.requestLayout()
                }
                start()
            }
        }
        findViewByIdNullable<View>(R.id.view_dimension_switch)?.let { animView ->
            ValueAnimator.ofFloat(
                1f,
                0f
            ).apply {
                duration = 300L
                addUpdateListener {
                    val alpha = it.animatedValue.toString().toFloat()
                    animView.alpha = alpha
                    // tv_1 and feature_glass fade only while view_dimension_switch exists, and
                    // they are looked up again on every frame.
                    findViewByIdNullable<View>(R.id.tv_1)?.alpha = alpha
                    findViewByIdNullable<View>(R.id.feature_glass)?.alpha = alpha
                }
                start()
            }
        }
        // 动画结束后恢复到动画前的位置
        val exitSeq = ++shootPanelExitSeq
        // The 500 ms delay outlasts the 300 ms animations. Only view_dimension_switch gets its
        // alpha back here, so tv_1 and feature_glass stay at 0 until an enter animation raises
        // them.
        viewById(R.id.frag_shoot).postDelayed({
            findViewByIdNullable<View>(R.id.view_dimension_switch)?.let {
                it.alpha = 1f
            }
            findViewByIdNullable<View>(R.id.cl_connect_status)?.let { topView ->
                val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = 12.dp2pxInt()
                topView.layoutParams = layoutParams
            }
            findViewByIdNullable<View>(R.id.tv_scan_count)?.let { topView ->
                val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = 25.dp2pxInt()
                topView.layoutParams = layoutParams
            }
            // The hide is skipped when an enter, or a later exit, changed the counter during the
            // delay.
            if (exitSeq == shootPanelExitSeq) viewById(R.id.frag_shoot).visibility = View.GONE
        }, 500L)
    }

    /**
     * Makes the panel visible and bumps the counter first, cancelling any pending exit hide. It
     * then runs the exit animations in reverse over the given duration. show runs only from the
     * cl_connect_status animator's end or cancel.
     */
    private fun runShotPageEnterAnimation(duration: Long, view: View,show: ()-> Unit) {
        view.visibility = View.VISIBLE
        shootPanelExitSeq++
        findViewByIdNullable<View>(R.id.cl_connect_status)?.let { topView ->
            val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(
                -(topView.height + 12.dp2pxInt()),
                12.dp2pxInt(),
            ).apply {
                // The duration parameter shadows the animator's property, so this must be
                // qualified with this.
                this.duration = duration
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    layoutParams.topMargin = it.animatedValue.toString().toInt()
                    topView.layoutParams = layoutParams
                }
                // 结束或取消时都停在最终位置
                val end = {
                    layoutParams.topMargin = 12.dp2pxInt()
                    topView.layoutParams = layoutParams
                    show()
                }
                doOnEnd { end() }
                doOnCancel { end() }
                start()
            }
        }
        findViewByIdNullable<View>(R.id.tv_scan_count)?.let { topView ->
            val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(
                -150.dp2pxInt(),
                25.dp2pxInt(),
            ).apply {
                this.duration = duration
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    layoutParams.bottomMargin = it.animatedValue.toString().toInt()
                    topView.layoutParams = layoutParams
                    // The panel is laid out again on every frame, as in the exit animation.
                    view.requestLayout()
                }
                val end = {
                    layoutParams.bottomMargin = 25.dp2pxInt()
                    topView.layoutParams = layoutParams
                }
                doOnEnd { end() }
                doOnCancel { end() }
                start()
            }
        }
        findViewByIdNullable<View>(R.id.view_dimension_switch)?.let { animView ->
            ValueAnimator.ofFloat(
                0f,
                1f
            ).apply {
                this.duration = duration
                addUpdateListener {
                    val alpha = it.animatedValue.toString().toFloat()
                    animView.alpha = alpha
                    findViewByIdNullable<View>(R.id.tv_1)?.alpha = alpha
                    findViewByIdNullable<View>(R.id.feature_glass)?.alpha = alpha
                }
                // Only view_dimension_switch is pinned to 1. tv_1 and feature_glass keep the last
                // animated value, which is 1 after a normal end.
                val end = {
                    animView.alpha = 1f
                }
                doOnEnd { end() }
                doOnCancel { end() }
                start()
            }
        }
    }

    /**
     * Hides the container and then removes the "closeup" fragment synchronously. When no such
     * fragment exists, only the container is hidden.
     */
    private fun popCloseupPage(){
        val activity = requireActivity()
        findViewById<View>(R.id.layout_shoot_content).setVisibilityState(false)
        val closeupFrag =
            activity.supportFragmentManager.findFragmentByTag("closeup")
        if (closeupFrag != null) {
            val frag = activity.supportFragmentManager
                .beginTransaction()
                .remove(closeupFrag)
            frag.commitNow()
        }
    }

    /**
     * Uses add rather than replace, so anything already in layout_shoot_content stays beneath the
     * new page. The scan id may be null and is stored as such. The source page is passed by its
     * enum name.
     */
    private fun showCloseupPage(fromPage: FromPage, scanIdOrUndef: String?){
        val activity = requireActivity()
        findViewById<View>(R.id.layout_shoot_content).setVisibilityState(true)
        val frag = activity.supportFragmentManager
            .beginTransaction()
            .add(
                R.id.layout_shoot_content,
                CloseupPage().also {
                    it.arguments = Bundle().apply {
                        putString("projectId", projectDataModel.projectId)
                        putString("fromPage", fromPage.name)
                        putString("scanId", scanIdOrUndef)
                    }
                },
                "closeup",
            )
        frag.commitNow()
    }

    /**
     * Hides the container, then removes the list fragment tagged "CloseupListPage" synchronously
     * if one exists.
     */
    private fun popCloseupListPage(){
        val activity = requireActivity()
        findViewById<View>(R.id.layout_shoot_content).setVisibilityState(false)
        val closeupListFrag =
            activity.supportFragmentManager.findFragmentByTag("CloseupListPage")
        if (closeupListFrag != null) {
            val frag = activity.supportFragmentManager
                .beginTransaction()
                .remove(closeupListFrag)
            frag.commitNow()
        }
    }

    /**
     * A hidden list fragment is reused only when no source type is given. Otherwise a new one is
     * added, with the source type defaulting to 1. For example, a hidden list with null shows the
     * old one again. Passing 3 adds a new list with 3. Passing null with no list present adds a
     * new list with 1.
     */
    private fun showCloseupListPage(sourceTypeOrUndef: Int?, scanId: String?){
        val activity = requireActivity()
        val view = findViewById<View>(R.id.layout_shoot_content)
        view.setVisibilityState(true)
        val frag = activity.supportFragmentManager.beginTransaction()
        val closeupListFrag =
            activity.supportFragmentManager.findFragmentByTag("CloseupListPage")
        if (closeupListFrag != null && closeupListFrag.isHidden && sourceTypeOrUndef == null) {
            frag.show(closeupListFrag)
        } else {
            frag.add(
                R.id.layout_shoot_content,
                CloseupListPage().also {
                    it.arguments = Bundle().apply {
                        putInt("sourceType", sourceTypeOrUndef ?: 1)
                        putString("scanId", scanId)
                        putString("projectId", projectDataModel.projectId)
                    }
                },
                "CloseupListPage"
            )
        }
        // commitNow applies the show or add before the method returns, so a following pop can find
        // the fragment by its tag.
        frag.commitNow()
    }


}
