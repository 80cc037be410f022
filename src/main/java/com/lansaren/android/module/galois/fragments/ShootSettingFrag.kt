/*
 * Shows the shoot settings panel: an auto-align switch, a walking-quality picker and a floor-align
 * entry, all backed by activity-scoped view models. Those view models come from a reflective
 * factory that passes the fragment's module scope to each constructor and then binds the
 * activity's store and the common view model. onViewModelAvailable copies the current settings
 * into the views, wires the listeners, and observes shooting and render state. Those observations
 * run updateControlsState, which dims and disables the panel while shooting, while a point or
 * feature is selected, or, in align mode 1, until floors are aligned. Walking-quality position 0
 * stores 15 and position 1 stores 60.
 */
package com.lansaren.android.module.galois.fragments

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.ShootResult
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.ShootSettingWalkingPopupWindow
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.ProjectDataModel

/**
 * Activity-scoped view model whose instance is built through its (ModuleScope) constructor
 * and then bound to the activity's store and the fragment's common view model.
 */
private inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> =
    ViewModelLazy(
        VM::class,
        { this@rsActivityViewModels.requireActivity().viewModelStore },
        {
            // Each view model class must have a public constructor taking ModuleScope and public
            // bindStore and bindCommonViewModel methods. Only InstantiationException and
            // IllegalAccessException are wrapped here; other reflection errors propagate
            // unchanged.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@rsActivityViewModels.getFragmentModuleScope())
                        // Binding runs after construction, so a constructor cannot use the store
                        // or the common view model yet.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@rsActivityViewModels.requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, this@rsActivityViewModels.commonViewModel)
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

class ShootSettingFrag : BaseFragment() {
    // All five are created against the activity's store, so ViewModelProvider caches one instance
    // per class and returns it to later lookups against that store.
    private val shootSettingModel by rsActivityViewModels<GaloisShootSettingModel>()
    private val deviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val renderViewModel by rsActivityViewModels<RenderViewModel>()
    private val floorAlignVModel by rsActivityViewModels<FloorAlignVModel>()
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()

    override fun layoutRes(): Int = R.layout.galois_layout_frag_shoot_setting

    override fun onViewModelAvailable(view: View) {
        val switchAutoAlign = findViewById<Switch>(R.id.switchAutoAlign)
        switchAutoAlign.isChecked = shootSettingModel.getAutoAlign().value == true
        // Only a stored value of 15 maps to position 0; any other value maps to 1. Because
        // applyWalkingQuality writes the value back, a stored 30 becomes position 1 and is
        // rewritten as 60 when the view is set up.
        val defaultWalkingQuality = if (shootSettingModel.getWalking() == 15) 0 else 1
        applyWalkingQuality(defaultWalkingQuality)

        val ivTitleDetail = findViewByIdNullable<ImageView>(R.id.tv_shoot_setting_title_detail)
        val popupTitleDetailPop = createPopupTitleDetailPop()

        ivTitleDetail?.setOnClickListener {
            if (!popupTitleDetailPop.isShowing) {
                // The x offset of the icon's width places the popup to the icon's right, and the y
                // offset of minus its height lifts it from the icon's bottom edge to its top edge.
                popupTitleDetailPop.showAsDropDown(it, it.width, -it.height)
            }
        }

        // The listener is attached after the initial isChecked assignment, so loading the saved
        // value does not write it back to the model.
        switchAutoAlign.setOnCheckedChangeListener { _, _ ->
            shootSettingModel.setAutoAlign(switchAutoAlign.isChecked)
        }

        // This is null when the fragment has no context, which is why every later use goes through
        // safe calls.
        val walkingPop = context?.let {
            ShootSettingWalkingPopupWindow(it).also { pop ->
                pop.setOnModeSelectedListener {
                    applyWalkingQuality(it)
                }
                // This puts back the down arrow that the row click swapped for an up arrow while
                // the popup is open.
                pop.setOnDismissListener {
                    val ivArrow = findViewByIdNullable<ImageView>(R.id.iv_arrow_shoot_setting_walking)
                    ivArrow?.setImageResource(R.drawable.galois_ic_arrow_down_white)
                }
            }
        }
        findViewByIdNullable<LinearLayout>(R.id.layout_shoot_setting_walking)?.setOnClickListener {
            // The popup's selection is reset from the model on every open, so it reflects changes
            // made since it was last shown.
            walkingPop?.setSelectedMode(if (shootSettingModel.getWalking() == 15) 0 else 1)
            if (walkingPop?.showing != true) {
                val ivArrow = findViewByIdNullable<ImageView>(R.id.iv_arrow_shoot_setting_walking)
                ivArrow?.setImageResource(R.drawable.galois_ic_arrow_up_white)
                walkingPop?.showAsDropDown(it)
            }
        }
        viewById(R.id.view_floor_align).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The click does nothing once floors are aligned. With no scan models, it only
                // shows a short toast.
                if (!floorAlignVModel.isAligned) {
                    if (projectDataModel.getScanModels2().isEmpty()) {
                        ToastUtil.showShortMessage("还没有拍摄点位，不可操作")
                    } else {
                        // The align mode is captured before enterGroupAlign, so it records the
                        // mode in effect before group alignment starts.
                        floorAlignVModel.alignMode = renderViewModel.getAlignMode()
                        renderViewModel.enterGroupAlign()
                        floorAlignVModel.applyAlignment(true)
                    }
                }
            }
        })
        deviceModel.shootResultLive.observe(this) {
            // Only these four stages trigger a refresh; all other stages are ignored.
            if (it.stage == ShootResult.Stage.STARTED ||
                it.stage == ShootResult.Stage.DONE ||
                it.stage == ShootResult.Stage.CANCELED ||
                it.stage == ShootResult.Stage.FAILED
            ) {
                updateControlsState()
            }
        }

        renderViewModel.selectedPoint.observe(this) {
            updateControlsState()
        }

        renderViewModel.selectedFeature.observe(this) {
            updateControlsState()
        }

        renderViewModel.renderRequest.observe(this) {
            // The refresh runs only when the request carries a displayDimension; the converted
            // value itself is not used.
            it.displayDimension?.toInt()?.let {
                updateControlsState()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createPopupTitleDetailPop(): PopupWindow {
        val popView = LayoutInflater.from(context)
            .inflate(R.layout.galois_layout_shoot_setting_title_detail, null, false)

        val popWindow = PopupWindow(
            popView,
            resources.getDimension(R.dimen.pd316).toInt(),
            resources.getDimension(R.dimen.pd40).toInt(),
            false
        )

        val w = popWindow.width
        val h = popWindow.height
        popWindow.setTouchInterceptor { _, _ -> false }
        popWindow.isTouchable = true
        popWindow.isOutsideTouchable = true
        // The close icon inside the popup layout dismisses the window explicitly.
        popView.findViewById<ImageView>(R.id.splice_tip_close).setOnClickListener {
            popWindow.dismiss()
        }
        return popWindow
    }

    // Disabling fades the whole container to 0.3 alpha and turns off the three controls; enabling
    // restores full alpha. Both branches touch the same four views.
    fun setControlsEnabled(enabled: Boolean) {
        if (!enabled) {
            viewById(R.id.cl_setting).alpha = 0.3f
            viewById(R.id.switchAutoAlign).isEnabled = false
            viewById(R.id.layout_shoot_setting_walking).isEnabled =
                false
            viewById(R.id.view_floor_align).isEnabled = false
        } else {
            viewById(R.id.cl_setting).alpha = 1.0f
            viewById(R.id.switchAutoAlign).isEnabled = true
            viewById(R.id.layout_shoot_setting_walking).isEnabled =
                true
            viewById(R.id.view_floor_align).isEnabled = true
        }
    }

    // Example: in align mode 1, with no shot running, no selection and isAligned false, the panel
    // is disabled; the same state in any other mode leaves it enabled.
    private fun updateControlsState() {
        val shootingInProgress = deviceModel.isShootingInProgress
        // A null or empty selectedPoint counts as no selection.
        val renderRequestKey = renderViewModel.selectedPoint.value?.isNotEmpty() == true
        val hasRenderError = renderViewModel.selectedFeature.value != null
        val enabled = if (renderViewModel.getAlignMode() == 1) {
            !shootingInProgress && !renderRequestKey && !hasRenderError && floorAlignVModel.isAligned
        } else {
            !shootingInProgress && !renderRequestKey && !hasRenderError
        }
        setControlsEnabled(enabled)
    }

    // Positions other than 0 and 1 change neither the model nor the label. Each branch updates
    // both together so the label always matches the stored walking value.
    private fun applyWalkingQuality(position: Int) {
        val tvWalkingOption =
            findViewByIdNullable<TextView>(R.id.tv_shoot_setting_walking_option)
        when (position) {
            0 -> {
                shootSettingModel.setWalking(15)
                tvWalkingOption?.text = getString(R.string.galois_setting_walking_normal)
            }

            1 -> {
                shootSettingModel.setWalking(60)
                tvWalkingOption?.text = getString(R.string.galois_setting_walking_hd)
            }
        }
    }
}
