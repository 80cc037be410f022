/*
 * Runs a screen where the user picks a point to align against. On view setup it switches the
 * shared render view model into a selection mode, clears any earlier point, and enables the
 * confirm button only while a non-empty point name is held. Confirming records a true result and
 * then goes back; the back callback removes the fragment by its tag. When the view is torn down,
 * it reports false unless the user confirmed, restores display mode and posts false to the shoot
 * view model. All four view models come from the activity's store, so they outlive this fragment,
 * and a section spinner mirrors section view model state for the current floor.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.SectionSpinner
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SectionVModel

class ChangeBeAlignedFragPort : BaseFragment() {

    /**
     * Set only by the confirm button and read in onDestroyView, so leaving through a plain back
     * press reports a false result.
     */
    private var confirmed = false

    private val shootVModel: ShootVModel by ViewModelLazy(
        ShootVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )
    private val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )
    private val sectionVModel: SectionVModel by ViewModelLazy(
        SectionVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )
    /**
     * Enabled from creation, so it takes every back press while registered. It removes the
     * fragment only when one is found under the tag "ChangeBeAlignedFragPort"; otherwise the press
     * has no effect. It is registered with this fragment as lifecycle owner and is also removed
     * explicitly in onDestroyView.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val supportFragmentManager = requireActivity().supportFragmentManager
                supportFragmentManager.findFragmentByTag("ChangeBeAlignedFragPort")?.let {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    // Creates activity-scoped view models with the fragment's module scope and binds
    // them to the activity's store and the shared common view model.
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Each model class must have a constructor taking ModuleScope, plus public bindStore
            // and bindCommonViewModel methods; both bindings run before the model is returned.
            // Only InstantiationException and IllegalAccessException are wrapped, and any other
            // exception propagates unchanged.
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@ChangeBeAlignedFragPort.getFragmentModuleScope())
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

    override fun layoutRes(): Int {
        return R.layout.galois_layout_frag_change_be_aligned
    }

    override fun showStatusBarMargin(): Boolean {
        return true
    }

    override fun onViewModelAvailable(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
        viewById(R.id.tv_ok).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The flag is set before going back because the removal leads to onDestroyView,
                // which would otherwise report false over the true result.
                confirmed = true
                renderViewModel.setSelectBeAlignResult(true)
                requireActivity().onBackPressed()
            }
        })
        (findViewById(R.id.view_section) as SectionSpinner).chooseCallback = object : SectionSpinner.SectionChooseCallback {
            override fun onSectionSelected(position: Int) {
                sectionVModel.selectSection(position)
            }

            override fun onManageClicked() {
            }

            override fun onPopupShown() {
                super.onPopupShown()
            }

            override fun onPopupDismissed() {
                super.onPopupDismissed()
            }
        }
        // The mode switch and reset happen only if the LiveData already holds a value; with no
        // value yet, the operate mode is left unchanged. Setting an empty name makes the observer
        // below disable the button until a point is chosen.
        if (renderViewModel.beAlignPoint.value != null) {
            renderViewModel.setOperateMode(OperateMode.SELECT_BE_ALiGN)
            renderViewModel.setBeAlignPoint("")
        }
        // An empty name disables the button and tints it gray; any other name enables it and tints
        // it blue.
        renderViewModel.beAlignPoint.observe(this) { newName: String? ->
            if (newName!!.isEmpty()) {
                viewById(R.id.tv_ok).setEnabled(false)
                viewById(R.id.tv_ok).background.setTint(resources.getColor(R.color.icon_light_gray, null))
            } else {
                viewById(R.id.tv_ok).setEnabled(true)
                viewById(R.id.tv_ok).background.setTint(resources.getColor(R.color.rs_color_blue, null))
            }
        }
        initSectionVM()
    }

    /**
     * All of this cleanup runs before super.onDestroyView, while the fragment is still attached
     * and its view models are reachable.
     */
    override fun onDestroyView() {
        if (!confirmed) {
            renderViewModel.setSelectBeAlignResult(false)
        }
        renderViewModel.setOperateMode(OperateMode.DISPLAY)
        shootVModel.postChangeBeAligned(false)
        mBackPressedCallback.remove()
        super.onDestroyView()
    }

    private fun initSectionVM() {
        // Rebuilds the spinner from scratch, with management turned off and only sections whose
        // floor equals currentFloor. For example, sections on floors 1, 1 and 2 with current floor
        // 1 give two entries.
        fun updateSection(): SectionSpinner {
            val spinner = findViewById(R.id.view_section) as SectionSpinner
            spinner.manageEnable = false
            spinner.updateData(projectDataModel.sections.filter { it.floor == projectDataModel.currentFloor })
            return spinner
        }
        sectionVModel.enableLiveData.observe(this) {
            (findViewById(R.id.view_section) as SectionSpinner).visibility = if (it) View.VISIBLE else View.GONE
        }
        // Current, added and removed section events all trigger the same full rebuild, and the
        // emitted value is ignored.
        sectionVModel.currentSectionLiveData.observe(this) {
            updateSection()
        }
        sectionVModel.addSectionLiveData.observe(this) {
            updateSection()
        }
        sectionVModel.removeSectionLiveData.observe(this) {
            updateSection()
        }
    }

}
