/*
 * Shows a bottom preview card for one scan point and the actions that can be taken on it. A Galois
 * device-type argument gets a roaming view over every scan on the floor; other types get a single
 * GL panorama. onViewModelAvailable first picks the scan id from the pending preview id, then the
 * preview action, then the selected point. It then wires each button, and every button reports
 * through postPanoramaActionClick. The expanded and normal constraint sets, isExpanded and
 * scanIndex are shared by the expand/shrink handlers and updateTitle. Each exit path calls
 * dismissPreview, which removes the fragment by its tag.
 */
package com.lansaren.android.capture.base.fragments

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lansaren.android.Material
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.R
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.ui.dialog.RsUiTransferProgressBottomDialog
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.showView
import com.lansaren.android.setViewGone
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.runOnBackground
import com.lansaren.rsscenekit.nativeroaming.IRoamCallback
import com.lansaren.rsscenekit.nativeroaming.IRoamControl
import com.lansaren.rsscenekit.nativeroaming.RoamScanModel
import com.lansaren.rsscenekit.nativeroaming.RoamView
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNStructUtil
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SelectAlignVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import org.json.JSONObject
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The DEVICE_TYPE int argument decides the layout, the expanded layout and whether a roaming view
 * or a single panorama view is built, so every check here reads the same key.
 */
class PanoramaPreviewFragGalois : BaseFragment() {

    /**
     * A missing key reads as 0 and null arguments compare unequal, so both fall through to the
     * generic layout. onViewModelAvailable clones the same id into normalConstraintSet, so the
     * view tree and that set must describe the same views.
     */
    override fun layoutRes(): Int {
        return if (arguments?.getInt("DEVICE_TYPE") == DeviceType.PHONE.value) {
            R.layout.pan_layout_fragment_panorama_preview_phone
        } else if (arguments?.getInt("DEVICE_TYPE") == DeviceType.GALOIS.value) {
            R.layout.cbase_layout_fragment_panorama_preview_galois
        } else {
            R.layout.pan_layout_fragment_panorama_preview
        }
    }

    /**
     * Every view model below comes through the rsActivityViewModels delegate, so the fragment
     * reads and posts shared selection, shooting and project state rather than holding its own
     * copy.
     */
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    private val shootGuideVModel by rsActivityViewModels<ShootGuideVModel>()
    private val selectAlignVModel by rsActivityViewModels<SelectAlignVModel>()
    private val renderViewModel by rsActivityViewModels<RenderViewModelForFlutter>()
    /**
     * One-based position of the selected scan in the project's scan list, recomputed by
     * updateTitle. When the scan is not found it becomes the list size plus one.
     */
    private var scanIndex = 0
    /**
     * Built only by showPanoramaView, on the non-Galois path.
     */
    private var panoView: GLPhotoView? = null
    private val baseAlgorithmModel by rsActivityViewModels<BaseAlgorithmModel>()
    private val digVModel by rsActivityViewModels<DigVModel>()
    private val deviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val algorithmModel by rsActivityViewModels<GaloisAlgorithmModel>()

    private val vModelGroup by rsActivityViewModels<GaloisVMGroup>()
    private val shootVModel by rsActivityViewModels<GaloisShootVModel>()
    private val shootSettingModel by rsActivityViewModels<GaloisShootSettingModel>()
    private val renderControllerMethodChannelVModel by rsActivityViewModels<RenderControllerMethodChannelVModel>()
    /**
     * Built only by initRoamView on the Galois path. onDestroyView calls resetKit on it when it
     * exists.
     */
    private var roamView: RoamView? = null
    /**
     * Cloned from the normal layout in onViewModelAvailable and applied by the shrink button.
     */
    private val normalConstraintSet by lazy { ConstraintSet() }
    /**
     * Cloned from the device-specific expanded layout and applied by the expand button. For
     * generic devices both sets come from the same layout.
     */
    private val expandedConstraintSet by lazy { ConstraintSet() }
    /**
     * Set when the scan id came from pendingPreviewScanId. In that case onDestroyView asks
     * commonShootVModel to keep the pending scan unless isDismissed is set.
     */
    private var hasPendingScan = false
    private var isDismissed = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the entrance animation runs here; listeners and data binding wait for
        // onViewModelAvailable.
        playEntranceAnimation()
    }

    private fun playEntranceAnimation() {
        // The same slide-in animation object is started on the content card, the panorama frame
        // and the floating card. Each lookup is nullable because not every layout variant has
        // every card.
        val contentAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.theme_dialog_bottom_enter)
        contentAnim.fillAfter = true // 保持动画结束后的状态
        (findViewByIdNullable<CardView>(R.id.content_container))?.startAnimation(contentAnim)

        // 全景
        (findViewByIdNullable<CardView>(R.id.fl_panorama))?.startAnimation(contentAnim)
        (findViewByIdNullable<CardView>(R.id.cv_float))?.startAnimation(contentAnim)

        // The background fades in with its own alpha animation, separate from the slide used by
        // the cards.
        val bgAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.theme_dialog_enter_alpha)
        bgAnim.fillAfter = true
        (findViewByIdNullable<View>(R.id.bg_view))?.startAnimation(bgAnim)
    }

    /**
     * The fragment is looked up by the tag "PanoramaPreviewFrag" instead of using this, so nothing
     * is removed if it was added under another tag. The commit is asynchronous, so code after a
     * call still runs while the fragment is attached.
     */
    private fun dismissPreview() {
        val fragmentManager = requireActivity()
            .supportFragmentManager
        val frag = fragmentManager.findFragmentByTag("PanoramaPreviewFrag")
        frag
            ?.let { fragmentManager.beginTransaction().remove(it).commit() }
    }

    /**
     * Builds one RoamScanModel per scan on the floor and hands the list to a new RoamView placed
     * in fl_panorama. Scan switches made inside the roam view are routed back through
     * showPanorama.
     */
    private fun initRoamView() {
        roamView = RoamView(requireContext())
        val roamScans = ArrayList<RoamScanModel>()

        // If the current floor has no scans and its id is not 1000, the floor of the project's
        // first scan is used instead, or 1 when there are no scans. For example, an empty floor 3
        // with a first scan on floor 2 shows floor 2.
        var currentFloorId = projectDataModel.getCurrentFloorIndex()
        if (projectDataModel.getScansOfFloor(currentFloorId).isEmpty() && currentFloorId != 1000) {
            currentFloorId =
                (projectDataModel.getProjectLiveData().value as? ProjectModel)?.scanModels?.firstOrNull()?.floorIndex ?: 1
        }
        for (it in projectDataModel.getScansOfFloor(currentFloorId)) {
            // The scan's stored matrixArray becomes an SCNMatrix4; its translation is the scan
            // position passed to the roam view.
            val temp: FloatArray = it.matrixArray
            val scnMatrix4 = SCNMatrix4(temp)
            val point = SCNStructUtil.getTranslation(scnMatrix4)
            // Despite its name, matrix holds the panorama image File for the scan, and it may be
            // null.
            var matrix = ProjectFileManager.getPanoFile(
                projectDataModel.getProjectPath(),
                it.scanId,
                projectDataModel.getDeviceType()
            )
            // OSCCAMERA scans never look for a Gaussian image. Every other type looks for
            // pano_gaussian.jpg in the panorama's folder.
            var tempPicPath = if (projectDataModel.getDeviceType() == DeviceType.OSCCAMERA) {
                null
            } else {
                File(matrix?.parent, "pano_gaussian.jpg")
            }

            // Generation is started in the background only when the Gaussian file is missing, the
            // panorama exists and the device name is non-empty and does not contain "camera-s" in
            // lower case. The loop does not wait for it, so this build still uses the plain
            // panorama.
            if (tempPicPath != null && !tempPicPath.exists() && matrix?.exists() == true && it.deviceName.isNotEmpty()) {
                val deviceParam = it.deviceName.toLowerCase()
                if (!deviceParam.contains("camera-s")) {
                    runOnBackground {
                        baseAlgorithmModel.generateGaussianPicture(
                            projectDataModel.getDeviceType(),
                            projectDataModel.getProjectPath(),
                            it.scanId
                        )
                    }
                }
            }
            // When the Gaussian file is absent the panorama file is used, and it may itself be
            // null.
            tempPicPath = if (tempPicPath?.exists() == true) {
                tempPicPath
            } else {
                matrix
            }
            // Galois scans replace the generic depth file with getGaloisDepthFile. If the result
            // is null or does not exist, getDefaultDepthFile is used.
            var texture: File? = ProjectFileManager.getDepthFile(
                projectDataModel.getProjectPath(),
                it.scanId,
                projectDataModel.getDeviceType()
            )
            if (projectDataModel.getDeviceType() == DeviceType.GALOIS) {
                texture = ProjectFileManager.getGaloisDepthFile(
                    projectDataModel.getProjectPath(),
                    it.scanId,
                    projectDataModel.getDeviceType()
                )
            }

            texture =
                if (texture == null) {
                    ProjectFileManager.getDefaultDepthFile(
                        projectDataModel.getProjectPath(),
                        it.scanId,
                        projectDataModel.getDeviceType()
                    )
                } else if (texture.exists()) {
                    // 存在原图就直接显示原图。
                    texture
                } else {
                    ProjectFileManager.getDefaultDepthFile(
                        projectDataModel.getProjectPath(),
                        it.scanId,
                        projectDataModel.getDeviceType()
                    )
                }
            // index is the scan's position among all project scans plus one, so the third project
            // scan gets 3 even on a floor showing two scans, and a scan missing from that list
            // gets 0. An empty depthPath is passed when no depth file exists on disk.
            val renderModel = RoamScanModel(
                scanID = it.scanId,
                index = projectDataModel.getScanModels().indexOf(it) + 1,
                position = point,
                transform = scnMatrix4,
                panoPath = tempPicPath?.absolutePath ?: (matrix?.absolutePath ?: ""),
                depthPath = if (texture != null && texture.exists()) texture.absolutePath else ""
            )
            // The currently selected scan is inserted at position 0 ahead of the others, which
            // keep floor order.
            if (it.scanId == renderViewModel.selectPointLiveData.value) {
                roamScans.add(0, renderModel)
            } else {
                roamScans.add(renderModel)
            }
        }
        // Any earlier panorama or roam view in the frame is removed first, so repeated calls do
        // not stack views.
        findViewById<FrameLayout>(R.id.fl_panorama).apply {
            removeAllViews()
            addView(roamView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        roamView?.setScanData(roamScans, false)
        roamView?.setOrientation(IRoamControl.Orientation.VERTICAL)
        // A scan change inside the roam view updates the selection, render request and title
        // through showPanorama. A null target is ignored.
        roamView?.setCallback(object : IRoamCallback {
            override fun onRoamScanSwitched(scene: RoamScanModel?, model: RoamScanModel?) {
                val raw = model?.scanID
                raw?.let { showPanorama(raw) }
            }
        })
    }

    /**
     * Shows the selected point's capture panorama in a GLPhotoView. This path throws when
     * commonShootVModel.deviceType is null. An empty id is used when no point is selected.
     */
    private fun showPanoramaView() {
        panoView = GLPhotoView(requireContext())
        val captureRoot = commonShootVModel.projectId
        val scanId = renderViewModel.getSelectedPointName() ?: ""
        val deviceType = commonShootVModel.deviceType!!
        var matrix = ProjectFileManager.getCapturePanoFile(captureRoot, scanId, deviceType)
        var path = matrix?.absolutePath
        // For phone projects pano_gaussian.jpg is preferred. If it is missing, generation is
        // called on this thread before the second exists check, and the capture panorama path is
        // kept when the file still does not exist.
        if (projectDataModel.getDeviceType() == DeviceType.PHONE) {
            // 手机拍摄优先使用 pano_gaussian.jpg
            matrix = File(matrix?.parent, "pano_gaussian.jpg")
            if (matrix.exists().not()) {
                baseAlgorithmModel.generateGaussianPicture(
                    commonShootVModel.deviceType!!,
                    commonShootVModel.projectId,
                    renderViewModel.getSelectedPointName() ?: ""
                )
            }
            if (matrix.exists()) {
                path = matrix.absolutePath
            }
        }
        RsLog.i("点位预览全景图 $path")
        panoView?.setTexture(path)
        // Fixed 60-degree field of view for the preview.
        panoView?.setFov(60f)
        findViewById<FrameLayout>(R.id.fl_panorama).apply {
            removeAllViews()
            addView(panoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Ignored once the fragment is detached, since switches can arrive from the roam view after
     * removal. The render request that moves the scan into the screen is posted only when both
     * bg_view and content_container exist in the current layout.
     */
    private fun showPanorama(panoramaKey: String) {
        if (!isAdded) return
        renderViewModel.setSelectedPointName(panoramaKey)
        findViewByIdNullable<View>(R.id.bg_view)?.let { bgView ->
            findViewByIdNullable<View>(R.id.content_container)?.let {
                renderViewModel.postRenderRequest(RenderRequest(moveInScreenScanId = panoramaKey))
            }
        }
        updateTitle()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewModelAvailable(view: View) {
        // The callback is tied to this fragment's lifecycle and is also removed explicitly in
        // onDestroyView.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The closures below capture this local, and it is resolved further down. The handlers
        // therefore see the final scan id when clicked, not the empty initial value.
        var scanIdRef = ""
        normalConstraintSet.clone(requireContext(), layoutRes())
        val expandedLayout = if (arguments?.getInt("DEVICE_TYPE") == DeviceType.PHONE.value) {
            R.layout.pan_layout_fragment_panorama_preview_phone_expanded
        } else if (arguments?.getInt("DEVICE_TYPE") == DeviceType.GALOIS.value) {
            R.layout.cbase_layout_fragment_panorama_preview_galois_expanded
        } else {
            R.layout.pan_layout_fragment_panorama_preview
        }
        expandedConstraintSet.clone(requireContext(), expandedLayout)
        // Tapping outside the card closes the preview only in portrait; in landscape the tap does
        // nothing.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (ScreenUtils.isPortrait()) {
                    shootGuideVModel.showLayoutGuideIfNeeded()
                    renderViewModel.clearSelectedScan()
                    dismissPreview()
                }
            }
        })
        // Consumes clicks on the card so they do not reach the root listener, which would close
        // the preview.
        findViewByIdNullable<CardView>(R.id.content_container)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // 拦截内容区域的点击，避免关闭预览
            }
        })
        // Clears the selection before removing the fragment, then lets the guide show and records
        // it as shown.
        findViewById<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                renderViewModel.clearSelectedScan()
                dismissPreview()
                shootGuideVModel.showLayoutGuideIfNeeded()
                shootGuideVModel.markScanGuideShown(true)
            }
        })

        // The closeup link is shown or hidden according to CaptureGlobal's closeup flag.
        findViewByIdNullable<ConstraintLayout>(R.id.cv_link_closeup)?.setVisibleOrGoneByFlag(CaptureGlobal.isCloseupEnabled())
        findViewByIdNullable<ConstraintLayout>(R.id.cv_link_closeup)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissPreview()
                val params = Bundle()
                params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                // Each action posts the click with a string action code and whether shooting or
                // alignment is running.
                commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "7", params)
                projectDataModel.postShootingStatus(true, 2, scanIdRef)
            }
        })

        findViewByIdNullable<ConstraintLayout>(R.id.cv_mosaic)?.setVisibleOrGoneByFlag(
            CaptureGlobal.isMosaicEnabled(
                projectDataModel.getDeviceType()
            )
        )
        findViewByIdNullable<ConstraintLayout>(R.id.cv_mosaic)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    val params = Bundle()
                    params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                    commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "8", params)

                    // Deferred so the editor opens either at once or after missing masks are
                    // fetched. It yields true when openMosaicEditor returns null.
                    val openEditor = {
                        CaptureGlobal.openMosaicEditor(
                            requireActivity(),
                            0,
                            scanIdRef
                        ) == null
                    }

                    // Only scans from a download that carry mosaic data need local mask files.
                    // Every cube_mask entry whose file name (the value) is not in the project's
                    // mask folder is queued.
                    val isFromDowload = ProjectDataManager.isScanFromDownload(
                        projectDataModel.getProjectId(),
                        scanIdRef
                    )
                    RsLog.i("mosaic scanFromDownload $isFromDowload")
                    // Throws if the resolved scan id is not in the project.
                    val scan = projectDataModel.findScanById(scanIdRef)!!

                    if (isFromDowload && scan.mosaic != null) {
                        val tobeDownload = mutableListOf<Map.Entry<String, String>>()
                        val maskCubeDir = ProjectFileManager.getMosaicMaskDir(projectDataModel.getProjectPath())
                        scan.mosaic!!.cube_mask.forEach { entry ->
                            val localMaskCube = entry.value
                            val localFile = File(maskCubeDir, localMaskCube)
                            if (localFile.exists()) {

                            } else {
                                tobeDownload.add(entry)
                            }
                        }
                        RsLog.i("mosaic 需要下载的mask cube 为 ${tobeDownload.joinToString(", ") { it.key }}")
                        // With missing masks, a loading dialog is shown. MosaicDownloadAction then
                        // runs in the background with the list, the folder (which must be
                        // non-null), the dialog, the opener and the scan id wrapped in a Ref. With
                        // none missing, the editor opens directly.
                        if (tobeDownload.isNotEmpty()) {
                            val dialog = CommonLoadingDialog(requireContext()).apply {
                                this.setDesc(getString(R.string.rs_text_syncing))
                                show()
                            }
                            runOnBackground(
                                MosaicDownloadAction(
                                    tobeDownload, this@PanoramaPreviewFragGalois, maskCubeDir!!, dialog, openEditor,
                                    Ref.ObjectRef<String?>().apply { element = scanIdRef }
                                )
                            )
                        } else {
                            openEditor()
                        }
                    } else {
                        openEditor()
                    }
                }
            })


        findViewByIdNullable<ConstraintLayout>(R.id.cv_change_floor)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Changing floor is refused with a toast while auto-align is on, alignment is
                // ready and the render model reports aligning. Delete uses the same gate.
                if (shootSettingModel.isAutoAlign() && algorithmModel.checkAlignReady() && renderViewModel.isAligning) {
                    ToastUtil.show(getString(R.string.rs_text_tip_manulalign_when_alining))
                } else {
                    dismissPreview()
                    val params = Bundle()
                    params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                    commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "5", params)
                    commonShootVModel.postEnterChangeFloor(renderViewModel.selectPointLiveData.value)
                }
            }
        })

        // Leaves the preview and switches to manual align mode, opening the multi-editor on the
        // selected point.
        findViewByIdNullable<ConstraintLayout>(R.id.cv_manual_align)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissPreview()
                commonShootVModel.setManualAlignMode(true, false)
                renderViewModel.enterMultiEditor(renderViewModel.getSelectedPointName() ?: "")
                val params = Bundle()
                params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "3", params)
            }
        })

        // The icon and the card variant of delete share one handler.
        findViewByIdNullable<ImageView>(R.id.iv_delete)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                handleDeleteButtonTapped()
            }
        })

        findViewByIdNullable<ConstraintLayout>(R.id.cv_delete)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                handleDeleteButtonTapped()
            }
        })

        // Redownloads the scan's tar. With no selected point only the preview closes.
        findViewByIdNullable<View>(R.id.cv_redownload_drived)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                renderViewModel.getSelectedPointName()?.let { scanId ->
                    val params = Bundle()
                    params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                    commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "6", params)

                    // A scan with no recorded download result counts as Failed and may be retried.
                    // For example, a scan missing from the map gets Failed and goes on to
                    // download.
                    val state = (deviceModel.tarDownloadResultMapLive.value as? Map<String, DownloadResult>?)?.get(scanId)?.state
                        ?: DownloadResult.State.Failed
                    // Any state ordered at or before Progress means a download is still running.
                    // The early return leaves onSafeClick before dismissPreview, so the preview
                    // stays open.
                    if (state <= DownloadResult.State.Progress) {
                        ToastUtil.show(getString(R.string.rs_text_galois_scan_tar_redownload_toast_downloading))
                        return
                    } else {
                        val scan = projectDataModel.findScanById(scanId)!!
                        // When the connected device's Wi-Fi name differs from the scan's recorded
                        // device, an error dialog asks first. Its retry button still starts the
                        // same manual redownload.
                        if (deviceModel.isConnected && scan.deviceName.isNotEmpty() && scan.deviceName != deviceModel.deviceWifiName) {
                            RsUiTransferProgressBottomDialog(requireContext()).apply {
                                this.setTitle(getString(R.string.rs_text_title_query_data_fail))
                                    .setDescription(
                                        getString(R.string.rs_text_tip_query_data_device_not_match)
                                    )
                                    .setLeftButton(getString(R.string.rs_text_cancel)) {

                                    }
                                    .setRightButton(getString(R.string.rs_text_rety)) {
                                        deviceModel.downloadTar(
                                            scanId,
                                            DownloadResult.DownloadActionType.ManualRedownload
                                        )
                                    }
                                    .setState(RsUiTransferProgressBottomDialog.State.ERROR)
                                    .show3()
                            }
                        } else {
                            deviceModel.downloadTar(
                                scanId,
                                DownloadResult.DownloadActionType.ManualRedownload
                            )
                        }
                    }
                }
                dismissPreview()
            }
        })

        // Shrinking restores the title and close icon, sets a 17 dp bottom margin (34 px at
        // density 2) and applies the normal constraint set. It then re-runs updateTitle so the
        // redownload hint can reappear.
        findViewByIdNullable<ImageView>(R.id.iv_shrink)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewByIdNullable<ImageView>(R.id.iv_shrink)?.visibility = View.INVISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_expand)?.visibility = View.VISIBLE
                findViewByIdNullable<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_close)?.visibility = View.VISIBLE
                val tv = findViewByIdNullable<TextView>(R.id.tv_panorama_expanded)
                val layoutParams = tv?.layoutParams as? ViewGroup.MarginLayoutParams
                val bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    17f,
                    context?.resources?.displayMetrics
                )
                layoutParams?.bottomMargin = bottomMargin.toInt()
                tv?.layoutParams = layoutParams
                normalConstraintSet.applyTo(contentView as ConstraintLayout?)
                isExpanded = false
                updateTitle()
            }
        })

        // Expanding hides the title and close icon, sets a 24 dp margin (48 px at density 2) and
        // applies the expanded set. It hides the redownload hint, and updateTitle keeps it hidden
        // while isExpanded is true.
        findViewByIdNullable<ImageView>(R.id.iv_expand)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewByIdNullable<ImageView>(R.id.iv_shrink)?.visibility = View.VISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_expand)?.visibility = View.INVISIBLE
                findViewByIdNullable<TextView>(R.id.tv_title)?.visibility = View.INVISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_close)?.visibility = View.INVISIBLE
                val tv = findViewByIdNullable<TextView>(R.id.tv_panorama_expanded)
                val layoutParams = tv?.layoutParams as? ViewGroup.MarginLayoutParams
                val bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    context?.resources?.displayMetrics
                )
                layoutParams?.bottomMargin = bottomMargin.toInt()
                tv?.layoutParams = layoutParams
                expandedConstraintSet.applyTo(contentView as ConstraintLayout?)
                isExpanded = true
                val params = Bundle()
                params.putBoolean("isInShootOrProcess", isInShootOrProcess())
                commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "1", params)
                findViewByIdNullable<View>(R.id.tv_scan_need_redownload)?.visibility = View.GONE
            }
        })
        shootGuideVModel.showShootTipIfNeeded()

        // The pending id takes priority and is consumed by clearing it, and hasPendingScan records
        // that this preview took it.
        commonShootVModel.pendingPreviewScanId.value?.let {
            if (it.isNotEmpty()) {
                hasPendingScan = true
                scanIdRef = it
                commonShootVModel.setPendingPreviewScanId("")
            }
        }
        // Next comes the pending preview action, and last the current selection. For example, an
        // empty pending id and an empty action fall back to the selected point's name.
        if (scanIdRef.isEmpty()) {
            commonShootVModel.panoramaPreviewAction.value?.let {
                if (it.isNotEmpty()) {
                    scanIdRef = it
                }
            }
        }
        if (scanIdRef.isEmpty()) {
            scanIdRef = renderViewModel.getSelectedPointName() ?: ""
        }

        // Posting an empty preview consumes the action so it is not replayed. With no id at all,
        // no panorama view is built and the frame keeps its layout content.
        if (scanIdRef.isNotEmpty()) {
            // 消费
            commonShootVModel.postPanoramaPreview("")
            updateTitle()
            projectDataModel.findScanById(scanIdRef)?.let {
                // Star two is lit for a score of 0 or above 80, and star three from 90. A score of
                // 85 lights only star two, 95 lights both, and 80 lights neither.
                if (it.score == 0f || it.score > 80) {
                    findViewByIdNullable<ImageView>(R.id.ic_pano_star_2)?.setImageResource(R.drawable.ic_star)
                }
                if (it.score >= 90) {
                    findViewByIdNullable<ImageView>(R.id.ic_pano_star_3)?.setImageResource(R.drawable.ic_star)
                }
            }
            if (arguments?.getInt("DEVICE_TYPE") == DeviceType.GALOIS.value) {
                initRoamView()
            } else {
                showPanoramaView()
            }
        }
        val closeupInfo =
            findViewByIdNullable<ConstraintLayout>(R.id.cv_link_closeup)?.findViewById<TextView>(R.id.closeup_info)
        // Counts project files whose name matches a closeup bound to this scan. For example, three
        // bound closeups with two files on disk show 2.
        val files = Material.listProjectFiles(projectDataModel.getProjectPath())
        val closeupFiles = Material.getCloseupsForScan(
            scanIdRef,
            projectDataModel.getProject()
        )
        val interset = files.count { fName -> closeupFiles.associateBy { c -> c.name }.containsKey(fName.name) }
        closeupInfo?.let {
            it.text = String.format(getString(R.string.rs_text_already_linked, "$interset"))
        }

        findViewByIdNullable<TextView>(R.id.tv_pano_score_help_title)
            ?.setOnClickListener(object : SafeClickListener() {
                // Logs the help click with project, device and scan details, then opens the
                // panorama help URL through CaptureGlobal.startDownload.
                override fun onSafeClick(v: View) {
                    val dev = commonShootVModel.connectResult.value
                    val deviceId = dev?.deviceInfo?.scanResultModel?.displayName
                    val body = JSONObject()
                        .put("project_id", projectDataModel.getProjectId())
                        .put("offline_id", projectDataModel.getProject().projectOfflineId)
                        .put("device_id", deviceId)
                        .put("device_type", projectDataModel.getDeviceType().value)
                        .put("click_name", 8)
                        .put("scanID", renderViewModel.getSelectedPointName() ?: "")
                    digVModel.dig(
                        DigRequest(
                            eventName = "onHelpGuideClick",
                            action = body.toString(),
                            uiCode = "onHelpGuideClick"
                        )
                    )
                    CaptureGlobal.startDownload(
                        requireActivity(),
                        0,
                        getString(R.string.rs_url_pano_source_help)
                    )
                }
            })
        // Toolbar enablement is computed once here from the shooting and align state; later
        // refreshes go through updateToolbarStateOf.
        updateToolbarState()
        // The manual align card is shown only while the capture mode id is "2", and this observer
        // runs independently of the toolbar's enabled state.
        shootSettingModel.getCaptureMode().observe(this@PanoramaPreviewFragGalois) { c ->
            findViewById<View>(R.id.cv_manual_align).apply {
                if (c.id == "2") {
                    showView()
                } else {
                    setViewGone()
                }
            }
        }

        // Logs that the panorama was shown. type is 2 for scans whose panorama and depth came from
        // the server, 1 otherwise, and is left out when the scan cannot be found.
        digVModel.dig(
            DigRequest(
                eventName = "onShowScanPanorama",
                uiCode = "onShowScanPanorama",
                action = JSONObject()
                    .put("project_id", projectDataModel.getProjectId())
                    .put("offline_id", projectDataModel.getProject().projectOfflineId)
                    .put("scanID", scanIdRef)
                    .put("device_type", projectDataModel.getDeviceType().value)
                    .also { json ->
                        projectDataModel.findScanById(scanIdRef)?.let {
                            json.put("type", if (it.isPanoAndDepthFromServer) 2 else 1)
                        }
                    }
                    .toString()
            )
        )

        // A true closePage signal reuses the close button's handler, so it clears the selection
        // and shows the guide just as a tap would.
        shootVModel.closePage.observe(this@PanoramaPreviewFragGalois) {
            if (it != true) return@observe
            findViewById<View>(R.id.iv_close).performClick()
        }
    }

    /**
     * Finds the selected point in the project scans and shows its number. On Galois it also marks
     * whether the scan's data is usable. For example, the fifth scan gives index 4 and scanIndex
     * 5.
     */
    private fun updateTitle() {
        val title = getString(R.string.rs_text_panorama_point)
        val tvTitle = (findViewByIdNullable<TextView>(R.id.tv_title))
        projectDataModel.getProjectLiveData().value?.scanModels?.let { scanModels ->
            val index = scanModels.indexOfFirst { scannedRoom ->
                scannedRoom.scanId == (renderViewModel.getSelectedPointName() ?: "")
            }
            scanIndex = index + 1

            if (index == -1) {
                // When the selection is not in the list the number becomes size plus one, so seven
                // scans give 8. This throws if the project value is not a ProjectModel.
                scanIndex = (projectDataModel.getProjectLiveData().value as? ProjectModel)?.scanModels!!.size + 1
            }
            if (this.arguments?.getInt("DEVICE_TYPE") == DeviceType.GALOIS.value) {
                tvTitle?.apply {
                    // Numbers above 99 have three digits, so the text shrinks to 12 to fit the
                    // point badge.
                    if (scanIndex > 99) {
                        textSize = 12f
                    }
                    text = scanIndex.toString()
                }
                // An unfound selection returns here, before the tar check, so the badge and
                // redownload views keep their previous state.
                val scan = projectDataModel.getScanModels().getOrNull(index) ?: return
                val ply = renderViewModel.displayDataLiveData.value?.firstOrNull { scnObj ->
                    scnObj.scanId == scan.scanId
                }
                // A scan counts as usable when its tar exists and it is not flagged unavailable.
                // Otherwise the badge turns invalid and the redownload button appears.
                if (ProjectDataManager.isTarExist(
                        projectDataModel.getProjectId(),
                        projectDataModel.getProjectPath(),
                        scan.scanId,
                        projectDataModel.getDeviceType()
                    ) && !scan.isUnavailableScan
                ) {
                    // tar 是否存在？
                    tvTitle?.setBackgroundResource(R.drawable.galois_ic_point_bg)
                    findViewByIdNullable<View>(R.id.cv_redownload_drived)?.visibility = View.GONE
                    findViewByIdNullable<View>(R.id.tv_scan_need_redownload)?.visibility = View.GONE

                    // Enables CHANGING transitions on the panorama frame's LayoutTransition when
                    // it has one, so the hint fade animates alongside layout changes.
                    val cvFloat = findViewByIdNullable<ViewGroup>(R.id.fl_panorama)?.layoutTransition
                    cvFloat?.enableTransitionType(LayoutTransition.CHANGING)
                    findViewByIdNullable<View>(R.id.tv_scan_need_redownload)
                        ?.animate()
                        ?.alpha(0f)
                        ?.start()
                } else {
                    tvTitle?.setBackgroundResource(R.drawable.galois_ic_point_bg_invalid)
                    findViewByIdNullable<View>(R.id.cv_redownload_drived)?.visibility = View.VISIBLE
                    // The hint stays hidden in the expanded layout even for unusable scans.
                    if (isExpanded.not()) {
                        findViewByIdNullable<View>(R.id.tv_scan_need_redownload)?.visibility = View.VISIBLE
                    }

                    val cvFloat = findViewByIdNullable<ViewGroup>(R.id.fl_panorama)?.layoutTransition
                    cvFloat?.enableTransitionType(LayoutTransition.CHANGING)
                    findViewByIdNullable<View>(R.id.tv_scan_need_redownload)
                        ?.animate()
                        ?.alpha(1f)
                        ?.start()
                }
            } else {
                tvTitle?.apply {
                    text = String.format(title, scanIndex.toString())
                }
            }
        }
    }

    /**
     * Clean-up runs for every removal path, including back, close and removal by other screens.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        roamView?.resetKit()
        backPressedCallback.remove()
        // Keeps the pending scan for later when this preview consumed one without being dismissed
        // through its own flow.
        if (hasPendingScan && !isDismissed) {
            commonShootVModel.setPendingScanKept(true)
        }
        // In display mode the selection is cleared unless a feature edit or a point-closeup
        // binding still needs it.
        if (renderViewModel.operateModeLiveData.value == OperateMode.DISPLAY) {
            if (!renderViewModel.isFeatureEdit() && !renderViewModel.isPointCloseupBind()) {
                renderViewModel.clearSelectedScan()
            }
        }
    }

    /**
     * 删除扫描点逻辑
     */
    private fun handleDeleteButtonTapped() {
        // Gated like floor change. Otherwise the scan id is read before the preview closes, and
        // the confirm dialog is built while the asynchronous removal is still pending.
        if (shootSettingModel.isAutoAlign() && algorithmModel.checkAlignReady() && renderViewModel.isAligning) {
            ToastUtil.show(getString(R.string.rs_text_tip_manulalign_when_alining))
        } else {
            // 判断扫描点是否绑定了近景照片
            val scanId: String? = renderViewModel.selectPointLiveData.value
            algorithmModel
            commonShootVModel
            dismissPreview()

            val scanModel: ProjectModel? = projectDataModel.getProjectLiveData().value
            // Closeups bound to this scan decide whether the dialog offers the delete-files
            // checkbox.
            val closeups = scanModel?.bindCloseupPoints?.firstOrNull { it.scanId == scanId }?.closeupPoints

            // 删除扫描点文件对应近景照文件
            val flag = SPUtils.get(RsBase.getAppContext(), "delete_scan_with_closeup_file", true) as? Boolean ?: true
            var deleteCloseupFiles = flag
            val dialog = RsUiCommonBottomDialog(requireContext()).apply {
                this.setTitle(getString(R.string.rs_text_galois_text_delete_scan))
                setDesc(getString(R.string.rs_text_galois_text_delete_scan_tip))
                setDesc2(
                    !closeups.isNullOrEmpty(),
                    flag, getString(R.string.rs_text_delete_scan_with_closeup_file),
                ) { _, checked ->
                    deleteCloseupFiles = checked
                }
                // Cancelling also clears the selection, because the preview is already gone.
                setCancelButton(getString(R.string.rs_cancel)) {
                    dismiss3()
                    renderViewModel.clearSelectedScan()
                }
                setConfirmButton(getString(R.string.rs_text_galois_text_delete_scan_ok)) {
                    if (!closeups.isNullOrEmpty()) {
                        dismiss3()
                    }
                    // Picture names are collected only when the box is checked and closeups exist.
                    // Otherwise nothing is deleted besides the scan.
                    val deletePics = if (deleteCloseupFiles && !closeups.isNullOrEmpty()) {
                        Material.getCloseupsForScan(scanId ?: "", projectDataModel.getProject()).map { it.name }
                    } else {
                        emptyList()
                    }
                    commitPanoramaChanges(scanId, deletePics)
                    dismiss3()
                }
            }
            dialog.show3()
        }
    }

    /**
     * True while the expanded constraint set is applied. updateTitle reads it to keep the
     * redownload hint hidden.
     */
    private var isExpanded = false

    // Used by the outlined dialog, download and back actions
    fun updateToolbarStateOf() = updateToolbarState()
    fun dismissOf() = dismissPreview()
    fun commitChangesOf(scanId: String?, deletePics: List<String>) = commitPanoramaChanges(scanId, deletePics)
    /**
     * Commits with no pictures, so the posted extra data reports is_delete_pic as 0.
     */
    fun deleteScan(scanId: String?) = commitPanoramaChanges(scanId)
    fun getProjectDataModelOf(): ProjectDataModel = projectDataModel
    fun getDeviceModelOf(): GaloisDeviceModel = deviceModel
    fun getDigVModelOf(): DigVModel = digVModel
    /**
     * Returns null when the id is not in the current layout variant, rather than throwing.
     */
    fun <T : View> findViewSafely(id: Int): T? = findViewByIdNullable<T>(id)
    /**
     * Created on first access in onViewModelAvailable and always enabled, so back closes the
     * preview instead of leaving the screen.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissPreview()
            }
        }
    }

    /**
     * True while the device is shooting or the align result reports Started. It is sent with every
     * action click and drives updateToolbarState.
     */
    private fun isInShootOrProcess(): Boolean {
        return deviceModel.isShootingInProgress || (vModelGroup.alignResult.value?.algorithmState == AlgorithmState.Started)
    }

    /**
     * Reports the delete with is_delete_pic 1 when any picture name is given, else 0. It then
     * removes the scan from project data, deletes each named picture and asks the algorithm model
     * to delete it on the current floor.
     */
    private fun commitPanoramaChanges(scanId: String?, deletePics: List<String> = emptyList()) {
        val params = Bundle()
        params.putBoolean(
            "isInShootOrProcess",
            isInShootOrProcess()
        )
        params.putString(
            "extra_data",
            JSONObject().also { json ->
                json.put("is_delete_pic", if (deletePics.isEmpty()) 0 else 1)
            }
                .toString()
        )
        commonShootVModel.postPanoramaActionClick(renderViewModel.getSelectedPointName() ?: "", "4", params)
        // A null id is passed as an empty string here, but the algorithm delete below runs only
        // for a non-null id.
        projectDataModel.removeScan(scanId ?: "")
        deletePics.forEach {
            Material.deleteSource(projectDataModel.getProjectPath(), it)
        }
        scanId?.let {
            algorithmModel.deleteScan(
                projectDataModel.getProjectPath(),
                it,
                projectDataModel.getCurrentFloorIndex().toString(),
                projectDataModel.getDeviceType()
            )
        }
    }

    /**
     * While shooting or aligning, manual align, floor change and the delete card are disabled and
     * dimmed to 0.2 alpha. Mosaic stays enabled in both branches.
     */
    private fun updateToolbarState() {
        val copy = isInShootOrProcess()
        if (copy) {
           val cvManualAlign = findViewByIdNullable<ConstraintLayout>(R.id.cv_manual_align)
            cvManualAlign?.isEnabled = false
            cvManualAlign?.alpha = 0.2f
            val cvMosaic = findViewByIdNullable<ConstraintLayout>(R.id.cv_mosaic)
            cvMosaic?.isEnabled = true
            cvMosaic?.alpha = 1f

            val cvChange = findViewByIdNullable<ConstraintLayout>(R.id.cv_change_floor)
            cvChange?.isEnabled = false
            cvChange?.alpha = 0.2f

            val cvDel = findViewByIdNullable<ConstraintLayout>(R.id.cv_delete)
            cvDel?.isEnabled = false
            cvDel?.alpha = 0.2f
        } else {
            val cvManualAlign = findViewByIdNullable<ConstraintLayout>(R.id.cv_manual_align)
            cvManualAlign?.isEnabled = true
            cvManualAlign?.alpha = 1f

            val cvChange = findViewByIdNullable<ConstraintLayout>(R.id.cv_change_floor)
            cvChange?.isEnabled = true
            cvChange?.alpha = 1f

            val cvMosaic = findViewByIdNullable<ConstraintLayout>(R.id.cv_mosaic)
            cvMosaic?.isEnabled = true
            cvMosaic?.alpha = 1f

            val cvDel = findViewByIdNullable<ConstraintLayout>(R.id.cv_delete)
            cvDel?.isEnabled = true
            cvDel?.alpha = 1f
        }
    }

    /**
     * Forwards each event to the fragment's view, then returns true whatever the view did, so
     * touches never reach the screens underneath.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // 避免点击穿透到下层页面。
        view?.dispatchTouchEvent(event)
        return true
    }
}
