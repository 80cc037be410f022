/*
 * Shows the floor tip overlay that follows the intro video. A tap anywhere on it records the tip
 * as seen in ShootGuideVModel and removes its host, PanShootGuideParentFragment1, from the
 * activity by tag. The view model is resolved from the activity's store with the same reflective
 * factory as PanShootGuide0_2, so both pages look it up in one shared store.
 */
package com.lansaren.android.module.pan.guide

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.fragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.ShootGuideVModel

class PanShootGuide1_0 : BaseFragment() {

    /**
     * Created lazily on the first tap; the factory constructs with fragmentModuleScope, then
     * injects the activity store and common view model, and exceptions other than the two caught
     * ones propagate as thrown.
     */
    private val shootGuideVModelLazy: Lazy<ShootGuideVModel> = ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(viewModel, commonViewModel)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }

                }
            }
        }
    )
    private val shootGuideVModel: ShootGuideVModel
        get() = shootGuideVModelLazy.value

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_guide_floor_tip
    }

    private fun dismissTip() {
        shootGuideVModel.updateBtTipOnShoot(true)
        // Removing the parent by tag takes this child with it; the !! throws a
        // NullPointerException when no fragment with that tag is attached.
        requireActivity().supportFragmentManager
            .beginTransaction()
            .remove(requireActivity().supportFragmentManager.findFragmentByTag("PanShootGuideParentFragment1")!!)
            .commit()
    }

    override fun onViewModelAvailable(view: View) {
        // A plain listener, not SafeClickListener, so every tap on the root calls dismissTip.
        view.setOnClickListener { dismissTip() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
