/*
 * Shows a low-quality panorama warning over the capture screen and decides how shooting continues.
 * On view setup it reads the score and scan id from the arguments, blocks the shoot process and
 * renders that scan's panorama in a GL view. Ignore and close resume capture, and shoot-again
 * hands the score to the retake path. Each choice reports the score with the "don't remind" state
 * before the fragment removes itself. The three view models come from the activity's store through
 * a reflective factory, so they are shared with other screens of the same activity.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.ellario.android.viewmodel.model.ShootProcessResult

/**
 * @description 照片质量提示，展示全景图低分内容
 */
class PanoQualityTipFrag : BaseFragment() {

    /**
     * Created anew each time the view is set up and attached as the only child of the panorama
     * container.
     */
    private var photoView: GLPhotoView? = null

    /**
     * Resolved lazily on first use, so it must not be touched before the fragment is attached to
     * an activity.
     */
    private val phoneShootVModel: PhoneShootVModel by ViewModelLazy(
        PhoneShootVModel::class,
        { requireActivity().viewModelStore },
        { createActivityViewModelFactory() }
    )
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        { createActivityViewModelFactory() }
    )
    private val shootGuideVModel: ShootGuideVModel by ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        { createActivityViewModelFactory() }
    )

    // 通过反射创建 ViewModel，并绑定 Activity 的 ViewModelStore 与 CommonViewModel
    private fun createActivityViewModelFactory(): ViewModelProvider.Factory {
        // The target class needs a public constructor taking ModuleScope and public bindStore and
        // bindCommonViewModel methods. Only instantiation and access errors are rewrapped; other
        // reflection failures propagate unchanged.
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@PanoQualityTipFrag.getFragmentModuleScope())
                    // Binding happens before the model is returned, so callers never see an
                    // unbound instance.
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

    override fun layoutRes(): Int {
        return R.layout.phone_layout_fragment_pano_quality
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is registered again in onViewModelAvailable, so a recreated view gets a
        // fresh registration.
        backPressedCallback.remove()
    }

    /**
     * Stays -1 when no score argument was passed, and that value is then reported as is.
     */
    private var resultScore: Float = -1f
    /**
     * Holds whether "don't remind" is ticked and is sent with every score report.
     */
    private var selected: Boolean = false
    private var scanId: String = ""

    override fun onViewModelAvailable(view: View) {
        // Tying the callback to this fragment's lifecycle keeps the enabled, empty handler
        // consuming back presses while the tip is shown.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The empty listener makes the root clickable, so taps stop here instead of reaching the
        // views beneath.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })
        requireActivity().window.setSharedElementsUseOverlay(false)

        resultScore = arguments?.getFloat("RESULT_SCORE") ?: -1f
        scanId = arguments?.getString("SCAN_ID") ?: ""
        // Paired with the RESUME sent by ignore and close; shoot-again does not send RESUME.
        commonShootVModel.updateShootProcess(ShootProcessResult.State.BLOCKED)

        val flPano = findViewById<FrameLayout>(R.id.fl_panorama)
        // 预览全景图
        photoView = GLPhotoView(requireContext())
        val panoFile = ProjectFileManager.getPanoImageFile(
            commonShootVModel.projectId,
            scanId,
            commonShootVModel.deviceType!!
        )
        val path = panoFile?.absolutePath
        RsLog.logDefault("点位预览全景图 $path")
        // A missing pano file gives a null path, which is still logged and passed on.
        photoView?.setTexture(path)
        flPano.removeAllViews()
        flPano.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // 忽略
        viewById(R.id.tv_ignore).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                phoneShootVModel.postPanoScore(resultScore, "点击忽略", selected)
                commonShootVModel.setCaptureEnabled()
                commonShootVModel.updateShootProcess(ShootProcessResult.State.RESUME)
                removeSelfByTag()
            }
        })
        // 关闭
        viewById(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                phoneShootVModel.postPanoScore(resultScore, "点击X关闭弹窗", selected)
                commonShootVModel.setCaptureEnabled()
                commonShootVModel.updateShootProcess(ShootProcessResult.State.RESUME)
                removeSelfByTag()
            }
        })
        // 再拍一次
        viewById(R.id.tv_shoot_again).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                phoneShootVModel.postPanoScore(resultScore, "点击重新采集/再拍一次", selected)
                // The score is scaled by 100 for the retake call, so 0.42 is passed as 42.
                phoneShootVModel.onScoreLow(resultScore * 100, CaptureGlobal.getCameraIndex(DeviceType.PHONE))
                // Posted so these run after the current click has been handled, while removal is
                // committed right away.
                postWrapped {
                    shootGuideVModel.hideShootBtTipIfShown()
                    commonShootVModel.setRollbackEnabled(false)
                }
                removeSelfByTag()
            }
        })
        // 展开
        viewById(R.id.iv_expand).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Added on top rather than replacing, so this tip stays underneath and comes back
                // when the detail screen closes.
                requireActivity().supportFragmentManager.beginTransaction().add(
                    R.id.content_container,
                    PanoramaPreviewDetailFrag().apply {
                        arguments = Bundle().apply {
                            putString("SCAN_ID", scanId)
                        }
                    },
                    "PanoramaPreviewDetailFrag"
                ).commit()
            }
        })
        // 了解详情
        viewById(R.id.tv_know_more).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                phoneShootVModel.postPanoScore(resultScore, "点击了解详情", selected)
                CaptureGlobal.startDownload(requireActivity(), 0, schoolDetailUrl)
            }
        })
        // 不再提示
        viewById(R.id.cl_select).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Toggles against the stored flag rather than the local field: with always-show
                // true a tap ticks the box and clears the flag, and the next tap reverses both.
                if (ShootGuideVModel.isPhonePanoQualityAlwaysShow()) {
                    selected = true
                    (findViewById<ImageView>(R.id.iv_select))
                        .setImageResource(R.drawable.phone_ic_circle_selected)
                    ShootGuideVModel.setPhonePanoQualityAlwaysShowFlag(false)
                } else {
                    selected = false
                    (findViewById<ImageView>(R.id.iv_select))
                        .setImageResource(R.drawable.phone_ic_circle_unselect)
                    ShootGuideVModel.setPhonePanoQualityAlwaysShowFlag(true)
                }
            }
        })

        // Reports the score once each time the view is set up, separately from the per-button
        // reports.
        phoneShootVModel.postPanoQuality(resultScore)
    }

    /**
     * Finds the fragment by the "PanoQualityTipFrag" tag, so it only works if this fragment was
     * added with that tag; when none is found nothing happens.
     */
    private fun removeSelfByTag() {
        requireActivity().supportFragmentManager.let { fragmentManager ->
            fragmentManager.findFragmentByTag("PanoQualityTipFrag")?.let { fragment ->
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }

    /**
     * Opened by "learn more" through the capture download helper with mode 0.
     */
    private val schoolDetailUrl = "http://home.vendor.example/school/detail?type=menu1&opspaceCode=wklWye6W45&id=336&path=/234/336/332"
    private val helpCenterUrl = "https://h5.vendor.example/helpCenter?withgoback=1"

    private val backPressedCallback by lazy {
        // Created enabled and left with an empty body, so back presses are swallowed until the
        // callback is removed.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        }
    }
}
