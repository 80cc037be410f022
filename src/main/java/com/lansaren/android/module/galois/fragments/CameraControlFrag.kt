/*
 * Drives the camera shoot control panel. It shows the device connection, the Wi-Fi name, the
 * battery level and the shoot progress, and it switches the shoot button between a start action
 * and a cancel action. All view models come from the activity's store through a reflective
 * factory, so other screens that use the same store share them. onViewModelAvailable registers the
 * observers. Connection and shoot-result changes move the panel between not-connected, shooting
 * and ready states: showShootReadyState installs the start handler and setShootCancelListener
 * installs the cancel handler. Floor, section, device-change, selection and alignment changes all
 * run updateShootEnabled, which sets the shootEnabled flag that the start handler reads.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.views.BatteryView2
import com.lansaren.android.module.galois.views.CircleProgressbar
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SectionVModel

class CameraControlFrag : BaseFragment() {

    /**
     * Each delegate resolves on first access against the activity's store, so any other fragment
     * using that store gets the same instance. The factory runs only when the store holds no
     * instance of the class yet.
     */
    private val galoisDeviceModel: GaloisDeviceModel by ViewModelLazy(
        GaloisDeviceModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )
    private val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )
    private val sectionVModel: SectionVModel by ViewModelLazy(
        SectionVModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )
    private val shootVModel: ShootVModel by ViewModelLazy(
        ShootVModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )
    private val floorAlignVModel: FloorAlignVModel by ViewModelLazy(
        FloorAlignVModel::class,
        { requireActivity().viewModelStore },
        { createModuleViewModelFactory() }
    )

    /**
     * These three hold the latest country, Wi-Fi AP mode and AP channel strings from
     * galoisDeviceModel, and only the observers below write them.
     */
    private var statusText = ""
    private var hintText = ""
    private var subtitleText = ""
    /**
     * The start-shoot click handler reads this gate. Both the connection observer and
     * updateShootEnabled write it, and whichever ran last decides its value.
     */
    private var shootEnabled = true

    /**
     * Creates view models with this fragment's module scope and binds them to the activity's store.
     */
    private fun createModuleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                // Every class requested here must have a public constructor taking a ModuleScope,
                // plus public bindStore and bindCommonViewModel methods.
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@CameraControlFrag.getFragmentModuleScope())
                // The model is built first, then bound to the activity store, then to
                // commonViewModel, and only after that is it handed back to the provider.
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

    override fun layoutRes(): Int = R.layout.galois_layout_frag_camera_control

    /**
     * The panel starts in the not-connected state, where tapping the status text opens Wi-Fi
     * settings. The observers then replace texts and listeners as values arrive. observe(this)
     * ties each observer to this fragment's lifecycle.
     */
    override fun onViewModelAvailable(view: View) {
        val tvStatus = findViewById<TextView>(R.id.tv_connect_status)
        val pbShootCircleProgress = findViewById<CircleProgressbar>(R.id.pb_shoot_circle_progress)
        tvStatus.text = resources.getText(R.string.galois_device_not_connect)
        tvStatus.setOnClickListener { NetWorkUtil.openWifiSettings(requireContext()) }
        // Only the view is hidden here; all observers below are still registered and keep updating
        // it.
        if (!shootVModel.showShootControl) {
            view.isVisible = false
        }
        projectDataModel.currentFloorLive.observe(this) {
            updateShootEnabled()
        }
        sectionVModel.currentSectionLiveData.observe(this) {
            updateShootEnabled()
        }
        // When the device is not flagged as changed, the panel returns to the ready state, which
        // also reinstalls the start-shoot handler.
        projectDataModel.deviceChangeLive.observe(this) {
            updateShootEnabled()
            if (!it.changed) {
                showShootReadyState()
            }
        }
        // When connected is false, the Wi-Fi icon is shown, the battery views, Wi-Fi name and
        // progress ring are hidden, the status text is reset, tapping it opens Wi-Fi settings, and
        // shootEnabled becomes false without the button alpha changing. When connected is true,
        // the shoot device info is passed to projectDataModel.
        galoisDeviceModel.connectStatusLive.observe(this) {
            shootEnabled = it.connected
            RsLog.logDefault("connectStatus变化，shootEnabled = it.connected = $shootEnabled")
            if (it.connected) {
                projectDataModel.updateDeviceInfo(it.shootDeviceInfo)
                findViewById<View>(R.id.iv_wifi).isVisible = false
                pbShootCircleProgress.isVisible = true
                viewById(R.id.tv_wifi_name).isVisible = true
                findViewById<TextView>(R.id.tv_wifi_name).text = NetWorkUtil.getConnectedWifiName(requireContext())
                // This replaces the Wi-Fi settings listener, so tapping the status text does
                // nothing while the device is connected.
                tvStatus.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        // Nothing to do while the device is connected
                    }
                })
            } else {
                findViewById<View>(R.id.iv_wifi).isVisible = true
                setPowerViewsVisibility(View.GONE)
                viewById(R.id.tv_wifi_name).isVisible = false
                pbShootCircleProgress.isVisible = false
                tvStatus.text = resources.getText(R.string.galois_device_not_connect)
                tvStatus.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        NetWorkUtil.openWifiSettings(requireContext())
                    }
                })
            }
        }
        // For example, a value of 42 sets the battery view to 42 and the text to "42%", coloured
        // by the battery view's colour for 42. setPowerViewsVisibility can still keep both views
        // hidden during a shoot.
        galoisDeviceModel.batteryLevelLive.observe(this) {
            val ivPower = findViewById<BatteryView2>(R.id.ivPower)
            ivPower.progress = it
            val tvPower = findViewById<TextView>(R.id.tv_power)
            tvPower.setTextColor(ivPower.getColorForProgress(it))
            tvPower.text = "$it%"
            setPowerViewsVisibility(View.VISIBLE)
        }
        galoisDeviceModel.countryLive.observe(this) {
            statusText = it
        }
        galoisDeviceModel.wifiApModeLive.observe(this) {
            hintText = it
        }
        galoisDeviceModel.wifiApChannelLive.observe(this) {
            subtitleText = it
        }
        // Both listeners are cleared first, so only branches that install a new listener leave the
        // button clickable. SHOOTING installs the cancel handler, and FAILED, DONE and CANCELED
        // reinstall the start handler through showShootReadyState. DOWNLOADING and any other stage
        // leave the status text and the button with no listener.
        galoisDeviceModel.shootResultLive.observe(this) {
            tvStatus.setOnClickListener(null)
            viewById(R.id.fl_shoot).setOnClickListener(null)
            when (it.stage) {
                ShootResult.Stage.SHOOTING -> {
                    pbShootCircleProgress.isVisible = true
                    // A progress of 0 is shown as 1, so the ring visibly starts once shooting
                    // begins. The ready state sets it back to 0.
                    pbShootCircleProgress.setProgress(it.progress.coerceAtLeast(1))
                    tvStatus.text = resources.getText(R.string.galois_shooting)
                    viewById(R.id.tv_wifi_name).isVisible = false
                    setPowerViewsVisibility(View.GONE)
                    setShootCancelListener()
                }
                ShootResult.Stage.DOWNLOADING -> {
                    tvStatus.text = resources.getText(R.string.galois_shoot_downloading)
                }
                ShootResult.Stage.FAILED -> {
                    updateShootEnabled()
                    showShootReadyState()
                }
                ShootResult.Stage.DONE -> {
                    updateShootEnabled()
                    showShootReadyState()
                }
                ShootResult.Stage.CANCELED -> {
                    updateShootEnabled()
                    showShootReadyState()
                }
                else -> {}
            }
        }
        // The panel returns to the ready state whatever the outcome. With no exception, the
        // success text is shown; with an exception that has errorMsg, that message is shown;
        // otherwise the generic failure text is shown.
        galoisDeviceModel.cancelResultLive.observe(this) {
            updateShootEnabled()
            showShootReadyState()
            if (it.exception == null) {
                ToastUtil.showResToast(R.string.galois_cancel_success)
            } else if (it.errorMsg != null) {
                ToastUtil.showShortToast(it.errorMsg)
            } else {
                ToastUtil.showResToast(R.string.galois_cancel_failed)
            }
        }
        // Selection and alignment changes only re-run the shoot gate and leave the rest of the
        // panel as it is.
        renderViewModel.selectPoint.observe(this) {
            updateShootEnabled()
        }
        renderViewModel.selectedFeature.observe(this) {
            updateShootEnabled()
        }
        floorAlignVModel.floorAlignMode.observe(this) {
            updateShootEnabled()
        }
        renderViewModel.isInFeatureVerticalAlign.observe(this) {
            updateShootEnabled()
        }
    }

    /**
     * Hiding always applies. Showing is skipped while a shoot is in progress, and also while
     * tv_power has no text, so the battery views appear only after a battery value has arrived.
     */
    private fun setPowerViewsVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            if (galoisDeviceModel.isShootingInProgress) {
                return
            }
            val tvPower = findViewById<TextView>(R.id.tv_power)
            if (tvPower.text.isEmpty()) {
                // No battery level known yet
                return
            }
        }
        viewById(R.id.ivPower).visibility = visibility
        viewById(R.id.tv_power).visibility = visibility
    }

    /**
     * Turns the shoot button into a cancel action. The outcome of the cancel request comes back
     * through cancelResultLive or shootResultLive, which restore the ready state.
     */
    fun setShootCancelListener() {
        viewById(R.id.fl_shoot).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewById<TextView>(R.id.tv_connect_status).text = resources.getText(R.string.galois_shoot_canceling)
                setPowerViewsVisibility(View.GONE)
                viewById(R.id.tv_wifi_name).isVisible = false
                shootVModel.flashCancelShoot()
            }
        })
    }

    /**
     * Called after a device-change update and after the FAILED, DONE and CANCELED stages. It
     * resets the status text, the battery and Wi-Fi visibility and the progress ring before
     * installing the start handler.
     */
    fun showShootReadyState() {
        findViewById<TextView>(R.id.tv_connect_status).text = getString(R.string.rs_text_device_connected)
        setPowerViewsVisibility(View.VISIBLE)
        viewById(R.id.tv_wifi_name).isVisible = true
        val pbShootCircleProgress = findViewById<CircleProgressbar>(R.id.pb_shoot_circle_progress)
        pbShootCircleProgress.isVisible = true
        pbShootCircleProgress.setProgress(0)
        viewById(R.id.fl_shoot).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                RsLog.logDefault("点击了拍摄按钮，shootEnabled = $shootEnabled")
                // When the gate is closed, only the all-floors case shows a message. A tap blocked
                // for any other reason is ignored, and the button is already dimmed.
                if (!shootEnabled) {
                    // 1000 means all floors are selected
                    if (projectDataModel.currentFloor == 1000) {
                        ToastUtil.showLongToast("全部楼层状态下无法采集，请选择采集点位所属楼层")
                    }
                } else {
                    shootVModel.callShoot()
                }
            }
        })
    }

    /**
     * Recomputes whether shooting is allowed and dims the shoot button when it is not.
     */
    private fun updateShootEnabled() {
        // This local shadows the field of the same name; the field is set from it at the end.
        var shootEnabled = true
        // When the section feature is on and section number 1000 is selected, the gate closes and
        // none of the checks below run.
        if (sectionVModel.isEnabled() && sectionVModel.getSelectedSectionNumber() == 1000) {
            RsLog.logDefault("sectionVModel.getCurrentSection() == SectionModel.SECTION_ALL，shootEnabled赋值false")
            shootEnabled = false
        }
        // Within this chain, the first matching case closes the gate. The vertical-alignment check
        // after the chain runs whatever the chain decided. For example, floor 3 with no selected
        // points, no selected feature, a displayDimension of 2, no floor alignment and no vertical
        // alignment leaves the gate open.
        if (shootEnabled) {
            val changed = projectDataModel.deviceChangeLive.value?.changed == true
            if (changed) {
                RsLog.logDefault("device changed，shootEnabled = ${this.shootEnabled}")
                shootEnabled = false
            } else if ((projectDataModel.currentFloor == 1000)) {
                RsLog.logDefault("当前选择了全部楼层，shootEnabled赋值false")
                shootEnabled = false
            } else if (renderViewModel.selectPoint.value?.isNotEmpty() == true) {
                RsLog.logDefault("renderViewModel.selectPoint.value?.isNotEmpty() == true，shootEnabled赋值false")
                shootEnabled = false
            } else if (renderViewModel.selectedFeature.value == null) {
                if (renderViewModel.renderRequest.value?.displayDimension == 1) {
                    RsLog.logDefault("renderViewModel.selectedFeature.value != null，shootEnabled赋值false")
                    shootEnabled = false
                } else if (renderViewModel.renderRequest.value?.displayDimension == 1) {
                    RsLog.logDefault("renderViewModel.displayDimension.value == 1，shootEnabled赋值false")
                    shootEnabled = false
                } else if (floorAlignVModel.isAligned) {
                    RsLog.logDefault("floorAlignVModel.isInFloorAlign()，shootEnabled赋值false")
                    shootEnabled = false
                }
            } else {
                shootEnabled = false
            }
            if (renderViewModel.isInFeatureVerticalAlign.value == true) {
                RsLog.logDefault("isInFeatureVerticalAlign，shootEnabled赋值false")
                shootEnabled = false
            }
        }
        // An alpha of 0.3 only dims the button; it stays clickable, and its handler checks the
        // flag itself.
        if (!shootEnabled) {
            this.shootEnabled = false
            viewById(R.id.fl_shoot).alpha = 0.3f
        } else {
            this.shootEnabled = true
            RsLog.logDefault("shootEnabled赋值true")
            viewById(R.id.fl_shoot).alpha = 1f
        }
    }
}
