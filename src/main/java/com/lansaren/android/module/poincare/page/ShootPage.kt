/*
 * Drives the shooting screen as one side of an intent/state loop: user actions are turned into
 * ShootViewIntent values through sendIntent, and the view model answers through renderData
 * (values), renderState (flags and shoot status) and handleEvent (one-off actions such as dialogs
 * and snackbars). All three view models come from the activity's ViewModelStore through
 * moduleViewModelFactory, so they are shared with other users of that store and outlive this
 * fragment's view. Back presses are not handled locally but become an ExitShoot intent; only the
 * ExitShoot event actually leaves the page. The device info window is built in onViewCreated and
 * then kept in step by renderData.
 */
package com.lansaren.android.module.poincare.page

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.dpToPxInt
import com.lansaren.android.disableView
import com.lansaren.android.enableView
import com.lansaren.android.formatFloatTrimmed
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.poincare.R
import com.lansaren.android.module.poincare.dialog.CloseUpPreviewDialog
import com.lansaren.android.module.poincare.dialog.DeviceInfoWindow
import com.lansaren.android.module.poincare.dialog.PoincareActiveConnectPopWindow
import com.lansaren.android.module.poincare.dialog.PoincareLoadingDialog
import com.lansaren.android.module.poincare.dialog.PoincarePassiveConnectPopWindow
import com.lansaren.android.module.poincare.dialog.SettingDialog
import com.lansaren.android.module.poincare.dialog.ToolsDialog
import com.lansaren.android.module.poincare.view.ShootView
import com.lansaren.android.setViewGone
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.showView
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.view.RsUiSwitch
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.DimensionSwitch
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel2.poincare.shootview.ShootViewData
import com.ellario.android.viewmodel2.poincare.shootview.ShootViewEvent
import com.ellario.android.viewmodel2.poincare.shootview.ShootViewIntent
import com.ellario.android.viewmodel2.poincare.shootview.ShootViewModel
import com.ellario.android.viewmodel2.poincare.shootview.ShootViewState
import kotlinx.android.synthetic.main.poincare_layout_fragment_shoot.*
import org.json.JSONObject

class ShootPage : BasePage<ShootViewModel, ShootViewState, ShootViewData, ShootViewEvent, ShootViewIntent>() {

    /**
     * Scoped to the activity's store; read for the floor number when opening the settings dialog
     * and for project and scan ids in the connect-failure report.
     */
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * Used only to send the connect-failure report built in handleEvent.
     */
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * Null until onViewCreated builds it, so the safe calls in renderData skip updates that arrive
     * before that.
     */
    private var deviceInfoWindow: DeviceInfoWindow? = null
    /**
     * Replaced on every ShowDeviceConnectDialog event; renderState dismisses it once capacity or
     * capacity loading is shown.
     */
    private var activeConnectPopWindow: PoincareActiveConnectPopWindow? = null
    var passivePopWindow: PoincarePassiveConnectPopWindow? = null
    /**
     * Held lazily so the same instance is added in onViewCreated and removed in onDestroyView and
     * on ExitShoot; a recreated view registers this same object again.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back presses never pop directly; the view model decides and answers with an
                // ExitShoot event when leaving is allowed.
                sendIntent(ShootViewIntent.ExitShoot)
            }
        }
    }
    /**
     * Built on first use with requireContext, so it must first be touched while the fragment is
     * attached; renderState shows and hides it, renderData refreshes its text.
     */
    private val poincareLoadingDialog by lazy {
        PoincareLoadingDialog(requireContext())
    }

    /**
     * Creates view models through their [ModuleScope] constructor and binds the activity's
     * view model store and the common view model to them.
     */
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Needs a public constructor taking one ModuleScope plus public bindStore(ViewModelStore)
        // and bindCommonViewModel(CommonViewModel) methods. Only InstantiationException and
        // IllegalAccessException are rewrapped; other reflection failures propagate as thrown.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(getFragmentModuleScope())
                // Binding runs right after construction and before the provider returns the model,
                // so the model has its store and common view model before any caller touches it.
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
        return R.layout.poincare_layout_fragment_shoot
    }

    /**
     * Detaches the back callback before the view goes away; a second remove, after ExitShoot
     * already removed it, has no further effect.
     */
    override fun onDestroyView() {
        mBackPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the dispatcher only offers back presses to it while the
        // view is started.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,mBackPressedCallback)

        val dimensionSwitch = view.findViewById<DimensionSwitch>(R.id.view_dimension_switch)
        // The initial selection is made before the listener below is attached, so it cannot reach
        // that listener and sends no DimensionChange intent.
        dimensionSwitch.performDimensionClick(3)
        view.findViewById<DimensionSwitch>(R.id.view_dimension_switch).setSwitchListener(object : DimensionSwitch.SwitchListener {
            override fun onDimensionSelected(dimension: Int) {
                sendIntent(ShootViewIntent.DimensionChange(dimension))
            }
        })

        view.findViewById<CardView>(R.id.iv_tools_bg).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The dialog is dismissed before its intent is sent; codes 1000, 1001 and 1002 map
                // to add-control-point, close-up and feature, and any other code only dismisses.
                SettingDialog(requireContext()).setControlPointClick { type ->
                    this.dismiss3()
                    when (type) {
                        1000 -> {
                            sendIntent(ShootViewIntent.ShowAddPointControl)
                        }
                        1001 -> {
                            sendIntent(ShootViewIntent.ShowCloseUp)
                        }
                        1002 -> {
                            sendIntent(ShootViewIntent.ShowFeature)
                        }

                    }
                }.setFeatureVisible(projectDataModel.floorNumber != null).show3()
            }

        })
        // Goes through the activity's back dispatch, so it reaches mBackPressedCallback and
        // becomes the same ExitShoot intent as a system back press.
        view.findViewById<FrameLayout>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
            }

        })
        view.findViewById<CardView>(R.id.iv_shoot_setting_bg).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                ToolsDialog(requireContext()).setPreviewClick {
                    dismiss3()
                    sendIntent(ShootViewIntent.OpenPreview)
                }.setRtkState(viewData.isRtkVisible, viewData.isRtkEnable, viewData.isRtkOn,object : RsUiSwitch.OnSwitchChangeListener {
                    override fun onSwitchChanged(isChecked: Boolean) {
                        sendIntent(ShootViewIntent.ChangeIsRtkOn(isChecked))
                    }

                }).setPlySettingClick {
                    dismiss3()
                    sendIntent(ShootViewIntent.OpenPlySetting)
                }.show3()
            }

        })
        // The shoot view reports its own idle-to-shooting and cancel-to-idle transitions; the view
        // model's resulting shootStatus then drives which view it shows in renderState.
        view.findViewById<ShootView>(R.id.view_shoot).setWaitIdleToShootingListener { sendIntent(ShootViewIntent.StartShoot) }
        view.findViewById<ShootView>(R.id.view_shoot).setWaitCancelToIdleListener { sendIntent(ShootViewIntent.CancelShoot) }
        view.findViewById<TextView>(R.id.btn_generateVR).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                sendIntent(ShootViewIntent.GenerateVr)
            }

        })
        // Starts at level 0; renderData then sets the real capacity, or -1 when capacity is null.
        deviceInfoWindow = DeviceInfoWindow(requireContext()).setLevel(0)
        deviceInfoWindow?.dismissAction = (object : DeviceInfoWindow.DismissAction {
            override fun onDismiss() {
                // Resets the arrow that showDeviceInfoWindow turned to 180; the nullable lookup
                // tolerates a missing view.
                findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 0f
            }
        })
        // A long press opens the shoot file and is consumed; a short press toggles the device info
        // window.
        view.findViewById<ConstraintLayout>(R.id.cl_connect_status).setOnLongClickListener { onConnectStatusLongClick(it) }
        viewById(R.id.cl_connect_status).setOnClickListener { onConnectStatusClick(it) }

    }

    override fun renderData(viewData: ShootViewData) {
        viewData.apply {
            // Progress keeps its last value while capacity is null.
            capacity?.let { iv_power.progress = it.toInt() }
            tv_connect_status.text = connectStatusText
            view_shoot.updateShootInfo(shootTime, shootDistance, shootSpeed, rtkInfo)
            view_shoot.setShootTip(shootingTipText)
            // Joins time and direction with one space, for example "12" and "E" give "12 E".
            view_shoot.setBottomTipText(shootTime + " " + shootDirection)
        }
        // Unknown capacity and storage are passed as -1, whereas showDeviceInfoWindow falls back
        // to 0 for the level.
        deviceInfoWindow?.setLevel(viewData.capacity ?: -1)
        deviceInfoWindow?.setStorage(viewData.storage ?: -1f)


        // Only refreshes an already open dialog; opening it in renderState sets the description
        // itself.
        if (poincareLoadingDialog.isShowing2()) {
            poincareLoadingDialog.updateDescription(viewData.shootHintText)
        }
    }

    override fun renderState(viewState: ShootViewState) {
        iv_connect_error.setVisibleOrGoneByFlag(viewState.showConnectError)
        iv_battery_progress.setVisibleOrGoneByFlag(viewState.showCapacityLoading)
        iv_power.setVisibleOrGoneByFlag(viewState.showCapacity)

        // Either capacity flag means the device is reporting, so any pending connect pop window is
        // dismissed.
        if (viewState.showCapacityLoading || viewState.showCapacity) {
            activeConnectPopWindow?.dismiss2()
            passivePopWindow?.dismiss2()
        }
        // Disabled controls are dimmed in two levels: the background to 0.4 and the icon to 0.2.
        if (viewState.settingEnable) {
            iv_shoot_setting_bg.isEnabled = true
            iv_shoot_setting_bg.alpha = 1f
            iv_shoot_setting.alpha = 1f
        } else {
            iv_shoot_setting_bg.isEnabled = false
            iv_shoot_setting_bg.alpha = 0.4f
            iv_shoot_setting.alpha = 0.2f
        }

        if (viewState.showFooter) {
            iv_tools_bg.isEnabled = true
            iv_tools_bg.alpha = 1f
            iv_tools.alpha = 1f
        } else {
            iv_tools_bg.isEnabled = false
            iv_tools_bg.alpha = 0.4f
            iv_tools.alpha = 0.2f
        }

        if (viewState.shootBtEnable) {
            // clickBle gates taps in the shoot view; alpha only shows the state.
            view_shoot.clickBle = true
            view_shoot.alpha = 1f
        } else {
            view_shoot.clickBle = false
            view_shoot.alpha = 0.4f
        }
        if (viewState.finishEnable) {
            btn_generateVR.enableView()
            btn_generateVR.isEnabled = true
        } else {
            btn_generateVR.disableView()
            btn_generateVR.isEnabled = false
        }

        // Hidden on every render and shown again only in ShootInit; the synthetic reference is
        // nullable, hence the safe calls.
        ll_poincare_guide_tip?.setViewGone()

        // Statuses not listed fall into the empty branch and leave the shoot view as it was.
        when (viewState.shootStatus) {
            ShootViewState.ShootStatus.ShootIdle -> {
                view_shoot.showIdleView()
            }
            ShootViewState.ShootStatus.ShootInit -> {
                view_shoot.showInitView()
                ll_poincare_guide_tip?.showView()
            }
            ShootViewState.ShootStatus.Shooting -> {
                view_shoot.showShootingView()
            }
            ShootViewState.ShootStatus.ShootFinishing -> {
                view_shoot.showCancelLoadingView()
            }
            ShootViewState.ShootStatus.ShootResuming -> {
                view_shoot.showResumingView()
            }
            else -> {
            }

        }
        if (viewState.showCommonLoadingView) {
            // Opened only when not yet showing, so repeated renders with the flag set do not
            // reopen it.
            if (!poincareLoadingDialog.isShowing2()) {
                poincareLoadingDialog.setDescription(viewData.shootHintText).show2()
            }
        } else {
            if (poincareLoadingDialog.isShowing2()) {
                poincareLoadingDialog.dismiss2()
            }
        }

        // This method only reads the hasShow flags and never sets them.
        if (viewState.showShootTimeWarning && !viewData.hasShowShootTimeWarning) {
            view_snackbar.show(viewData.shootTimeWarning.text, "", true, true, "", false, null, null)
        }
        if (viewState.showShootBatteryWarning && !viewData.hasShowBatteryWarning) {
            view_snackbar.show(viewData.batteryWarning.text, "", true, true, "", false, null, null)
        }
        if (viewState.showShootStorageWarning && !viewData.hasShowStorageWarning) {
            view_snackbar.show(viewData.storageWarning.text, "", true, true, "", false, null, null)
        }
        view_shoot.setSpeedHighlight(viewState.showShootSpeedWarning)
        // Both sync snackbars use the same view; when both flags are set the close-up tip call
        // comes last.
        if (viewState.showSyncWarning) {
            view_snackbar_sync.show(
                viewData.syncWarning.text, viewData.syncWarning.actionText, viewData.syncWarning.shown, false, viewData.syncWarning.actionButton?.text ?: "",
                viewData.syncWarning.actionButton?.enabled ?: true, viewData.syncWarning.actionButton?.onClick, null
            )
        }
        if (viewState.showSyncTip) {
            view_snackbar_sync.show(
                viewData.closeUpSyncWarning.text, viewData.closeUpSyncWarning.actionText, viewData.closeUpSyncWarning.shown, false, viewData.closeUpSyncWarning.actionButton?.text ?: "",
                viewData.closeUpSyncWarning.actionButton?.enabled ?: true, viewData.closeUpSyncWarning.actionButton?.onClick, null
            )
        }
        // The sync snackbar is hidden only when neither flag is set and it is currently visible.
        if (!viewState.showSyncWarning && !viewState.showSyncTip) {
            if (view_snackbar_sync.visibility == View.VISIBLE) {
                view_snackbar_sync.hide()
            }
        }
    }

    override fun handleEvent(event: ShootViewEvent) {
        RsLog.logDefault("--------------onViewEvent $event")
        // Only ShowSnackBar yields a model for the shared snackbar step at the end; every other
        // event performs its action and yields null.
        val snackbarModel = when (event) {
            is ShootViewEvent.ShowDeviceInfo -> {
                showDeviceInfoWindow()
                null
            }
            is ShootViewEvent.ShowSnackBar -> {
                event.snackBarModel
            }
            is ShootViewEvent.ShowDeviceConnectDialog -> {
                // On a connect failure, builds a JSON report with fixed page_type 3 and status
                // "0", the device type and name, project ids, the first scan id or "" when there
                // are none, and the exception, and sends it through digVModel.
                activeConnectPopWindow = PoincareActiveConnectPopWindow(requireContext()).setConnectFailListener {
                    val param = JSONObject()
                    param.put("device_type", it.connectParam.deviceType)
                    param.put("device_id", it.connectParam.deviceInfo.deviceWifiInfo?.deviceName)
                    param.put("firmware_version", "")
                    param.put("page_type", 3)
                    param.put("project_id", projectDataModel.projectId2)
                    param.put("offline_id", projectDataModel.serverProjectId2)
                    param.put("scanID", projectDataModel.dynamicScanModels.firstOrNull()?.scanId ?: "")
                    param.put("error_group", "")
                    param.put("error_detail", it.rsException)
                    param.put("status", "0")
                    val paramStr = param.toString()
                    digVModel.dig(DigRequest("55918", paramStr, "PoincareShootPage"))
                }
                activeConnectPopWindow?.show2()
                null
            }
            is ShootViewEvent.ExitShoot -> {
                // The callback is removed first; otherwise onBackPressed would hit it again and
                // only send another ExitShoot intent instead of leaving.
                mBackPressedCallback.remove()
                activity?.onBackPressed()
                null
            }
            is ShootViewEvent.ShowPassiveConnectDialog -> {
                passivePopWindow = PoincarePassiveConnectPopWindow(requireContext())
                passivePopWindow?.setDeviceInfo(event.deviceInfo)?.show2()
                null
            }
            is ShootViewEvent.ShowCloseUpDialog -> {
                val closeupModel = event.deviceCloseupModel
                // A null position returns from handleEvent entirely; a non-null one must hold at
                // least three entries, read as x, y and z.
                val position = closeupModel.position ?: return
                CloseUpPreviewDialog(
                    requireContext(),
                    closeupModel.url,
                    position[0].toFloat().formatFloatTrimmed(),
                    position[1].toFloat().formatFloatTrimmed(),
                    position[2].toFloat().formatFloatTrimmed()
                ).apply {
                    // Delete and fullscreen are not applied here; they are sent back as intents
                    // carrying the same close-up model.
                    onDeleteListener = {
                        sendIntent(ShootViewIntent.DeleteCloseUp(closeupModel))
                    }
                    onFullscreenListener = {
                        sendIntent(ShootViewIntent.FullScreenCloseUp(closeupModel))
                    }
                }.show3()
                null
            }
            else -> null
        }
        snackbarModel?.apply {
            view_snackbar.show(
                this.text,
                this.actionText,
                this.shown,
                this.dismissable,
                this.actionButton?.text ?: "",
                this.actionButton?.enabled ?: true,
                this.actionButton?.onClick,
                this.onDismiss
            )
        }
    }

    /**
     * Uses the same factory and activity store as the other models, so the page's own view model
     * lives as long as the activity.
     */
    override fun createViewModel(): ShootViewModel = ViewModelLazy(
        ShootViewModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    ).value

    /**
     * Does nothing while the window is already showing; otherwise turns the arrow to 180, sets the
     * level with 0 as fallback and anchors the window centered below the status bar.
     */
    fun showDeviceInfoWindow() {
        deviceInfoWindow?.takeIf { !it.showing }?.let {
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 180f
            it.setLevel(viewData.capacity ?: 0)
            it.showBelowCentered(viewById(R.id.cl_connect_status), dpToPxInt(0))
        }
    }

    private fun onConnectStatusClick(view: View) {
        // Closing is done locally, but opening goes through the view model, which answers with a
        // ShowDeviceInfo event that calls showDeviceInfoWindow.
        if (deviceInfoWindow?.showing == true) {
            closeDeviceInfoWindow()
        } else {
            sendIntent(ShootViewIntent.ShowDeviceInfo)
        }
    }

    /**
     * Resets the arrow itself as well as through dismissAction, so it ends at 0 either way.
     */
    fun closeDeviceInfoWindow() {
        if (deviceInfoWindow?.showing == true) {
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 0f
            deviceInfoWindow?.dismiss()
        }
    }

    private fun onConnectStatusLongClick(view: View): Boolean {
        sendIntent(ShootViewIntent.OpenShootFile)
        // Returning true consumes the long press, so no click follows it.
        return true
    }

}
