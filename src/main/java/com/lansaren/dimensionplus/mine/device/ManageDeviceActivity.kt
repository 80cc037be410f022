/*
 * Shows the devices that the project permissions allow, in four lists (Galois, Pan, OSC camera,
 * Poincare). Each list is sorted newest-modified first, and a row gets a red point when
 * DeviceUpdateManager reports a needed firmware upgrade. onCreate builds the lists from the
 * current permissions and rebuilds them once the server firmware list arrives. It then observes
 * the in-use connection, Galois firmware versions and Poincare connection messages. These update
 * the rows' connected flags, record firmware info, or recheck upgrades while the download dialog
 * is open. Tapping a row opens a DeviceClickDialog with version, device ID, unbind, update and
 * storage actions.
 */
package com.lansaren.dimensionplus.mine.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.project.UserCenter
import com.lansaren.android.structure.rsViewModels
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.cards.DeviceManageCard
import com.lansaren.dimensionplus.model.DeviceInfoWithRedPoint
import com.lansaren.dimensionplus.mine.storage.deviceStorage.DeviceStorageManagerActivity
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.State
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ManageDeviceActivity : BaseRsActivity() {
    private val galoisViewModel: GaloisDeviceModel by rsViewModels()
    private val poincareViewModel: PoincareDeviceVModel by rsViewModels()
    private val panViewModel: PanDeviceVModel by rsViewModels()
    /**
     * Rebuilt on every bindDevices call, so the dialog a row opens is the one made by the most
     * recent bind.
     */
    private var deviceClickDialog: DeviceClickDialog? = null

    // 四个设备 Adapter
    private var galoisAdapter: RsAdapter? = null
    /**
     * These fields, together with galoisAdapter, stay null until bindDevices creates them;
     * onConnectResult skips the row update for a type whose adapter is still null.
     */
    private var panAdapter: RsAdapter? = null
    private var cameraAdapter: RsAdapter? = null
    private var poincareAdapter: RsAdapter? = null

    override fun getLayoutId(): Int = R.layout.layout_activity_manage_device

    /**
     * The result is always RESULT_OK with the launching intent, whichever way the screen closes
     * through finish, including the back icon.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        galoisViewModel.initDevice("firmware", false)
        panViewModel.initPan()

        // 初始加载权限设备
        loadProjectDevices()
        // 服务器的固件升级列表到达后，按它重新检查各设备的固件
        DataRepository.request(DataRepository.api.getServerFirmwareVersion()) { response ->
            response.data?.let { postWrapped { DeviceUpdateManager.setUpgradeModels(it.list); loadProjectDevices() } }
        }

        setupClicks()

        // Registered after the first loadProjectDevices, so when the permissions already hold a
        // result the adapters exist before the current connection value is delivered to
        // onConnectResult.
        DeviceVModel.getInUsedDevice().observe(this) {
            onConnectResult(it)
        }
        galoisViewModel.firmwareVersionLive.observe(this) {
            onDeviceListChanged(it)
        }
        poincareViewModel.getConnectionMessageOnceView().observe(this) {
            onPoincareMessage(it)
        }
    }


    private fun setupClicks() {
        findViewById<TextView>(R.id.tv_add_device).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                DeviceGuideActivity.addDevice()
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    /**
     * Each call creates a new adapter for the type and replaces the matching field. It then keeps
     * only the devices of that type, sorts them by scanResultModel.modifyTime descending and wraps
     * each with a red-point flag. It shows or hides the type's group and returns the sorted list.
     * A type outside the four cases gets no views or adapter, so nothing is bound, but the click
     * dialog is still recreated.
     */
    private fun bindDevices(context: Context, deviceInfos: Set<DeviceInfo>, deviceType: DeviceType): List<DeviceInfo> {
        val infos: RecyclerView?
        val deviceGroup: Group?
        val adapter: RsAdapter?
        when  (deviceType) {
            DeviceType.GALOIS -> {
                infos = findViewById(R.id.rv_galois)
                deviceGroup = findViewById(R.id.group_galois)
                
                galoisAdapter = RsAdapter(findViewById<RecyclerView>(R.id.rv_galois)) { parent, _ ->
                    DeviceManageCard(parent)
                }
                findViewById<RecyclerView>(R.id.rv_galois).run {
                    layoutManager=  LinearLayoutManager(this@ManageDeviceActivity)
                    this.adapter = galoisAdapter
                }
                adapter = galoisAdapter
            }
            DeviceType.PAN -> {
                infos = findViewById(R.id.rv_gimbal)
                deviceGroup = findViewById(R.id.group_gimbal)
                panAdapter = RsAdapter(findViewById<RecyclerView>(R.id.rv_gimbal)) { parent, _ ->
                    DeviceManageCard(parent)
                }
                findViewById<RecyclerView>(R.id.rv_gimbal).run {
                    layoutManager = LinearLayoutManager(this@ManageDeviceActivity)
                    this.adapter = panAdapter
                }
                adapter = panAdapter
            }
            DeviceType.OSCCAMERA -> {
                infos = findViewById(R.id.rv_camera)
                deviceGroup = findViewById(R.id.group_camera)
                cameraAdapter = RsAdapter(findViewById<RecyclerView>(R.id.rv_camera)) { parent, _ ->
                    DeviceManageCard(parent)
                }
                findViewById<RecyclerView>(R.id.rv_camera).run {
                    layoutManager = LinearLayoutManager(this@ManageDeviceActivity)
                    this.adapter = cameraAdapter
                }
                adapter = cameraAdapter
            }
            DeviceType.POINCARE -> {
                infos = findViewById(R.id.rv_poincare)
                deviceGroup = findViewById(R.id.group_poincare)
                poincareAdapter = RsAdapter(findViewById<RecyclerView>(R.id.rv_poincare)) { parent, _ ->
                    DeviceManageCard(parent)
                }
                findViewById<RecyclerView>(R.id.rv_poincare).run {
                    layoutManager = LinearLayoutManager(this@ManageDeviceActivity)
                    this.adapter = poincareAdapter
                }
                adapter = poincareAdapter
            }
            else -> {
                infos = null
                deviceGroup = null
                adapter = null
            }
        }
        // Example: modifyTime values 100, 300, 200 give rows in the order 300, 200, 100.
        val sortedInfos =
            deviceInfos.filter { it.deviceType == deviceType }.sortedByDescending { it.scanResultModel.modifyTime }
        val verInfos =
            sortedInfos
                .map { DeviceInfoWithRedPoint(it, false) }.also {
                    for (deviceInfo in it) {
                        val info = deviceInfo.deviceInfo
                        if (info != null) {
                            // The flag is only ever raised here; wrappers start with false, so a
                            // device that no longer needs an upgrade shows no point after a
                            // rebuild.
                            val needUpdate = DeviceUpdateManager.needsFirmwareUpgrade(info)
                            if (needUpdate) {
                                deviceInfo.showRedPoint = true
                            }
                        }
                    }
                }
        if (infos != null && adapter != null && deviceGroup != null) {
            infos.layoutManager = LinearLayoutManager(this)
            infos.adapter = adapter
            adapter.setModels(verInfos)

            // Hides the heading group together with the list when this type has no devices, so
            // empty sections take no space.
            if (adapter.models.size == 0) {
                deviceGroup.visibility = View.GONE
            } else {
                deviceGroup.visibility = View.VISIBLE
            }
        }
        deviceClickDialog = DeviceClickDialog(context)
        // The listener captures this type's adapter, so a click reads the model from the list that
        // was tapped.
        adapter?.setItemClickedListener { position, holder ->
            onDeviceItemClick(adapter, context, position, holder)
        }
        return sortedInfos
    }

    /**
     * Builds the dialog for the row at position. needUpdate comes from getUpgradeFirmwareModels
     * being non-empty, and the description lists the version label, when there is one, above the
     * device ID. Unbind, update and storage actions are then attached before the dialog is shown.
     */
    private fun onDeviceItemClick(adapter: RsAdapter, context: Context, position: Int, holder: RsHolder<*>) {
        val deviceInfo = adapter.models[position] as? DeviceInfoWithRedPoint?
        var mekiriSize = 0L
        var needUpdate = false
        deviceInfo?.deviceInfo?.let {
            val missingFirmwareModels = DeviceUpdateManager.getUpgradeFirmwareModels(it)
            if (missingFirmwareModels.isNullOrEmpty()) {
                return@let
            }
            needUpdate = true
            // 累加每个固件第一个版本的下载大小
            DeviceUpdateManager.getMissingFirmwareModels(it)?.forEach { m -> mekiriSize += m.releases[0].size }
        }
        // pan和camera设备不展示存储空间管理按钮
        val isPoincareDevice = deviceInfo?.deviceInfo?.deviceType == DeviceType.POINCARE
        // Only Poincare rows can count as connected here; the value is read when the dialog opens,
        // so the storage button uses that snapshot.
        val connected = if (deviceInfo?.deviceInfo?.deviceType == DeviceType.POINCARE) deviceInfo?.deviceInfo?.connected == true else false

        // 描述：固件版本（如有）与设备 ID
        val app = RsBase.application
        // Fallback text used when the row has no device info: the display name, or an empty
        // string, stands in as the ID.
        var desc = app.getString(R.string.rs_text_firmware_device_dialog_msg_device_id, deviceInfo?.deviceInfo?.scanResultModel?.displayName  ?: "")
        deviceInfo?.deviceInfo?.let {  info ->
            var rpkgVersionLabel = ""
            DeviceUpdateManager.getVersionLabel(info)?.takeIf { it.isNotBlank() }?.let { version ->
                rpkgVersionLabel = version
            }
            // A non-blank label from the scan result overrides the one from DeviceUpdateManager,
            // because it is assigned second.
            info.scanResultModel.rpkgVersionLabel?.takeIf { it.isNotBlank() }?.let { version ->
                rpkgVersionLabel = version
            }
            var deviceId = ""
            info.scanResultModel.deviceId?.takeIf { it.isNotBlank() }?.let { id ->
                deviceId = id
            }
            // Without a deviceId, the part of the display name before the first dash is used, e.g.
            // "ABC123-Studio" gives "ABC123".
            if (deviceId.isBlank() && info.scanResultModel.displayName?.isNotBlank() == true) {
                deviceId = info.scanResultModel.displayName.split("-").first()
            }
            // When that prefix is blank, as with a name like "-Studio" whose first piece is empty,
            // the whole display name is used instead.
            if (deviceId.isBlank()) {
                deviceId = info.scanResultModel.displayName ?: ""
            }
            // With a version the description has two lines, version then ID; otherwise it is the
            // ID line alone.
            desc = if (rpkgVersionLabel.isNotBlank()) {
                app.getString(R.string.rs_text_firmware_device_dialog_msg_rpkg_version, rpkgVersionLabel)  + "\n" +
                        app.getString(R.string.rs_text_firmware_device_dialog_msg_device_id, deviceId)
            } else {
                app.getString(R.string.rs_text_firmware_device_dialog_msg_device_id, deviceId)
            }
        }
        val holderTextString = app.getString(R.string.rs_text_firmware_download_now)
        if (mekiriSize > 0) {
            val mekiriSizeText = mekiriSize/1000
            val spanStr = if (mekiriSizeText < 1000) {
                SpannableString(  context.getString(R.string.rs_text_firmware_download_now) + " (${mekiriSizeText}KB)" )
            } else {
                SpannableString(  context.getString(R.string.rs_text_firmware_download_now) + " (${mekiriSizeText/1000}M)" )
            }
            spanStr.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#B2575B66")
                ),
                spanStr.indexOf("("),
                spanStr.indexOf(")")+1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            val holderTextStringSize = app.resources.getDimension( R.dimen.rsdp14).toInt()
            spanStr.setSpan(
                AbsoluteSizeSpan( holderTextStringSize),
                spanStr.indexOf("("),
                spanStr.indexOf(")")+1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Each setter is reached through a safe call, so if the dialog is null the whole chain,
        // including show2, is skipped.
        deviceClickDialog?.setTitle(deviceInfo?.deviceInfo?.scanResultModel?.displayName)
            ?.setDescription(desc)
            ?.setDisconnectCallback {
                // Asks for confirmation first; the message fills ensure_unbind with the name
                // currently shown in the tapped row's tv_name.
                val title = getString(R.string.unbind_device)
                val description = getString(R.string.ensure_unbind)
                val message = String.format(
                    description,
                    holder.itemView.findViewById<TextView>(R.id.tv_name).text
                )
                val left = getString(R.string.rs_cancel)
                val right = getString(R.string.make_sure)
                val dialog = ConfirmDialog(this)
                dialog.build().setTitle(title).setMessage(message).setLeftButton(left, null)
                    .setRightButton(right, View.OnClickListener {
                        // Rereads the model at the position captured at click time, then asks for
                        // the device history and disconnects by bssId.
                        val currentDeviceInfo = adapter.models[position] as? DeviceInfoWithRedPoint?
                        currentDeviceInfo?.deviceInfo?.let { info ->
                            DeviceVModel.queryDeviceHistory(info.deviceType, info.scanResultModel,  UserCenter.getUid() ?: "", null)
                            DeviceVModel.getDeviceManager(info.deviceType).disconnect(info.scanResultModel.bssId, object : DisconnectedCallback {
                                override fun onSuccess(id: String) {
                                }
                            })
                            // The row is removed right after the disconnect request, without
                            // waiting for onSuccess, whose body is empty.
                            adapter.removeModel(position)
                            adapter.notifyDataSetChanged()
                        }
                    }).show()
            }
            ?.setUpdateAvailable(needUpdate)
            ?.setUpdateCallback {
                // Runs the upgrade check for the tapped device, handing it this activity and the
                // three device view models.
                deviceInfo?.deviceInfo?.let { info ->
                    DeviceUpdateManager.checkDeviceUpgrade(info, this, false, galoisViewModel, panViewModel, poincareViewModel, this)
                }
            }
            // 点击存储空间管理，如果当前设备在线，可以进入，不在线显示toast提示
            ?.setStorageOption(isPoincareDevice) {
                // Online Poincare devices open storage management; otherwise only a short toast is
                // shown.
                if (connected) {
                    startActivity(Intent(context, DeviceStorageManagerActivity::class.java))
                } else {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_device_storage_not_connected_toast))
                }
            }
            ?.show2()
    }

    /**
     * Does nothing while the permissions LiveData has no result, leaving any earlier lists and
     * adapters as they were. Otherwise all four types are bound from one permitted set.
     */
    private fun loadProjectDevices() {
        ProjectPermissionVModel.permissions.value?.result?.let {
            val deviceInfos = DeviceVModel.collectPermittedDevices(it)
            bindDevices(this, deviceInfos, DeviceType.GALOIS)
            bindDevices(this, deviceInfos, DeviceType.PAN)
            bindDevices(this, deviceInfos, DeviceType.OSCCAMERA)
            bindDevices(this, deviceInfos, DeviceType.POINCARE)
        }
    }

    /**
     * Updates the connected flags on the rows of the result's type, then acts on the connection
     * state.
     */
    private fun onConnectResult(connectResult: ConnectResult?) {
        if (connectResult != null) {
            val adapter: RsAdapter? = when (connectResult.deviceType) {
                DeviceType.GALOIS -> galoisAdapter
                DeviceType.PAN -> panAdapter
                DeviceType.OSCCAMERA -> cameraAdapter
                DeviceType.POINCARE -> poincareAdapter
                else -> null
            }
            if (adapter != null) {
                for (deviceInfo in adapter.models as? List<DeviceInfoWithRedPoint> ?: emptyList()) {
                    deviceInfo.deviceInfo?.let {
                        // A row counts as the connected device when either its bssId or its
                        // display name matches the result. For example, a row with bssId A and
                        // name N matches a result with bssId B and name N. That row copies the
                        // result's connected value, defaulting to false; every other row is set to
                        // false.
                        if (it.scanResultModel.bssId != connectResult.deviceInfo?.scanResultModel?.bssId &&
                            it.scanResultModel.displayName != connectResult.deviceInfo?.scanResultModel?.displayName) {
                            deviceInfo.deviceInfo?.connected = false
                        } else {
                            deviceInfo.deviceInfo?.connected = connectResult.deviceInfo?.connected ?: false
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
        // On SUCCESS, Galois devices refresh their firmware version, and every type records its
        // firmware info with no software list. The !! requires deviceInfo to be present on
        // success. Any other state, including a null result, only drops the Galois battery
        // observers when the type is Galois.
        if (connectResult?.state == State.SUCCESS) {
            if (connectResult.deviceType == DeviceType.GALOIS) {
                galoisViewModel.getFirmwareVersion()
            }
            DeviceUpdateManager.writeDeviceFirmwareInfo(connectResult.deviceInfo!!, null)
        } else {
            if (connectResult?.deviceType == DeviceType.GALOIS) {
                galoisViewModel.batteryLevelLive.removeObservers(this)
            }
        }
    }

    /**
     * Called with the Galois firmware versions. Records them for the in-use device only while its
     * connection is SUCCESS, and rechecks the upgrade when the download dialog is open. The !!
     * relies on deviceInfo being set in that state.
     */
    private fun onDeviceListChanged(list: List<RsDeviceSoftware>) {
        // 固件版本信息更改
        val inUsedDevice = DeviceVModel.getInUsedDevice().value
        if (inUsedDevice?.state == State.SUCCESS) {
            inUsedDevice?.deviceInfo?.let {
                DeviceUpdateManager.writeDeviceFirmwareInfo(it, list)
            }
            val isDownloadDialogShowing = DeviceUpdateManager.isDownloadDialogShowing()
            // 下载弹框显示中时重新校验更新
            if (isDownloadDialogShowing) {
                DeviceUpdateManager.checkDeviceUpgrade(inUsedDevice.deviceInfo!!, this, false, galoisViewModel, panViewModel, poincareViewModel, this)
            }
        }
    }

    /**
     * Every message is logged; only Connect has an effect, rechecking the in-use device's upgrade
     * while the download dialog is showing.
     */
    private fun onPoincareMessage(connectionMessage: PoincareConnectionMessage) {
        RsLog.logConnection("ManageDeviceActivity poincare connectionMessage $connectionMessage")
        when (connectionMessage) {
            is PoincareConnectionMessage.Connect -> {
                // 下载弹框显示中连接上的时候需要校验更新
                if (DeviceUpdateManager.isDownloadDialogShowing()) {
                    DeviceVModel.getInUsedDevice().value?.let {
                        DeviceUpdateManager.checkDeviceUpgrade(it.deviceInfo!!, this, false, galoisViewModel, panViewModel, poincareViewModel, this)
                    }
                }
            }
            else -> {
            }
        }
    }
}
