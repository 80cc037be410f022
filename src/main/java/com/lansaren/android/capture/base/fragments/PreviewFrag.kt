/*
 * Shows a read-only panorama preview of the captured scans on one floor, with a floor picker, a
 * help bubble for phones and event reporting. Its view models come from the activity's store
 * through a reflective factory, so they are shared with the activity. Once the view model is
 * ready, the fragment picks a starting floor and builds RoamScanModel entries from each scan's
 * pose, pano, blurred pano and depth files. It hands them to the RoamView, then fills the
 * FloorSpinner3, and picking another floor repeats that build through loadFloor. The shared
 * currentFloor field decides both which scans load and which spinner entry is marked selected.
 */
package com.lansaren.android.capture.base.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.FloorModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.framework.World
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.FloorSpinner3
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.rsscenekit.nativeroaming.IRoamControl
import com.lansaren.rsscenekit.nativeroaming.RoamScanModel
import com.lansaren.rsscenekit.nativeroaming.RoamView
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNStructUtil
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import java.io.File
import org.json.JSONObject

/**
 * @function 预览内容页
 */
open class PreviewFrag : BaseFragment() {
    /**************************************viewmodel start**************************************/
    val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    val baseAlgorithmModel by rsActivityViewModels<BaseAlgorithmModel>()
    private val captureBaseVModel by rsActivityViewModels<CaptureBaseVModel>()
    val digVModel by rsActivityViewModels<DigVModel>()
    /**
     * Starts at 1 and is overwritten before the first load. The scan list is built for this floor,
     * and refreshFloorSpinner uses it to flag the selected entry, so it must be set before either
     * of them runs.
     */
    private var currentFloor: Int = 1 // 当前所在楼层

    /**
     * 在 Activity 的 ViewModelStore 中创建 ViewModel,构造时传入 ModuleScope,并反射绑定 store 与 CommonViewModel
     */
    private inline fun <reified VM : ViewModel> rsActivityViewModels(): Lazy<VM> {
        // Each requested VM class must expose a public constructor taking ModuleScope and public
        // bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods, because they
        // are looked up by reflection. The new model receives the activity's store and this
        // fragment's commonViewModel before it is returned.
        val factoryPromise = {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PreviewFrag.getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
        // Passes the activity's store rather than the fragment's, together with the factory as a
        // lambda that builds a new factory object each time it is invoked.
        return ViewModelLazy(VM::class, { requireActivity().viewModelStore }, factoryPromise)
    }

    /**************************************viewmodel end**************************************/


    /**************************************视图 start**************************************/
    override fun layoutRes(): Int {
        return R.layout.cbase_layout_fragment_preview
    }

    /**
     * Enabled from creation. While it is registered, a system back press only tells
     * captureBaseVModel to leave preview mode and does not pop anything itself. It is lazy so that
     * one instance is both registered and later removed in onDestroyView.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                captureBaseVModel.setPreviewAction(false)
            }
        }
    }


    /**
     * The RoamView kit is reset and the floor list collapsed before super.onDestroyView, while
     * those views are still reachable. The back callback is removed so that a later back press no
     * longer routes to this fragment's preview action.
     */
    override fun onDestroyView() {
        findViewById<RoamView>(R.id.roam_view).resetKit()
        findViewById<FloorSpinner3>(R.id.view_floor).collapse()
        super.onDestroyView()
        mBackPressedCallback.remove()
    }

    override fun onPause() {
        super.onPause()
        World.renderPaused = false
        // Forwards the fragment's pause and resume to the RoamView so that its rendering follows
        // the fragment lifecycle.
        findViewById<RoamView>(R.id.roam_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        World.renderPaused = true
        findViewById<RoamView>(R.id.roam_view).onResume()
    }


    /**
     * 页面加载完成
     */
    override fun onViewModelAvailable(view: View) {
        // Registered with this fragment as the lifecycle owner. The iv_back button below reaches
        // it through requireActivity().onBackPressed(), so both ways of going back end in
        // setPreviewAction(false).
        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)

        // This empty listener on the fragment root, and the empty one on layout_root after it,
        // make both views clickable. Taps on blank areas are therefore consumed here instead of
        // reaching views underneath the fragment.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
            }
        })

//        背景点击
        viewById(R.id.layout_root).setOnClickListener { }


        viewById(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
            }
        })

        // Runs before the RoamView loads, so on phones it may hide the floor picker early;
        // refreshFloorSpinner later recalculates visibility from the floors that have scans.
        initPhoneHelp()

        // A spinner selection calls loadFloor, which reloads the RoamView scans and rebuilds the
        // spinner list.
        findViewById<FloorSpinner3>(R.id.view_floor).chooseCallback = object :
            FloorSpinner3.FloorChooseCallback {
            override fun onFloorSelected(selectFloor: Int) {
                loadFloor(selectFloor)
            }
        }

//        手机类型显示低清版本标志
        findViewByIdNullable<TextView>(R.id.tv_panorama_low)?.apply {
            // Only phones make the low-resolution label visible; other devices keep the layout's
            // own visibility.
            if (projectDataModel.deviceType == DeviceType.PHONE) {
                visibility = View.VISIBLE
            }
        }

//        VR全景视图
        with(findViewById<RoamView>(R.id.roam_view)) {
            // The cancelable loading dialog is shown before the scans are collected and is
            // dismissed only in the finally clause of the posted block.
            val loadingDialog = CommonLoadingDialog(requireActivity())
            loadingDialog.setCancelable(true)
            loadingDialog.setDesc(getString(R.string.pan_loading))
            loadingDialog.show2()
            runLoggedSafely {
                val roamScans = ArrayList<RoamScanModel>()
                // The starting floor is the model's current floor if it has any scans, otherwise
                // the floorIndex of the first scan model, otherwise 1. For example, current floor
                // 3 with no scans and a first scan on floor 2 gives 2.
                if (projectDataModel.getScansOnFloor(projectDataModel.currentFloor).isNotEmpty()) {
                    currentFloor = projectDataModel.currentFloor
                } else {
                    currentFloor =
                        projectDataModel.projectModelLive.value?.scanModels?.firstOrNull()?.let { it.floorIndex }
                            ?: 1
                }
                fillRoamScanModelList(roamScans, currentFloor)
                // Only this initial list is shuffled before setScanData; loadFloor passes its list
                // in scan order.
                roamScans.shuffle()
                // setScanData and setOrientation run inside the block given to postWrapped. An
                // exception there is only logged, and the finally clause still refreshes the floor
                // spinner and dismisses the dialog, so the loading state always ends.
                postWrapped {
                    try {
                        this.setScanData(roamScans, false)
                        this.setOrientation(IRoamControl.Orientation.VERTICAL)
                    } catch (e: Exception) {
                        RsLog.logShoot("preview e = ${e.message}")
                    } finally {
                        refreshFloorSpinner()
                        loadingDialog.dismiss2()
                    }
                }
            }
        }
    }

    /**
     * All of the help UI, including the score check and floor-picker hiding, applies only to phone
     * captures.
     */
    private fun initPhoneHelp() {
        if (projectDataModel.deviceType == DeviceType.PHONE) {
            findViewByIdNullable<Group>(R.id.layout_help)?.visibility = View.VISIBLE
            // Averages only non-zero scan scores: 80, 0 and 95 give 87.5, which is below 90 and
            // opens the help bubble. If every score is 0, the average is NaN, the comparison is
            // false and no bubble shows.
            val score = projectDataModel.scanModels2
                .filter { it.score != 0f }
                .map { it.score }
                .average()
            if (RsBase.isDebug) ToastUtil.showDialogToast(score.toString())
            if (score < 90) {
                showOrHideHelpBubble(true)
            }

            // 只有 1 层和 1000 层时隐藏楼层选择
            if (projectDataModel.getFloors().none { it.floor != 1 && it.floor != 1000 }) {
                // The condition holds when every floor is 1 or 1000, or when there are no floors
                // at all. The picker is then made INVISIBLE, so it still takes its space in the
                // layout.
                findViewById<FloorSpinner3>(R.id.view_floor).visibility = View.INVISIBLE
            }

            // The help button here and the bubble's title and content taps all open help pages
            // through CaptureGlobal.startDownload with 0 as the second argument, each with its own
            // URL string resource.
            findViewByIdNullable<ViewGroup>(R.id.layout_help_button)?.setOnClickListener {
                CaptureGlobal.startDownload(
                    requireActivity(),
                    0,
                    getString(R.string.rs_url_help_phone_shoot)
                )
            }

        }
    }

    /**
     * The bubble's alpha doubles as its state: showing runs only when alpha is exactly 0 and
     * hiding only when it is exactly 1, so a call made mid-animation does nothing. The work is
     * posted to helpText so that view widths are measured, and nothing happens if helpText is
     * missing.
     */
    fun showOrHideHelpBubble(show: Boolean) {
        val helpText = findViewByIdNullable<TextView>(R.id.tv_help)
        val helpButton = findViewByIdNullable<ImageView>(R.id.iv_help_button)
        val bubble = findViewByIdNullable<ViewGroup>(R.id.layout_help_bubble)
        helpText?.post {
            if (show && bubble != null && bubble.alpha == 0f) {
                val helpList = arrayOf(
                    getString(R.string.rs_text_shoot_help_preview_content_1_1),
                    getString(R.string.rs_text_shoot_help_preview_content_1_2),
                    getString(R.string.rs_text_shoot_help_preview_content_1_3),
                    getString(R.string.rs_text_shoot_help_preview_content_1_4)
                )
                // indices.random() yields 0 to 3, so index runs from 1 to 4 and is the bubble
                // number used in reports. For example, a draw of 2 shows content_1_3 and reports
                // 3.
                val index = (helpList.indices).random() + 1
                findViewByIdNullable<TextView>(R.id.tv_shoot_help_content)?.let {
                    it.setText(helpList[index - 1])
                    reportBubbleShown(6, index)
                }

                // The three bubble areas report different action types: 0 for pack up, which also
                // hides the bubble, 1 for the title and 2 for the content.
                findViewByIdNullable<ViewGroup>(R.id.cv_shoot_help_pack_up)?.setOnClickListener {
                    reportBubbleClick(6, index, 0)
                    showOrHideHelpBubble(false)
                }

                findViewByIdNullable<TextView>(R.id.tv_shoot_help_title)?.setOnClickListener {
                    reportBubbleClick(6, index, 1)
                    CaptureGlobal.startDownload(
                        requireActivity(),
                        0,
                        getString(R.string.rs_url_help_phone_shoot_preview)
                    )
                }

                findViewByIdNullable<ViewGroup>(R.id.layout_shoot_help_content)?.setOnClickListener {
                    reportBubbleClick(6, index, 2)
                    CaptureGlobal.startDownload(
                        requireActivity(),
                        0,
                        getString(R.string.rs_url_help_phone_shoot_preview)
                    )
                }
                // The help text slides right by its own width while fading out. The button follows
                // by 90% of that width and grows to 1.4x, so it ends up where the text was.
                val bubbleSlide = ObjectAnimator.ofFloat(
                    helpText, "translationX",
                    0f, helpText.width.toFloat()
                ).setDuration(800)
                val bubbleFade = ObjectAnimator.ofFloat(
                    helpText,
                    "alpha",
                    1f,
                    0f
                ).setDuration(800)
                val buttonSlide = ObjectAnimator.ofFloat(
                    helpButton, "translationX",
                    0f, (helpText.width * 0.9).toFloat()
                ).setDuration(800)
                val buttonScale = ObjectAnimator.ofPropertyValuesHolder(
                    helpButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f)
                ).setDuration(800)
                // The pivot at the top-right corner makes the bubble grow out of that corner. Its
                // scale and fade wait 600 ms, letting the text and button mostly move first.
                bubble.pivotX = bubble.width.toFloat()
                bubble.pivotY = 0f
                val bubbleScale = ObjectAnimator.ofPropertyValuesHolder(
                    bubble,
                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f)
                ).setDuration(500).also {
                    it.startDelay = 600
                }
                val bubbleAlpha =
                    ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f).setDuration(500)
                        .also {
                            it.startDelay = 600
                        }
                // All six animators start together, and their own delays and durations set the
                // timing. The bubble finishes at 1100 ms and the text and button at 800 ms.
                val animSet = AnimatorSet().apply {
                    play(bubbleSlide).with(bubbleFade).with(buttonSlide).with(buttonScale)
                        .with(bubbleScale)
                        .with(bubbleAlpha)
                }
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The children become clickable and the bubble visible at the very start,
                        // so the bubble can be tapped while it is still fading in.
                        for (index in 0 until bubble.childCount) {
                            bubble.getChildAt(index).isClickable = true
                        }
                        bubble.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit
                })
                animSet.start()
                // The bubble hides itself after 5 s, or after 20 s in debug builds. If the pack-up
                // tap already hid it, its alpha is no longer 1 and this call does nothing.
                Handler().postDelayed({
                    postWrapped {
                        showOrHideHelpBubble(false)
                    }
                }, if (RsBase.isDebug) 20000 else 5000)
            } else if (!show && bubble != null && bubble.alpha == 1f) {
                // The hide path reverses the show. The bubble shrinks and fades over 500 ms at
                // once, while the text and button start back after 300 ms, with the text fading in
                // over 1600 ms.
                val bubbleSlide = ObjectAnimator.ofFloat(
                    helpText, "translationX",
                    helpText.width.toFloat(), 0f
                ).setDuration(800).also { it.startDelay = 300 }
                val bubbleFade = ObjectAnimator.ofFloat(
                    helpText,
                    "alpha",
                    0f,
                    1f
                ).setDuration(1600).also { it.startDelay = 300 }
                val buttonSlide = ObjectAnimator.ofFloat(
                    helpButton, "translationX",
                    (helpText.width * 0.9).toFloat(), 0f
                ).setDuration(800).also { it.startDelay = 300 }

                val buttonScale = ObjectAnimator.ofPropertyValuesHolder(
                    helpButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1f)
                ).setDuration(800).also { it.startDelay = 300 }
                bubble.pivotX = bubble.width.toFloat()
                bubble.pivotY = 0f
                val bubbleScale = ObjectAnimator.ofPropertyValuesHolder(
                    bubble,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f)
                ).setDuration(500)
                val bubbleAlpha =
                    ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f).setDuration(500)
                val animSet = AnimatorSet().apply {
                    play(bubbleScale).with(bubbleAlpha)
                        .with(buttonSlide).with(buttonScale).with(bubbleSlide).with(bubbleFade)
                }
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Children lose clickability as soon as hiding starts, so taps during the
                        // fade do nothing. The bubble is set INVISIBLE only at the end so that it
                        // stays drawn while fading.
                        for (index in 0 until bubble.childCount) {
                            bubble.getChildAt(index).isClickable = false
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        bubble.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit

                })
                animSet.start()
            }
        }
    }

    /**
     * Builds the picker list with a FloorModel.of(1000) entry first, followed by each project
     * floor that has at least one scan, and marks the one equal to currentFloor as selected.
     * Nothing happens while projectModelLive has no value.
     */
    fun refreshFloorSpinner() {
        projectDataModel.projectModelLive.value?.let {
            val orifloors = mutableListOf<FloorModel>().apply {
                add(FloorModel.of(1000))
                addAll(
                    it.floors.filter { floor -> floor.scanSize > 0 }.map { floor ->
                        FloorModel.of(
                            floor.floor,
                            floor.floor == currentFloor,
                            floor.floorName
                        ).apply {
                            scanSize = floor.scanSize
                        }
                    }
                )
            }
            findViewById<FloorSpinner3>(R.id.view_floor).apply {
                updateData(orifloors)
                // A size of 2 means the 1000 entry plus a single scanned floor. For example, floor
                // 1 with 4 scans and floor 2 with none give [1000, 1], so the picker is hidden
                // when there is nothing to switch to.
                visibility = if (orifloors.isEmpty() || orifloors.size == 2) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        }
    }
    /**************************************视图 end**************************************/

    /**************************************方法 **************************************/

    /**
     * 加载楼层
     */
    fun loadFloor(floor: Int) {
        // currentFloor must be set first, because fillRoamScanModelList receives it here and
        // refreshFloorSpinner's selected flag reads it. The new scans then replace the RoamView's
        // current ones through setScans.
        currentFloor = floor
        val roamItems = java.util.ArrayList<RoamScanModel>()
        with(findViewById<RoamView>(R.id.roam_view)) {
            fillRoamScanModelList(roamItems, currentFloor)
            setScans(roamItems)
        }
        refreshFloorSpinner()
    }

    /**
     * Touch events the host hands to this fragment are passed to layout_root, and its result is
     * returned as the handled flag.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return findViewById<View>(R.id.layout_root).dispatchTouchEvent(event)
    }

    /**
     * Appends one RoamScanModel per scan on the given floor, in getScansOnFloor order. The list is
     * not cleared first, so both callers pass a fresh list.
     */
    private fun fillRoamScanModelList(roamItems: java.util.ArrayList<RoamScanModel>, floor: Int) {
        projectDataModel.getScansOnFloor(floor)
            .forEach { scan ->
                val matrix = SCNMatrix4(scan.matrixArray)
                // The translation is read from the scan's 4x4 pose matrix, and both the
                // translation and the matrix go into the RoamScanModel.
                val translation = SCNStructUtil.getTranslation(matrix)
                val originFile =
                    ProjectFileManager.getPanoImage(
                        projectDataModel.projectId2,
                        scan.scanId,
                        projectDataModel.deviceType
                    )
                // For every device type except OSCCAMERA, a blurred copy named pano_gaussian.jpg
                // is expected beside the pano, and baseAlgorithmModel is asked to generate it if
                // it is missing. blurImagePath uses the blurred file only if it exists when
                // checked next; otherwise it uses the original pano, and "" when neither is
                // available.
                val gaussianFile =
                    if (projectDataModel.deviceType != DeviceType.OSCCAMERA) {
                        File(originFile?.parent, "pano_gaussian.jpg").also {
                            if (!it.exists()) {
                                baseAlgorithmModel.generateGaussianPicture(
                                    projectDataModel.deviceType,
                                    projectDataModel.projectId2,
                                    scan.scanId
                                )
                            }
                        }
                    } else {
                        null
                    }
                val blurImagePath = if (gaussianFile != null && gaussianFile.exists())
                    gaussianFile.absolutePath
                else
                    originFile?.absolutePath
                // Depth comes from the predicted depth for most devices and from the depth image
                // for GALOIS. The structured depth from getDepthFile is used whenever the chosen
                // file is null or missing on disk, and the final path is "" if no depth file
                // exists.
                var depthFile: File? =
                    ProjectFileManager.getPredictDepthFile(
                        projectDataModel.projectId2,
                        scan.scanId,
                        projectDataModel.deviceType
                    )
                if (projectDataModel.deviceType == DeviceType.GALOIS) {
                    depthFile = ProjectFileManager.getDepthImageFile(
                        projectDataModel.projectId2,
                        scan.scanId,
                        projectDataModel.deviceType
                    )
                }
                if (depthFile == null) {
                    // 预览的时候,如果没有预测深度的话,直接使用结构化深度
                    depthFile = ProjectFileManager.getDepthFile(
                        projectDataModel.projectId2,
                        scan.scanId,
                        projectDataModel.deviceType
                    )
                } else if (!depthFile.exists()) {
                    depthFile = ProjectFileManager.getDepthFile(
                        projectDataModel.projectId2,
                        scan.scanId,
                        projectDataModel.deviceType
                    )
                }
                roamItems.add(
                    RoamScanModel(
                        scan.scanId,
                        projectDataModel.scanModels2.indexOf(scan) + 1,
                        translation,
                        matrix,
                        blurImagePath ?: "",
                        if (depthFile != null && depthFile.exists()) depthFile.absolutePath else ""
                    )
                )
            }
    }
    /**************************************方法**************************************/

    /**************************************数据上报**********************************/

    fun reportBubbleShown(feature: Int, action: Int) {
        // Sends an onShowPhoneBubble event whose JSON carries the server project id, the feature
        // code (6 from the preview bubble) and the 1-based bubble number.
        val infoJsonObject = JSONObject()
            .put("project_id", projectDataModel.serverProjectId2)
            .put("info_title", feature)
            .put("info_content", action)
        digVModel.dig(
            DigRequest(
                "onShowPhoneBubble",
                infoJsonObject.toString(),
                "onShowPhoneBubble"
            )
        )
    }

    /**
     * Works like reportBubbleShown but adds action_type, which showOrHideHelpBubble passes as 0
     * for pack up, 1 for a title tap and 2 for a content tap.
     */
    fun reportBubbleClick(feature: Int, action: Int, functionType: Int) {
        val infoJsonObject = JSONObject()
            .put("project_id", projectDataModel.serverProjectId2)
            .put("info_title", feature)
            .put("info_content", action)
            .put("action_type", functionType)
        digVModel.dig(
            DigRequest(
                "onClickPhoneBubble", infoJsonObject.toString(),
                "onClickPhoneBubble"
            )
        )
    }
    /**************************************数据上报**********************************/

}
