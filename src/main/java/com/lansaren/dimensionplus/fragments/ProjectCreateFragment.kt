package com.lansaren.dimensionplus.fragments

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel
import com.lansaren.android.device.DeviceResource
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.ProjectPermissionResult
import com.lansaren.android.runInBackground
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.rsActivityViewModels
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.device.DeviceUpdateManager
import com.lansaren.dimensionplus.mine.storage.StorageManageActivity
import com.lansaren.dimensionplus.model.GatewayPermissionListModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.GPSLocationUtils
import com.lansaren.dimensionplus.widget.DeviceListCardModel
import com.lansaren.dimensionplus.widget.DeviceListDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.PanRunningStatus
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.State

/**
 * Create-project page, a child of MainFragment (its layout holds it). It shows the device in use; a tap on it lists
 * the devices the account may shoot with in the device list dialog, where the user connects one. Its create button
 * checks that a permitted device is connected, stops on the notices for the phone's low performance with that device
 * and for a damaged Pan head, then creates the local project, whose result ProjectListFragment opens on the shoot
 * page. FlutterMainFragment looks it up among MainFragment's children and closes the dialog it shows (device list,
 * device notices) before it routes to the device-found page.
 */
class ProjectCreateFragment : BaseFragment() {

    /**
     * The dialog this page shows at the moment, if any.
     */
    var dialog: RsDialog? = null

    /**
     * The open device list; permission results list the permitted devices in it while it is set.
     */
    internal var deviceListDialog: DeviceListDialog? = null

    /**
     * The type of the connected device the project is created for.
     */
    internal var currentDeviceType: DeviceType? = null

    internal val galoisModel: GaloisDeviceModel by rsActivityViewModels()
    private val panModel: PanDeviceVModel by rsActivityViewModels()
    private val poincareModel: PoincareDeviceVModel by rsActivityViewModels()
    private val projectManageVModel: ProjectManageVModel by activityViewModels()

    override fun layoutRes(): Int = R.layout.layout_fragment_project_create

    override fun onViewModelAvailable(contentView: View) {
        findViewById<TextView>(R.id.tv_device).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) = showDeviceList()
        })
        findViewById<TextView>(R.id.tv_create_project).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) = checkAndCreate()
        })
        ProjectPermissionVModel.permissions.observe(viewLifecycleOwner) {
            if (it?.state == ProjectPermissionResult.State.SUCCESS) runInBackground(ViewModelAvailablePermissionUpdate(this))
        }
        DeviceVModel.instance.getInUsedDevice().observe(viewLifecycleOwner) { onInUsedDevice(it) }
        galoisModel.deviceResourceLive.observe(viewLifecycleOwner) { onGaloisResource(it) }
        // The server's firmware list: the device in use is checked against it when it arrives.
        DataRepository.request(DataRepository.api.getServerFirmwareVersion(), OnlineFirmwareVersionCallback(this))
    }

    private fun showDeviceList() {
        deviceListDialog = DeviceListDialog(requireActivity()).also {
            it.onDismissCallbackSet { deviceListDialog = null }
            dialog = it
        }
        // The permissions' result fills the dialog and shows it.
        ProjectPermissionVModel.checkPermissions()
    }

    private fun onInUsedDevice(result: ConnectResult?) {
        val deviceInfo = result?.deviceInfo?.takeIf { result.state == State.SUCCESS && it.connected }
        findViewById<TextView>(R.id.tv_device).text = deviceInfo?.scanResultModel?.displayName ?: getString(R.string.not_connected)
        deviceInfo ?: return
        deviceListDialog?.updateSelectedModel(DeviceListCardModel(deviceInfo.deviceType, deviceInfo.scanResultModel, connected = true))
        if (deviceInfo.deviceType == DeviceType.GALOIS) {
            ViewModelAvailableDeviceSetup(this).invoke()
        }
        refreshDevices()
    }

    /**
     * The Galois camera's battery and storage, on its card in the device list.
     */
    private fun onGaloisResource(resource: DeviceResource) {
        val deviceInfo = DeviceVModel.instance.getInUsedDevice().value?.deviceInfo?.takeIf { it.connected && it.deviceType == DeviceType.GALOIS } ?: return
        val storage = resource.deviceStorage
        deviceListDialog?.updateSelectedModel(
            DeviceListCardModel(
                DeviceType.GALOIS, deviceInfo.scanResultModel, connected = true, battery = resource.battery,
                storage = storage?.let { it.total - it.used }, total = storage?.total, used = storage?.used
            )
        )
    }

    /**
     * The firmware check of the device in use against the server's list.
     */
    internal fun refreshDevices() {
        val deviceInfo = DeviceVModel.instance.getInUsedDevice().value?.deviceInfo?.takeIf { it.connected } ?: return
        val context = context ?: return
        DeviceUpdateManager.checkDeviceUpgrade(deviceInfo, context, false, galoisModel, panModel, poincareModel, viewLifecycleOwner)
    }

    private fun checkAndCreate() {
        val permitted = ProjectPermissionVModel.permissions.value?.result.orEmpty().filter { it.enabled }.map { it.deviceType }
        if (permitted.isEmpty()) {
            ToastUtil.showShortMessage(getString(R.string.rs_text_create_project_no_device_permitted))
            return
        }
        val inUsed = DeviceVModel.instance.getInUsedDevice().value
        val deviceInfo = inUsed?.deviceInfo?.takeIf { inUsed.state == State.SUCCESS && it.connected && it.deviceType in permitted }
        if (deviceInfo == null) {
            ToastUtil.showShortMessage(getString(R.string.rs_text_create_project_no_device_connected))
            return
        }
        currentDeviceType = deviceInfo.deviceType
        val tips = lowPerformanceTips(deviceInfo.deviceType)
        when {
            tips != null -> showLowPerformance(tips)
            deviceInfo.scanResultModel.runningStatus == PanRunningStatus.DAMAGED.value -> showDamaged()
            else -> {
                createProject(deviceInfo.deviceType, "", "", "")
                updateLocation()
            }
        }
    }

    /**
     * The gateway's performance entry for the device: this phone can't shoot with it when it may not collect.
     */
    private fun lowPerformanceTips(deviceType: DeviceType): GatewayPermissionListModel.PerformanceCollectTipsModel? {
        val key = when (deviceType) {
            DeviceType.PAN -> "realse.premission.PERFORMANCE_COLLECT.PAN"
            DeviceType.OSCCAMERA -> "realse.premission.PERFORMANCE_COLLECT.OSC_CAMERA"
            DeviceType.GALOIS -> "realse.premission.PERFORMANCE_COLLECT.GALOIS"
            else -> return null
        }
        val result = PermissionManager.checkGatewayPermission(key)
        val model = (result.payload as? GatewayPermissionListModel.PerformanceCollectModel)?.default
        return if (result.gained && model?.canCollect == false) model.tips else null
    }

    private fun showLowPerformance(tips: GatewayPermissionListModel.PerformanceCollectTipsModel) {
        val helpCenterUrl = tips.buttons?.firstOrNull { !it.url.isNullOrEmpty() }?.url
        show(
            CommonNoticeDialog(requireContext())
                .setTitle(tips.title ?: "")
                .setContent(tips.content ?: "")
                .setOkButton(getString(R.string.ok), InflateIconLowPerformanceDig(this))
                .setKnowMore(helpCenterUrl != null, helpCenterUrl?.let { InflateIconHelpCenterClick(this, it) })
                .setBottomText(true, getString(R.string.rs_text_storage_manage)) {
                    InflateIconStorageDig(this).invoke()
                    startActivity(Intent(requireContext(), StorageManageActivity::class.java))
                    it.dismiss2()
                }
        )
    }

    private fun showDamaged() {
        val notice = CommonNoticeDialog(requireContext())
        show(
            notice.setTitle(getString(R.string.pan_text_device_damaged_title))
                .setContent(getString(R.string.pan_text_device_damaged_desc))
                .setOkButton(getString(R.string.rs_text_share_log), InflateIconShareLogClick(this, notice))
                .setCloseButton(true, InflateIconConnectedDig)
                .setBottomText(true, getString(R.string.rs_text_continue), InflateIconDeviceConfirm(this))
        )
    }

    private fun show(notice: RsDialog) {
        dialog = notice
        notice.show2()
    }

    internal fun createProject(deviceType: DeviceType, name: String, offlineId: String, serverId: String) {
        projectManageVModel.createLocalProject(name, deviceType, LocationType.LOCAL, offlineId, serverId)
    }

    /**
     * Listens to GPS, so that the shoot page finds the phone's location.
     */
    internal fun updateLocation() {
        GPSLocationUtils.newInstance(requireContext())
    }

    /**
     * Closes the page's dialog; nothing happens when none is showing.
     */
    fun dismissDialog() {
        dialog?.dismissDialog()
        dialog = null
    }
}

internal fun createProjectFrom(fragment: ProjectCreateFragment, deviceType: DeviceType, name: String, offlineId: String, serverId: String) =
    fragment.createProject(deviceType, name, offlineId, serverId)

internal fun currentDeviceTypeOf(fragment: ProjectCreateFragment): DeviceType? = fragment.currentDeviceType

internal fun updateLocationOf(fragment: ProjectCreateFragment) = fragment.updateLocation()

internal fun galoisModelOf(fragment: ProjectCreateFragment): GaloisDeviceModel = fragment.galoisModel

internal fun deviceListDialogOf(fragment: ProjectCreateFragment): DeviceListDialog? = fragment.deviceListDialog

internal fun refreshDevicesOf(fragment: ProjectCreateFragment) = fragment.refreshDevices()
