/*
 * Shows a floor tip page. A tap anywhere on its root either moves on to the countdown guide or
 * closes the whole guide. The choice depends on whether the shared ShootGuideVModel reports the
 * full-screen guide as shown. Moving on swaps this page for OscShootGuide1_1 inside the parent
 * fragment's page_container. Closing removes the activity-level fragment tagged
 * OscShootGuideParentFragment1.
 */
package com.lansaren.android.module.pan.guide

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.ShootGuideVModel

class OscShootGuide1_0 : BaseFragment() {

    override fun layoutRes() = R.layout.pan_layout_fragment_guide_floor_tip

    // Activity-scoped view model, built reflectively with the fragment's module scope
    private val viewModelLazy = ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * Uses the same reflective construction as the other guide pages: a ModuleScope
                 * constructor, then bindStore and bindCommonViewModel, before the model is handed
                 * out.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel =
                            modelClass.getConstructor(ModuleScope::class.java).newInstance(
                                this@OscShootGuide1_0.getFragmentModuleScope()
                            )
                        val bindStoreMethod = modelClass.getMethod(
                            "bindStore", ViewModelStore::class.java
                        )
                        bindStoreMethod.invoke(viewModel, requireActivity().viewModelStore)
                        val bindCommonViewMethod = modelClass.getMethod(
                            "bindCommonViewModel", CommonViewModel::class.java
                        )
                        bindCommonViewMethod.invoke(
                            viewModel,
                            this@OscShootGuide1_0.commonViewModel
                        )
                        return viewModel
                    } catch (e: java.lang.InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    val shootGuideVModel by viewModelLazy

    override fun onViewModelAvailable(view: View) {
        view.setOnClickListener {
            // With the full-screen guide not yet shown, the tap opens the countdown page.
            // Otherwise it closes the guide.
            if (!shootGuideVModel.isFullScreenGuideShown()) {
                showCountdownGuide()
            } else {
                // Passes true to updateBtTipOnShoot before removal, while the fragment can still
                // reach the shared model. A fragment tagged OscShootGuideParentFragment1 must
                // exist in the activity's manager.
                shootGuideVModel.updateBtTipOnShoot(true)
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(requireActivity().supportFragmentManager.findFragmentByTag("OscShootGuideParentFragment1")!!)
                    .commit()
            }
        }
    }

    fun showCountdownGuide() {
        // Works through the parent's child manager, so it does nothing when this fragment has no
        // parent. commitAllowingStateLoss still commits after the state is saved, but the swap may
        // then be lost if the activity is recreated.
        parentFragment?.childFragmentManager?.beginTransaction()?.replace(
            R.id.page_container,
            OscShootGuide1_1()
        )?.commitAllowingStateLoss()
    }
}
