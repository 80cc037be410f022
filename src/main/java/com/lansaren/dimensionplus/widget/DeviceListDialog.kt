/*
 * Shows a dialog listing remembered devices as cards and turns taps on them into device actions:
 * connecting, switching identity, opening Wi-Fi settings or opening the network chooser. Callers
 * hand in the card list through initData and push the in-use device's live state through
 * updateSelectedModel. Both match cards to the in-use device by scan display name and copy its
 * state onto the matching card. The RecyclerView adapter exists only after onContentViewCreated,
 * so data given earlier is only stored until then. Card clicks go to handleItemConnect and
 * child-view clicks go to handleItemClick.
 */
package com.lansaren.dimensionplus.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.LoadingDialog
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.cards.DeviceHistoryListCard
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.utils.DeviceHelper
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * 设备列表弹窗
 */
class DeviceListDialog(context: Context) : RsDialog(context) {
    /**
     * Stays null until onContentViewCreated, so earlier calls that go through adapter?. are
     * no-ops.
     */
    private var adapter: RsAdapter? = null
    /**
     * Only initData assigns it from outside. onContentViewCreated reads it to fill the adapter, so
     * a list given before the dialog is shown still gets displayed.
     */
    var deviceList: MutableList<DeviceListCardModel>? = null
        private set
    /**
     * Last in-use device state from updateSelectedModel. Later initData calls merge it back into
     * each new list.
     */
    private var selectedModel: DeviceListCardModel? = null
    /**
     * Invoked when a card's tvClearStorage view is clicked.
     */
    var onClearStorage: () -> Unit = {}

    /**
     * Does nothing while any card is still connecting, so a pending connection is not left behind
     * when the add-device guide opens.
     */
    private fun handleAddDeviceClick(view: View) {
        if (adapter?.data?.find {
                it is DeviceListCardModel && it.connecting
            } != null) {
            return
        }
        DeviceGuideActivity.addDevice()
        dismiss()
    }

    private fun handleDismissClick(view: View) {
        dismiss()
    }

    private fun createViewHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return DeviceHistoryListCard(parent)
    }

    /**
     * Only the cl_connect view of a POINCARE card does anything here. The card's
     * deviceWifiToWlanState picks the path: needVerify starts a download, connectToWLAN opens the
     * network chooser with the currently connected Wi-Fi name preset, and any other state opens
     * the chooser without it.
     */
    private fun handleItemClick(v: View, model: IRsAdapterModel, position: Int, holder: RsHolder<*>) {
        val deviceModel = model as? DeviceListCardModel ?: return
        when (v.id) {
            com.calroto.android.R.id.cl_connect -> {
                if (deviceModel.deviceType == DeviceType.POINCARE) {
                    if (deviceModel.deviceWifiInfo?.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.needVerify) {
                        // Needs the dialog's context to be a FragmentActivity, or the cast throws.
                        CaptureGlobal.instance.startDownload(context as FragmentActivity, 0, "http://vendor.example")
                    } else if (deviceModel.deviceWifiInfo?.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.connectToWLAN) {
                        NetworkChooseDialog(context)
                            .setConnectedWifi(deviceModel.deviceWifiInfo!!.deviceConnectedWifiName)
                            .setDeviceInfo(DeviceInfo(deviceModel.connected, deviceModel.deviceType, deviceModel.scanResultModel))
                            .show()
                        dismiss()
                    } else {
                        NetworkChooseDialog(context)
                            .setDeviceInfo(DeviceInfo(deviceModel.connected, deviceModel.deviceType, deviceModel.scanResultModel))
                            .show()
                        dismiss()
                    }
                }
            }
            // Storage clearing is left entirely to the owner of this dialog.
            R.id.tvClearStorage -> {
                onClearStorage.invoke()
            }
        }
    }

    /**
     * 点击 Item
     */
    private fun handleItemConnect(position: Int, holder: RsHolder<*>) {
        // The checks run in order. A tap on the device already in use with SUCCESS state is
        // ignored. Any card that is still connecting blocks the tap. A PHONE card without
        // permission goes into the identity check and never connects. Only after these does the
        // device type choose the action.
        val deviceHistoryInfo = adapter?.data?.get(position) as? DeviceListCardModel ?: return
        if (deviceHistoryInfo.scanResultModel.bssId == DeviceVModel.instance.inUsedDevice.value?.deviceInfo?.scanResultModel?.bssId
            && DeviceVModel.instance.inUsedDevice.value?.state == State.SUCCESS
        ) {
            return
        }
        if (adapter?.data?.find {
                it is DeviceListCardModel && it.connecting
            } != null) {
            return
        }
        // Instead of connecting, looks for an identity with teamType 1 and offers to switch to it.
        // If there is none, it shows a toast saying the phone cannot be used.
        if (deviceHistoryInfo.deviceType == DeviceType.PHONE && !deviceHistoryInfo.hasPermission) {
            val accountVModel = AccountVModel.instance
            val identityList = accountVModel.updatedIdentityList.value?.value?.list
            val checkIdentity: (List<IdentityModel>) -> Unit = { identities ->
                val privateIdentity = identities.find { it.teamType == 1 }
                if (privateIdentity != null) {
                    dismiss()
                    PersonalIdentitySwitchConfirmDialog(context).apply {
                        identity = accountVModel.currentIdentity.value
                        confirmedIdentity = privateIdentity
                        show()
                    }
                } else {
                    ToastUtil.showShortMessage(context.getString(R.string.rs_text_no_phone_permission_can_not_try))
                }
            }
            // With no cached identity list, it shows a loading dialog, requests the list and waits
            // on the LiveData, using this dialog as lifecycle owner.
            if (identityList == null) {
                LoadingDialog.Builder(context)
                    .build()
                    .run dialog@{
                        show()
                        accountVModel.requireIdentityList()
                        // Clearing old observers first keeps repeated taps from piling up several
                        // callbacks that would each open the confirm dialog.
                        accountVModel.updatedIdentityList.removeObservers(this@DeviceListDialog)
                        accountVModel.updatedIdentityList.observe(this@DeviceListDialog) { result ->
                            result.error?.run {
                                accountVModel.updatedIdentityList.removeObservers(this@DeviceListDialog)
                                this@dialog.dismiss()
                                ToastUtil.showShortToast(this.msg)
                            }
                            result.value?.list?.let { identities ->
                                accountVModel.updatedIdentityList.removeObservers(this@DeviceListDialog)
                                this@dialog.dismiss()
                                checkIdentity(identities)
                            }
                        }
                    }
            } else {
                checkIdentity(identityList)
            }
            return
        }

        when (deviceHistoryInfo.deviceType) {
            // No connection is started for this type; the user is sent to the system Wi-Fi
            // settings.
            DeviceType.OSCCAMERA -> {
                NetWorkUtil.openWifiSettings(context)
                dismiss()
            }
            DeviceType.GALOIS -> {
                // A GALOIS scan is started right before the connect call.
                DeviceVModel.instance.startScan(DeviceType.GALOIS)
                connectDevice(deviceHistoryInfo)
            }
            DeviceType.PAN -> {
                // The connection starts only from the callback given to DeviceHelper.checkConnect.
                DeviceHelper.checkConnect(context as Activity, DeviceType.PAN) {
                    connectDevice(deviceHistoryInfo)
                }
            }
            DeviceType.POINCARE -> {
                connectDevice(deviceHistoryInfo)
            }
            DeviceType.PHONE -> {
                connectDevice(deviceHistoryInfo)
            }
            else -> Unit
        }
    }

    private fun connectDevice(deviceInfo: DeviceListCardModel) {
        RsLog.logConnection("deviceHistoryList 连接 ${deviceInfo.deviceType}")
        // Only logs and hands off; progress comes back through updateSelectedModel.
        DeviceVModel.instance.connect(deviceInfo.deviceType, deviceInfo.scanResultModel, context)
    }

    /**
     * 更新设备列表
     */
    fun initData(list: MutableList<DeviceListCardModel>) {
        // Stores the list before any merge or sort, so deviceList and what the adapter shows are
        // the same changing list.
        deviceList = list
        val model = selectedModel
        if (model != null) {
            // Marks whether any card's display name matches the selected device.
            var find = false
            list.forEach {
                if (it.scanResultModel.displayName == model.scanResultModel.displayName) {
                    find = true
                    return@forEach
                }
            }
            // If the selected device is missing from the new list, it is added back only while it
            // is connected or connecting. For example, connected "A" with list [B, C] becomes [B,
            // C, A].
            if (!find) {
                if (model.connected) {
                    list.add(model)
                } else if (model.connecting) {
                    list.add(model)
                }
            }
            // Copies the selected device's live state onto every card with the same display name,
            // so new lists do not reset battery, storage or connection flags.
            list.forEach {
                if (model.scanResultModel.displayName == it.scanResultModel.displayName) {
                    it.connecting = model.connecting
                    it.connected = model.connected
                    it.hasPermission = model.hasPermission
                    it.showError = model.showError
                    it.isWifiEnable = model.isWifiEnable
                    it.isBluetoothEnable = model.isBluetoothEnable
                    it.isGpsEnable = model.isGpsEnable
                    it.battery = model.battery
                    it.storage = model.storage
                    it.storageClearAvailable = model.storageClearAvailable
                    it.used = model.used
                    it.total = model.total
                    it.deviceWifiInfo = model.deviceWifiInfo
                }
            }
        }
        // Newest first: modifyTime values 5, 9, 7 are reordered to 9, 7, 5.
        if (list.size > 1) {
            list.sortByDescending {
                it.scanResultModel.modifyTime
            }
        }
        adapter?.setModels(list)
    }

    /**
     * 当前使用的设备
     */
    fun updateSelectedModel(model: DeviceListCardModel) {
        // Without an initData list, the model is only stored for the next initData merge.
        this.selectedModel = model
        if (this.deviceList != null) {
            // The add button turns into a change-device button only while the in-use device has
            // SUCCESS state; this call never switches it back.
            if (DeviceVModel.instance.inUsedDevice.value?.state == State.SUCCESS) {
                findViewById<ImageView>(R.id.ivAddDevice)?.setImageResource(com.lansaren.dimensionplus.R.drawable.rs_icon_change_device)
                findViewById<TextView>(R.id.tvAdd)?.text = context.getString(com.lansaren.dimensionplus.R.string.rs_text_change_device)
            }
            // Updates the adapter's own card object in place, then redraws all rows.
            adapter?.data?.find {
                (it as? DeviceListCardModel)?.scanResultModel?.displayName == model.scanResultModel.displayName
            }?.run {
                (this as? DeviceListCardModel)?.let { deviceListCardModel ->
                    deviceListCardModel.connecting = model.connecting
                    deviceListCardModel.connected = model.connected
                    deviceListCardModel.hasPermission = model.hasPermission
                    deviceListCardModel.showError = model.showError
                    deviceListCardModel.isWifiEnable = model.isWifiEnable
                    deviceListCardModel.isBluetoothEnable = model.isBluetoothEnable
                    deviceListCardModel.isGpsEnable = model.isGpsEnable
                    deviceListCardModel.battery = model.battery
                    deviceListCardModel.storage = model.storage
                    deviceListCardModel.storageClearAvailable = model.storageClearAvailable
                    deviceListCardModel.used = model.used
                    deviceListCardModel.total = model.total
                    deviceListCardModel.deviceWifiInfo = model.deviceWifiInfo
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getThemeStyle(): Int {
        return R.style.SortProjectDialogStyle
    }

    /**
     * The window behind the dialog is not dimmed.
     */
    override fun getDimAmount(): Float {
        return 0.0f
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_list
    }

    override fun onContentViewCreated(contentView: View) {
        contentView.findViewById<LinearLayout>(R.id.layout_add_device).setOnClickListener(::handleAddDeviceClick)
        if (DeviceVModel.instance.inUsedDevice.value?.state == State.SUCCESS) {
            contentView.findViewById<ImageView>(R.id.ivAddDevice).setImageResource(com.lansaren.dimensionplus.R.drawable.rs_icon_change_device)
            contentView.findViewById<TextView>(R.id.tvAdd).text =
                context.getString(com.lansaren.dimensionplus.R.string.rs_text_change_device)
        }
        // When any card is connected, only that card stays visible and the others collapse to zero
        // size. With no connected card, every card is shown.
        adapter = object : RsAdapter(contentView.findViewById<RecyclerView>(R.id.recyclerView), ::createViewHolder) {
            override fun onBindViewHolder(holder: RsHolder<*>, position: Int) {
                super.onBindViewHolder(holder, position)
                // Holders are kept out of reuse, so zeroed layout params from a collapsed row
                // cannot carry over to a row that should be visible.
                holder.setIsRecyclable(false)
                val lp = holder.itemView.layoutParams
                val rightModel = data.find {
                    it is DeviceListCardModel && it.connected
                }
                if (rightModel == null) {
                    holder.itemView.visibility = View.VISIBLE
                    return
                }
                if (data[position] == rightModel) {
                    // 仅显示当前连接的设备卡片
                    holder.itemView.visibility = View.VISIBLE
                } else {
                    holder.itemView.visibility = View.GONE
                    lp.width = 0
                    lp.height = 0
                }
            }

            override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
                super.registerAdapterDataObserver(observer)
            }
        }
        contentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter?.setItemViewClickedListener(::handleItemClick)
        adapter?.setItemClickedListener(::handleItemConnect)
        // A phone card without permission is added only when the list is empty, so the dialog
        // always has at least one card. A null list stays null.
        if (deviceList.isNullOrEmpty() && deviceList?.find { it.deviceType == DeviceType.PHONE } == null) {
            deviceList?.add(
                DeviceListCardModel(
                    DeviceType.PHONE,
                    ScanResultModel.ofName(context.getString(R.string.phone)),
                    hasPermission = false
                )
            )
        }
        if (deviceList != null && deviceList!!.size > 1) {
            deviceList!!.sortByDescending { it.scanResultModel.modifyTime }
        }
        // Every card's error flag is cleared each time the content view is created.
        deviceList?.forEach {
            it.showError = false
        }
        deviceList?.run {
            adapter?.setModels(this)
        }
        // Repeats the change-device swap through the dialog's own findViewById.
        if (DeviceVModel.instance.inUsedDevice.value?.state == State.SUCCESS) {
            findViewById<ImageView>(R.id.ivAddDevice)?.setImageResource(com.lansaren.dimensionplus.R.drawable.rs_icon_change_device)
            findViewById<TextView>(R.id.tvAdd)?.text = context.getString(com.lansaren.dimensionplus.R.string.rs_text_change_device)
        }
        // The empty-state layout shows only when the adapter ended up with no cards.
        if (adapter?.data?.isNotEmpty() == true) {
            contentView.findViewById<ConstraintLayout>(R.id.layout_no_data).visibility = View.GONE
        } else {
            contentView.findViewById<ConstraintLayout>(R.id.layout_no_data).visibility = View.VISIBLE
        }
        // Clicks on the root view outside the cards close the dialog.
        contentView.setOnClickListener(::handleDismissClick)
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // Assigning the value replaces any other system UI visibility flags with just the light
        // status bar flag.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window?.addFlags(Int.MIN_VALUE)
    }

}
