/*
 * A fragment that shows a panel of feature tools (mirror and two scissors buttons) and a help note
 * about them. The help note opens as a dialog in portrait and as a popup in landscape. Tool clicks
 * post add, clear or reset actions to FeatureVModel, but only while the enable flag is true. Most
 * floor, project, section, busy, shooting and render changes re-run updateAlpha, which recomputes
 * that flag and the panel's alpha. View models come from rsActivityViewModels, which builds them
 * reflectively and keeps them in the activity's store, so other fragments of the same activity see
 * the same instances.
 */
package com.lansaren.android.module.galois.fragments

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.ShootResult.Stage
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.FeatureDesDialog
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.activity.BackHandledFragment
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SectionVModel

class CharacterToolsFrag : BackHandledFragment() {
    override fun layoutRes() = R.layout.galois_layout_frag_character_tools

    private val projectDataModel: ProjectDataModel by rsActivityViewModels()

    private val renderViewModel: RenderViewModel by rsActivityViewModels()

    private val featureVModel: FeatureVModel by rsActivityViewModels()

    private val sectionVModel: SectionVModel by rsActivityViewModels()

    private val deviceViewModel: GaloisDeviceModel by rsActivityViewModels()

    /**
     * Written only by updateAlpha; it starts true, so tool clicks pass until the first recompute.
     */
    private var enable = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewModelAvailable(view: View) {
        // One popup is built per view creation and reused for every click on the title detail
        // view.
        createTitleDetailWindow().also { popupWindow ->
            // The popup closes when the fragment's view leaves the window.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) = popupWindow.dismiss()
            })
            findViewByIdNullable<View>(R.id.tv_shoot_feature_title_detail)?.setOnClickListener {
                // Orientation is checked on each click, not once, so rotating between clicks
                // switches between the dialog and the popup.
                if (ScreenUtils.isPortrait()) {
                    FeatureDesDialog(requireContext()).show()
                } else {
                    // Offsets put the popup one anchor width to the right and half its height up;
                    // an anchor of 100x40 gives x offset 100 and y offset -20.
                    if (popupWindow.isShowing.not()) {
                        popupWindow.showAsDropDown(it, it.width, -it.height / 2)
                    }
                }
            }
        }
        findViewByIdNullable<View>(R.id.btn_character_tools)?.setOnClickListener {
            // Opening is refused when the current floor is 1000 or the scan list is known to be
            // empty; a null project model or null scan list does not block it.
            if (projectDataModel.currentFloorLive.value?.floor == 1000) return@setOnClickListener
            if (projectDataModel.projectModelLive.value?.scanModels?.isEmpty() == true) return@setOnClickListener
            findViewById<View>(R.id.feature_layout).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.feature_mirror).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The buttons stay clickable while dimmed; this check is what turns a click into a
                // no-op.
                if (enable) featureVModel.postAddAction()
            }
        })
        findViewById<View>(R.id.feature_scissors_hor).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (enable) featureVModel.postClearAction()
            }
        })
        findViewById<View>(R.id.feature_scissors_ver).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (enable) featureVModel.postResetAction()
            }
        })
        renderViewModel.setFeatureEnable(true)

        projectDataModel.currentFloorLive.observe(this) {
            updateAlpha()
        }
        projectDataModel.projectModelLive.observe(this) {
            updateAlpha()
        }
        projectDataModel.getDeleteScanLive().observe(this) {
            updateAlpha()
        }
        projectDataModel.floorChangedScan.observe(this) {
            updateAlpha()
        }
        sectionVModel.currentSectionLiveData.observe(this) {
            updateAlpha()
        }
        renderViewModel.busyMessageLive.observe(this) {
            updateAlpha()
        }
        deviceViewModel.shootResultLive.observe(this) {
             // Both the start and the end of a shot recompute, because updateAlpha reads
             // isShootingInProgress; other stages change nothing here.
             when (it.stage) {
                 Stage.STARTED -> {
                     updateAlpha()
                 }

                 Stage.DONE, Stage.CANCELED, Stage.FAILED -> {
                     updateAlpha()
                 }

                 else -> {

                 }
             }
        }
        renderViewModel.renderRequest.observe(this) {
            // Only render requests that carry a display dimension trigger a recompute.
            it.displayDimension?.let {
                updateAlpha()
            }
        }
        renderViewModel.operateMode.observe(this) {
            updateAlpha()
        }
    }

    // Dims the tools and blocks their clicks unless every check below allows editing.
    private fun updateAlpha() {
        // This local shadows the field, and each later check is skipped once one has failed. For
        // example, a busy message of "Loading" with everything else allowed gives false, so the
        // panel alpha becomes 0.3.
        var enable = true
        if (sectionVModel.isEnabled() && sectionVModel.getSelectedSectionNumber() == 1000) {
            enable = false
        }
        if (enable && (projectDataModel.currentFloor == 1000)) {
            enable = false
        }
        // A floor with no scan on it disables the tools, and so does an empty scan list, since any
        // then returns false.
        if (enable && !projectDataModel.scanModels.any {
                it.floorIndex == projectDataModel.currentFloor
            }
        ) {
            enable = false
        }
        if (enable && !renderViewModel.busyMessageLive.value.isNullOrEmpty()) {
            enable = false
        }
        if (enable && deviceViewModel.isShootingInProgress) {
            enable = false
        }
        // Only display dimension 2 allows the tools.
        if (enable && renderViewModel.displayDimension != 2) {
            enable = false
        }
        // A null operate mode also disables the tools, since only DISPLAY passes.
        if (enable && renderViewModel.operateMode.value != OperateMode.DISPLAY) {
            enable = false
        }
        if (enable.not()) {
            findViewById<View>(R.id.feature_layout).alpha = 0.3f
            this.enable = false
        } else {
            this.enable = true
            findViewById<View>(R.id.feature_layout).alpha = 1f
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createTitleDetailWindow(): PopupWindow {
        // It is inflated with no parent because the popup window holds the view.
        val contentView = LayoutInflater.from(context).inflate(R.layout.galois_layout_character_tools_title_detail, null, false)

        // 创建弹出窗口
        val popupWindow = PopupWindow(
            contentView,
            resources.getDimension(R.dimen.pd315).toInt(),
            resources.getDimension(R.dimen.pd200).toInt(),
            false // focusable
        )

        // The popup is not focusable, so the fragment underneath keeps key and focus input while
        // it shows.
        popupWindow.apply {
            width
            height
            // 设置触摸拦截器
            popupWindow.setTouchInterceptor { _, _ ->
                false
            }

            isTouchable = true
            isOutsideTouchable = true
        }

        // The close icon is the popup's own way to hide itself; otherwise it hides only through
        // outside touches or the view detaching.
        contentView.findViewById<ImageView>(R.id.character_tool_tip_close).setOnClickListener {
            popupWindow.dismiss()
        }


        return popupWindow
    }
}

/**
 * Activity-scoped view model, created with the fragment's module scope and bound to the
 * activity's view model store and the common view model.
 */
private inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> {
    // The factory needs a constructor taking ModuleScope plus public bindStore and
    // bindCommonViewModel methods. Only instantiation and access failures are wrapped in
    // RuntimeException; other reflection exceptions propagate as thrown.
    val factoryPromise = {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@rsActivityViewModels.getFragmentModuleScope())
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
    // The store lookup waits until the property is first read, so it must not be read before the
    // fragment is attached, since requireActivity throws then.
    return ViewModelLazy(VM::class, { requireActivity().viewModelStore }, factoryPromise)
}
