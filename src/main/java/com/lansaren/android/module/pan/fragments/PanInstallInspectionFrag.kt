/*
 * Shows one full-screen pan installation inspection page: either the start guide or one error page
 * chosen from PanInstallInspectionType, each with a looping bundled video. The caller picks the
 * page with setInspectionType before the view is built, because onViewModelAvailable reads
 * inspectionType and skipped once to fill in the title, the video and the button texts. Four view
 * models come from the activity's ViewModelStore: connection state and shooting, the countdown
 * guide, project ids, and DigVModel, which gets an event record on each show and button click. The
 * close, back, start and guide-skip actions remove the fragment by the tag
 * "PanInstallInspectionFrag", so it must be added under that tag.
 */
package com.lansaren.android.module.pan.fragments

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.dpToPxInt
import com.lansaren.android.setViewGone
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.module_device_manage.wifi.models.State
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ShootGuideVModel
import org.json.JSONObject

internal class PanInstallInspectionFrag : BaseFragment() {

    /**
     * StartGuide selects the guide layout, which has a start button and an optional skip button.
     * Every other value selects the error layout, with a restart button and a contact-service
     * button. Each non-guide value maps to its own page_type string and video asset.
     */
    enum class PanInstallInspectionType {

        StartGuide,//启动指引


        Invert, //倒置校验 
        HorizonCkeckError, //水平校验
        VerticalCheckError, //竖直校验
        OcclusionCheckErrorLeft, //遮挡校验-左边
        OcclusionCheckErrorRight, //遮挡校验-右边
        OcclusionCheckErrorBottom, //遮挡校验-底部
        Skew,

        TextureCheck, //纹理校验
    }

    /**
     * Comes from the hasSkip argument of setInspectionType. On the guide page, false hides the
     * skip button. The value is also sent as is_skip in the guide show event.
     */
    private var skipped = false

    /**
     * Stays StartGuide if setInspectionType is never called before the view is created.
     */
    private var inspectionType = PanInstallInspectionType.StartGuide


    /**
     * Built lazily, so a single callback instance is registered in onViewModelAvailable and
     * removed in onDestroyView. It starts enabled, so it takes every back press while registered.
     * If no fragment carries the tag, the press is still consumed and nothing happens.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("PanInstallInspectionFrag")
                if (fragment != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(fragment).commit()
                }
            }
        }
    }

    // Activity-scoped view models, created reflectively with the fragment's module scope
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        {
            // Builds the model by reflection, so the class needs a public constructor taking
            // ModuleScope and public bindStore and bindCommonViewModel methods. bindStore runs
            // before bindCommonViewModel. Only InstantiationException and IllegalAccessException
            // are wrapped in RuntimeException; any other reflective failure propagates unchanged.
            // The three factories below repeat this code for their own classes.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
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
    )

    /**
     * Used only on the guide page's skip path, to decide whether the countdown guide is shown
     * before shooting.
     */
    private val shootGuideVModel: ShootGuideVModel by ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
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
    )

    /**
     * Provides connectResult, which gives the device id and the FAILED check, and panShootSetting,
     * and starts shooting or posts the countdown action.
     */
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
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
    )

    /**
     * Receives every show and click event record built in onViewModelAvailable.
     */
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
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
    )

    override fun layoutRes(): Int {
        return R.layout.pan_install_inspection_frag
    }

    /**
     * Moves the incoming event by the root view's position in the window, then hands the result to
     * the root view. It returns true even when the view is null, so every non-null event counts as
     * consumed. A null event returns false. If view is null, location stays (0, 0).
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        val location = IntArray(2)
        this.view?.getLocationInWindow(location)
        val realEvent = createRealMotionEvent(ev, location[0], location[1])
        this@PanInstallInspectionFrag.view?.dispatchTouchEvent(realEvent)
        return true
    }

    /**
     * The video player is released while the view still exists, before super tears it down. The
     * back callback is also removed here, although it was registered with viewLifecycleOwner.
     */
    override fun onDestroyView() {
        requireView().findViewById<VideoView>(R.id.videoview).release()
        backPressedCallback.remove()
        super.onDestroyView()
    }

    /**
     * Runs once per view creation. Everything below depends on inspectionType and skipped as they
     * stand at this point, so later setInspectionType calls do not change a page already shown.
     */
    override fun onViewModelAvailable(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // The card width is 80/63 of the screen height left after two 30dp margins. Example:
        // height 1080 px at density 3 gives 30dp = 90 px, so (1080 − 180) × 80 / 63 ≈ 1142.86.
        // toInt truncates that to 1142 px.
        val videoWidth = (ScreenUtils.getScreenHeight() - 30.dpToPxInt() * 2) * (80.0 / 63.0)
        requireView().findViewById<CardView>(R.id.cv_video).apply {
            val lp = layoutParams
            lp.width = videoWidth.toInt()
            layoutParams = lp
        }


        // Null when there is no connect result or any link of the chain is missing. org.json's put
        // with a null value removes the key, so device_id is then left out of every event below.
        val deviceId = commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.deviceId
        // StartGuide is the only value that falls to "unknown". Its events never send page_type,
        // so the fallback is never sent.
        val pageType = when(inspectionType){
            PanInstallInspectionType.TextureCheck -> "texture_check"
            PanInstallInspectionType.Invert -> "invert_check"
            PanInstallInspectionType.HorizonCkeckError -> "horizon_check"
            PanInstallInspectionType.VerticalCheckError -> "vertical_check"
            PanInstallInspectionType.OcclusionCheckErrorLeft -> "occlusion_left"
            PanInstallInspectionType.OcclusionCheckErrorRight -> "occlusion_right"
            PanInstallInspectionType.OcclusionCheckErrorBottom -> "occlusion_bottom"
            PanInstallInspectionType.Skew -> "skew_check"
            else -> "unknown"
        }
        
        // Closes the page by removing the tagged fragment. Nothing else happens and no event is
        // recorded.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("PanInstallInspectionFrag")
                if (fragment != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(fragment).commit()
                }
            }
        })

        // The start button always closes the page and always records click_name 1, whether
        // shooting started or the disconnect toast was shown.
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // A null connectResult or null state counts as not failed, so shooting starts in
                // that case too.
                val notFailed =
                    commonShootVModel.connectResult.value?.state != State.FAILED
                if (notFailed) {
                    commonShootVModel.startShoot(true)
                } else {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_pan_install_inspection_device_disconnect))
                }
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("PanInstallInspectionFrag")
                if (fragment != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(fragment).commit()
                }
                // The guide click event has no page_type. The error click event below carries it,
                // and both use the same click_name 1.
                if (inspectionType == PanInstallInspectionType.StartGuide) {
                    val json = JSONObject()
                        .put("device_id", deviceId)
                        .put(
                            "click_name",
                            1
                        )
                        .put(
                            "project_id",
                            projectDataModel.serverProjectId2
                        )
                        .put("offline_id",   projectDataModel.projectId2)
                    digVModel.dig(
                        DigRequest(
                            "onPanInstallInspectionGuideAction",
                            json.toString(), "onPanInstallInspectionGuideAction"
                        )
                    )
                } else {
                    val json = JSONObject()
                        .put("device_id", deviceId)
                        .put("page_type", pageType)
                        .put(
                            "click_name",
                            1
                        )
                        .put(
                            "project_id",
                            projectDataModel.serverProjectId2
                        )
                        .put("offline_id",   projectDataModel.projectId2)
                    digVModel.dig(
                        DigRequest(
                            "onPanInstallInspectionErrorAction",
                                json.toString(), "onPanInstallInspectionErrorAction"
                        )
                    )
                }
            }
        })
        // Guide page: the skip button stays visible only when skipped is true. Its click marks the
        // inspection complete and starts shooting directly, or through the countdown guide.
        if (inspectionType == PanInstallInspectionType.StartGuide) {
            if (!skipped) setViewGone(requireView().findViewById<TextView>(R.id.tv_skip))
            requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The project is marked as having completed the inspection before the
                    // connection check, so this flag is set even when the device is disconnected.
                    projectDataModel.projectModel.hasCompleteInstallInspection = true
                    val notFailed =
                        commonShootVModel.connectResult.value?.state != State.FAILED
                    if (notFailed) {

                        // A null setting or null countDownEnable counts as false, so shooting
                        // starts at once.
                        val needCountDownGuide =
                            commonShootVModel.panShootSetting.value?.countDownEnable == true
                        if (needCountDownGuide) {

                            // When the countdown guide must be shown, the guide is flagged and the
                            // countdown action is posted with false. startShoot is not called on
                            // this path.
                            if (shootGuideVModel.shouldShowCountdownGuide()) {
                                shootGuideVModel.setCountdownGuideShow(true)
                                commonShootVModel.postCountdownAction(false)
                            } else {
                                commonShootVModel.startShoot(false)
                            }
                        } else {
                            commonShootVModel.startShoot(false)
                        }

                    } else {
                        ToastUtil.showShortMessage(getString(R.string.rs_text_pan_install_inspection_device_disconnect))
                    }
                    // Closes the page whichever branch ran above, including after the disconnect
                    // toast.
                    val fragment =
                        requireActivity().supportFragmentManager.findFragmentByTag("PanInstallInspectionFrag")
                    if (fragment != null) {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .remove(fragment).commit()
                    }
                    // Same fields as the start click event, but click_name 2 marks the skip
                    // button.
                    val json = JSONObject()
                        .put("device_id", deviceId)
                        .put(
                            "click_name",
                            2
                        )
                        .put(
                            "project_id",
                            projectDataModel.serverProjectId2
                        )
                        .put("offline_id",   projectDataModel.projectId2)
                    digVModel.dig(
                        DigRequest(
                            "onPanInstallInspectionGuideAction",
                            json.toString(), "onPanInstallInspectionGuideAction"
                        )
                    )

                }
            })
            // Recorded every time the guide view is built, including view recreation, and carries
            // the skipped flag as is_skip.
            val json = JSONObject()
                .put("device_id", deviceId)
                .put("is_skip", skipped)
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id",   projectDataModel.projectId2)
            digVModel.dig(
                DigRequest(
                    "onPanInstallInspectionGuideShow",
                    json.toString(),     "onPanInstallInspectionGuideShow"
                )
            )
        } else {
            // Error page: the same two buttons are relabelled. The start listener set above still
            // runs, so restart behaves exactly like start on the guide page.
            requireView().findViewById<TextView>(R.id.tv_start).text =
                RsBase.application.getString(R.string.rs_text_install_inspection_error_restart)
            requireView().findViewById<TextView>(R.id.tv_skip).text =
                RsBase.application.getString(R.string.rs_text_install_inspection_error_contact_service)
            // In capture SDK builds the contact-service button is hidden, but its listener is
            // still attached below.
            if (BuildConfig.IS_CAPTURE_SDK) {
                setViewGone(requireView().findViewById<TextView>(R.id.tv_skip))
            }
            // Unlike the other buttons, this click does not remove the fragment, so the error page
            // stays open. It records click_name 2 with the page_type.
            requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    CaptureGlobal.canHandleProject(projectDataModel.projectModel)
                    val json = JSONObject()
                        .put("device_id", deviceId)
                        .put("page_type", pageType)
                        .put(
                            "click_name",
                            2
                        )
                        .put(
                            "project_id",
                            projectDataModel.serverProjectId2
                        )
                        .put("offline_id",   projectDataModel.projectId2)
                    digVModel.dig(
                        DigRequest(
                            "onPanInstallInspectionErrorAction",
                            json.toString(), "onPanInstallInspectionErrorAction"
                        )
                    )
                }
            })
            // Error-page show event, recorded on each view creation and tagged with the page_type
            // of the current error.
            val json = JSONObject()
                .put("device_id", deviceId)
                .put("page_type", pageType)
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id",   projectDataModel.projectId2)
            digVModel.dig(
                DigRequest(
                    "onPanInstallInspectionErrorShow",
                    json.toString(), "onPanInstallInspectionErrorShow"
                )
            )
        }

        // The when covers every enum value. Each error value sets its own title, hides the
        // description and loads its own asset video. StartGuide keeps the layout's default title
        // and description and only sets its video.
        when (inspectionType) {

            PanInstallInspectionType.HorizonCkeckError -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_horizon_check_error_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_inspection_horizon_check_error.mp4"),
                    false
                )
            }

            PanInstallInspectionType.VerticalCheckError -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_vertical_check_error_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_inspection_vertical_check_error.mp4"),
                    false
                )
            }

            PanInstallInspectionType.OcclusionCheckErrorLeft -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_occlusion_check_error_left_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_inspection_occlusion_check_error_left.mp4"),
                    false
                )
            }

            PanInstallInspectionType.OcclusionCheckErrorRight -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_occlusion_check_error_right_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_inspection_occlusion_check_error_right.mp4"),
                    false
                )
            }

            PanInstallInspectionType.OcclusionCheckErrorBottom -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_occlusion_check_error_bottom_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_inspection_occlusion_check_error_bottom.mp4"),
                    false
                )
            }

            PanInstallInspectionType.Skew -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_skew_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_skew.mp4"),
                    false
                )
            }

            PanInstallInspectionType.Invert -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_invert_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_invert.mp4"),
                    false
                )
            }

            PanInstallInspectionType.TextureCheck -> {
                requireView().findViewById<TextView>(R.id.tv_title).text =
                    RsBase.application.getString(R.string.rs_text_install_inspection_texture_check_title)
                setViewGone(requireView().findViewById<TextView>(R.id.tv_desc))
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_texture_check.mp4"),
                    false
                )
            }

            PanInstallInspectionType.StartGuide -> {
                requireView().findViewById<VideoView>(R.id.videoview).setUrl(
                    VideoView.getAssertUrl("videos", "pan_install_start_guide.mp4"),
                    false
                )
            }
        }
        // Looping, FIT_XY scaling and play are applied after setUrl, to whichever video the branch
        // above chose.
        requireView().findViewById<VideoView>(R.id.videoview).loop = true
        requireView().findViewById<VideoView>(R.id.videoview).scalableType = ScalableType.FIT_XY
        requireView().findViewById<VideoView>(R.id.videoview).play()
    }


    /**
     * Must be called before the fragment's view is created, since onViewModelAvailable reads both
     * fields only then. Leaving hasSkip at its default of false hides the skip button on the guide
     * page.
     */
    fun setInspectionType(inspectionType: PanInstallInspectionType, hasSkip: Boolean = false) {
        this.inspectionType = inspectionType
        this.skipped = hasSkip

    }
}
