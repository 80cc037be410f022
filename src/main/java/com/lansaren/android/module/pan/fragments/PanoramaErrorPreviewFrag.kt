/*
 * Shows one scan point's panorama full screen and lets the user delete that point after a two-step
 * confirmation. The three view models come from the activity's ViewModelStore through a reflective
 * factory, so they are shared with the activity and with other fragments that use that store. When
 * the view is ready, onViewModelAvailable does four things in order: it registers the back
 * handler, loads two constraint sets, wires the buttons, and then reads the pending preview id to
 * attach a GLPhotoView textured with that scan's panorama file. Closing, confirming and back all
 * call the activity's onBackPressed; this fragment's callback handles that by removing the
 * fragment tagged PanoramaErrorPreviewFrag.
 */
package com.lansaren.android.module.pan.fragments

import android.transition.ChangeClipBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel

class PanoramaErrorPreviewFrag : BaseFragment() {
    /**
     * Each model is looked up in the activity's store, so the factory runs only when the store has
     * no instance of that class yet.
     */
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        { activityViewModelFactory() }
    )
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { activityViewModelFactory() }
    )
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { requireActivity().viewModelStore },
        { activityViewModelFactory() }
    )

    /**
     * One-based position of the scan in the project's scan list, used in the title. For example,
     * index 2 shows 3.
     */
    var scanIndex = 0
    /**
     * Stays empty until onViewModelAvailable reads a preview id, and tv_ok deletes the scan with
     * this id.
     */
    var scanId = ""
    var photoView: GLPhotoView? = null

    /**
     * Set to true only in the tv_ok handler, after removeScan and before leaving.
     */
    var confirmed = false

    /**
     * Both sets stay empty until onViewModelAvailable loads them from their layouts. Applying one
     * switches the content root between the normal and the expanded arrangement.
     */
    private val constraintSetExpanded by lazy { ConstraintSet() }
    private val constraintSetNormal by lazy { ConstraintSet() }

    /**
     * The callback is enabled from the start. It handles back even when no fragment with this tag
     * is found, so the fragment must be added under exactly this tag for back to close it.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val manager = requireActivity().supportFragmentManager
                manager.findFragmentByTag("PanoramaErrorPreviewFrag")?.let {
                    manager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_error_panorama_preview
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the callback once the view is gone, so a later back press is not handled here.
        backPressedCallback.remove()

    }

    override fun onViewModelAvailable(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Both sets must be loaded before iv_shrink or iv_expand is clicked, or applyTo applies
        // empty constraints.
        constraintSetNormal.load(requireContext(), R.layout.pan_layout_fragment_error_panorama_preview)
        constraintSetExpanded.load(requireContext(), R.layout.pan_layout_fragment_error_panorama_preview_expanded)

        val panoramaPointStr = getString(R.string.rs_text_panorama_point)
        val panoramaPointDeleteStr = getString(R.string.rs_text_panorama_point_delete)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val flPanorama = findViewById<FrameLayout>(R.id.fl_panorama)

        // A tap on the root closes the preview only in portrait.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (ScreenUtils.isPortrait()) {
                    requireActivity().onBackPressed()
                }
            }
        })
        // Giving the card its own click listener makes taps inside it stop there instead of
        // reaching the root's close handler.
        findViewByIdNullable<CardView>(R.id.content_container)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as CardView
            }
        })
        // The low-quality notice is shown only for the phone device type. For other types the view
        // keeps the visibility set in the layout.
        findViewByIdNullable<TextView>(R.id.tv_panorama_low)?.let {
            if(projectDataModel.deviceType == DeviceType.PHONE) {
                it.visibility = View.VISIBLE
            }
        }

        findViewById<View>(R.id.iv_close)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    requireActivity().onBackPressed()
                }
            })

        // The scan is removed and the flag set before leaving, so both are done by the time the
        // fragment is removed.
        findViewById<View>(R.id.tv_ok)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    projectDataModel.removeScan(scanId)
                    confirmed = true
                    requireActivity().onBackPressed()
                }
            })

        // Reverses the iv_delete step: the buttons come back and the title returns to the plain
        // point text.
        findViewById<View>(R.id.tv_cancel)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    findViewById<View>(R.id.group_confirm).visibility = View.GONE
                    findViewById<View>(R.id.group_button).visibility = View.VISIBLE
                    tvTitle.text = panoramaPointStr.format("$scanIndex")
                }
            })

        // The button group is made INVISIBLE, so it keeps its space while the confirm group is
        // shown. A preview event with code "4" is then reported for this scan.
        findViewByIdNullable<View>(R.id.iv_delete)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewById<View>(R.id.group_button).visibility = View.INVISIBLE
                findViewById<View>(R.id.group_confirm).visibility = View.VISIBLE
                tvTitle.text = panoramaPointDeleteStr.format("$scanIndex")
                commonShootVModel.reportPreviewEvent(scanId, "4")
            }
        })

        // The clip-bound change runs for 1000 ms while the constraint set is applied. The content
        // root must be a ConstraintLayout, or the cast throws.
        findViewByIdNullable<View>(R.id.iv_shrink)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                (v as ImageView).visibility = View.INVISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_expand)?.visibility = View.VISIBLE
                val transition = ChangeClipBounds()
                transition.duration = 1000
                TransitionManager.beginDelayedTransition(getContentViewGroup(), transition)
                constraintSetNormal.applyTo(getContentViewGroup() as ConstraintLayout)
            }
        })
        findViewByIdNullable<View>(R.id.iv_expand)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                (v as ImageView).visibility = View.INVISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_shrink)?.visibility = View.VISIBLE
                val transition = ChangeClipBounds()
                transition.duration = 1000
                TransitionManager.beginDelayedTransition(getContentViewGroup(), transition)
                constraintSetExpanded.applyTo(getContentViewGroup() as ConstraintLayout)
                // Only expanding reports an event; shrinking does not.
                commonShootVModel.reportPreviewEvent(scanId, "1")
            }
        })

        // 取出待预览的点位 id 并清空
        var previewScanId = ""
        // The pending id is read once and then cleared by posting an empty id, so a re-created
        // view does not open the same preview again.
        val id = commonShootVModel.panoramaErrorPreviewAction.value
        if (!id.isNullOrEmpty()) {
            commonShootVModel.postPanoramaErrorPreview("")
            previewScanId = id
        }

        // 显示该点位的全景图
        if (previewScanId.isNotEmpty()) {
            commonShootVModel.postPanoramaErrorPreview("")
            scanId = previewScanId
            // indexOfFirst returns -1 when the id is not in the list. With 5 scans the title then
            // shows 6. If there is no project model, the title is left unchanged.
            projectDataModel.projectModelLive.value?.scanModels?.indexOfFirst { it.scanId == previewScanId }
                ?.let { index ->
                    scanIndex = index + 1
                    if (index == -1) {
                        scanIndex = projectDataModel.projectModelLive.value?.scanModels!!.size + 1
                    }
                    tvTitle.text = panoramaPointStr.format("$scanIndex")
                }
            // A new GLPhotoView is created each time. The frame is cleared first, so it holds only
            // this view.
            photoView = GLPhotoView(requireContext())
            // deviceType must be non-null here, or the !! throws.
            val image = ProjectFileManager.getPanoImageFile(
                commonShootVModel.projectId,
                previewScanId,
                commonShootVModel.deviceType!!
            )
            RsLog.logDefault("点位预览全景图 ${image?.absolutePath}")
            // If no image file is returned, a null path is passed to setTexture.
            photoView?.setTexture(image?.absolutePath)
            flPanorama.removeAllViews()
            flPanorama.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    // 以反射方式创建与 Activity 绑定的模块 ViewModel
    private fun activityViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // The model class needs a constructor taking ModuleScope and public bindStore and
        // bindCommonViewModel methods. Only instantiation and access errors are wrapped; other
        // reflection failures, such as a missing method, propagate unchanged.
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
