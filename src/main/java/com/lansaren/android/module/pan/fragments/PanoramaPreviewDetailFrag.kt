/*
 * Shows a full-screen panorama preview for one scan point by drawing the image with a GL photo
 * view placed inside a frame layout. The image file is found from the activity-scoped shoot view
 * model's project id and device type, plus a scan id taken from the fragment arguments. Once the
 * view model is available, the fragment registers a back-press callback that removes it by tag.
 * The shrink button calls the activity's back press, so both ways out take that same path. The
 * callback is detached again in onDestroyView.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CommonShootVModel

class PanoramaPreviewDetailFrag : BaseFragment() {

    /**
     * Falls back to empty when the "SCAN_ID" argument is missing, and is passed unchanged to the
     * file lookup.
     */
    private var scanId: String = ""

    private var photoView: GLPhotoView? = null

    //...................... 其他 ......................

    // Activity-scoped view model, built by reflection with the fragment's module scope
    val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * The model class must have a constructor taking ModuleScope and public bindStore
                 * and bindCommonViewModel methods. Both binds run before the model is returned.
                 * Only instantiation and access failures are wrapped, and other reflection
                 * exceptions propagate unchanged.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PanoramaPreviewDetailFrag.getFragmentModuleScope())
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

    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.run {
                    // When findFragmentByTag yields null nothing runs, yet the press is still consumed because
                    // the callback stays enabled.
                    val target = findFragmentByTag("PanoramaPreviewDetailFrag") ?: return@run
                    // Works only if this fragment was added to the activity's fragment manager
                    // under exactly this tag.
                    beginTransaction().remove(target).commit()
                }
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_panorama_preview_phone_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addCallback in onViewModelAvailable, which runs again for each new view
        // and reuses this same lazy instance.
        backPressedCallback.remove()
    }

    override fun onViewModelAvailable(view: View) {

        // The fragment is the lifecycle owner, so the dispatcher also drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Consume clicks on the root so they do not reach views underneath
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })

        scanId = arguments?.getString("SCAN_ID") ?: ""

        val fl = findViewById<FrameLayout>(R.id.fl_panorama)

        photoView = GLPhotoView(requireContext())
        // Throws if deviceType is still null. If panoFile is null, the log line and setTexture
        // both receive null.
        val panoFile = ProjectFileManager.getPanoImageFile(
            commonShootVModel.projectId,
            scanId,
            commonShootVModel.deviceType!!
        )
        RsLog.logDefault("点位预览全景图 ${panoFile?.absolutePath}")
        photoView?.setTexture(panoFile?.absolutePath)
        // Discards any earlier photo view, since a new one is built each time this runs.
        fl.removeAllViews()
        // The two -1 values are MATCH_PARENT for width and height.
        fl.addView(photoView, -1, -1)

        findViewById<View>(R.id.iv_shrink).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Goes through the dispatcher, so the registered callback removes this fragment.
                requireActivity().onBackPressed()
            }
        })
    }
}
