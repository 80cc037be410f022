/*
 * Shows a guide overlay that blocks the back button and consumes touches while it is visible. Its
 * view models are shared with the host activity: each is built reflectively with the fragment's
 * ModuleScope, then bound to the activity's store and common view model. Once view models are
 * available, the scan guide's pending file path drives the overlay. Tapping the target removes the
 * fragment by tag and reports the path as finished, and an existing scan file switches the
 * description text.
 */
package com.lansaren.android.module.pan.guide

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ShootGuideVModel

class HighLightGuideFrag : BaseFragment() {

    override fun layoutRes() = R.layout.pan_layout_fragment_highlight_guide
    /**
     * Hands the event to the activity's default dispatch, then returns true so the event counts as
     * handled whatever that dispatch returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        requireBaseActivity().dispatchTouchEventToSuper(ev)
        return true
    }

    private val commonShootLazy: Lazy<CommonShootVModel> =
        scopedActivityViewModels()

    private val projectDataLazy = scopedActivityViewModels<ProjectDataModel>()
    val projectDataModel get() = projectDataLazy.value

    private val shootGuideLazy = scopedActivityViewModels<ShootGuideVModel>()
    private val shootGuideVModel get() = shootGuideLazy.value

    /**
     * Enabled callback with an empty handler, so back presses are consumed and do nothing while it
     * is registered.
     */
    private val noBackPressedLazy = lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = Unit
        }
    }

    private val mNoBackPressedCallback get() = noBackPressedLazy.value

    /**
     * Activity-scoped view model built with the fragment's [ModuleScope],
     * then bound to the activity's store and the common view model.
     */
    private inline fun <reified VM : ViewModel> scopedActivityViewModels(): Lazy<VM> {
        val fragment: BaseFragment = this
        return ViewModelLazy(VM::class, { fragment.requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                /**
                 * The model class needs a public constructor taking ModuleScope plus public
                 * bindStore and bindCommonViewModel methods; both binding calls run in that order
                 * before the model is handed back to the provider.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(fragment.getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, fragment.requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, fragment.commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same lazily built callback instance is added again in onViewModelAvailable if a new
        // view is created.
        mNoBackPressedCallback.remove()
    }

    override fun onViewModelAvailable(view: View) {
        // Registered against this fragment's lifecycle as well as removed explicitly in
        // onDestroyView.
        requireActivity().onBackPressedDispatcher.addCallback(this, mNoBackPressedCallback)

        view.setOnClickListener(::onRootClick)

        // Without a pending scan guide path, neither the target listener nor the description
        // change is set up, so tapping the target does nothing.
        val filePath = shootGuideVModel.getScanGuideActionLive().value ?: return
        findViewById<View>(R.id.tv_target).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                val manager = requireActivity().supportFragmentManager
                // Lookup goes by tag through the activity's manager; if no fragment has that tag,
                // removal is skipped but the finish action still fires.
                val fragment = manager.findFragmentByTag("HighLightGuideFrag")
                if (fragment != null) manager.beginTransaction().remove(fragment).commit()
                shootGuideVModel.setScanGuideFinishAction(filePath)
            }
        })

        // The description switches to the second tip only when a scan file is found for the path
        // and that file exists on disk.
        val file = projectDataModel.findFileForScan(filePath) ?: return
        if (file.exists()) {
            requireView().findViewById<TextView>(R.id.tv_desc).let { textView ->
                textView.text = getString(R.string.rs_text_first_shoot_tip2)
            }
        }
    }

    // Swallows taps on the overlay.
    private fun onRootClick(view: View) {}
}
