/*
 * Shows a bottom dialog listing saved GALOIS devices and starts a Wi‑Fi connection to the one the
 * user selects. onContentViewCreated loads device history, drops entries whose serial check
 * returns false, sorts the rest newest first and fills the list with the first row selected.
 * updateConnectState switches the bottom button between idle, connecting and empty modes, using
 * the tag of cl_connect as the current mode. The connect tap runs a coroutine that enters
 * connecting mode, calls DeviceVModel.connect, waits two seconds, checks the joined Wi‑Fi, then
 * returns to idle mode.
 */
package com.lansaren.android.module.galois.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.getAppString
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.R
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.RsDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.calroto.android.rsadapter.RsAdapter
import kotlin.comparisons.compareValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GaloisShootConnectDialog(context: Context) : RsDialog(context) {

    /**
     * Filtered history in its stored order, not the display order; the connect tap looks devices
     * up here by display name.
     */
    var deviceInfos: List<DeviceInfo> = listOf()

    /**
     * Invoked after every connect attempt, whether or not the camera Wi‑Fi was joined.
     */
    private var connectCallback: (() -> Unit)? = null

    fun setConnectCallback(callback: () -> Unit) {
        connectCallback = callback
    }

    /**
     * Each call rebinds the cl_connect click listener, so the last mode applied decides what a tap
     * does.
     */
    private fun updateConnectState(state: String) {
        val connectGroup: ViewGroup = findViewById(R.id.cl_connect)
        val btn_other: View = findViewById(R.id.btn_other)
        // An empty list takes priority over the state argument: the label becomes add_device and a
        // tap opens Wi‑Fi settings.
        if (btn_other.visibility == View.GONE) { // 为空布局
            setViewGone(findViewById(R.id.pb_connecting))
            findViewById<TextView>(R.id.btn_ok).text = getAppString(R.string.add_device)
            connectGroup.setOnClickListener {
                NetWorkUtil.openWifiSettingsForResult(
                    context as? Activity,
                    NetWorkUtil.wifiNoPermissionCode
                )
            }
        } else if (state == getAppString(R.string.rs_connect)) {
            findViewById<TextView>(R.id.btn_ok).text = getAppString(R.string.rs_connect)
            setViewGone(findViewById(R.id.pb_connecting))

            // 重置可点击
            findViewById<RecyclerView>(R.id.rv_device_list).apply {
                (adapter as RsAdapter).data.forEach { model ->
                    if (model is DeviceModel) {
                        model.isConnecting = false
                    }
                }
                (adapter as RsAdapter).notifyDataSetChanged()
            }

            // Does nothing when no row is selected or no device matches the selected name.
            connectGroup.setOnClickListener {
                val rv = findViewById<RecyclerView>(R.id.rv_device_list)
                val model = (rv.adapter as RsAdapter?)?.data?.firstOrNull {
                    (it as? DeviceModel)?.selected == true
                } ?: return@setOnClickListener
                // Matching is by displayName only, so if two saved devices share a name the first
                // one in deviceInfos is used.
                val device =
                    deviceInfos.firstOrNull { it.scanResultModel.displayName == (model as? DeviceModel)?.name }
                        ?: return@setOnClickListener

                // Runs on the main thread, so the state and view updates around the suspended
                // delay stay on the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    connectGroup.tag = getAppString(R.string.rs_text_galois_connecting)
                    updateConnectState(connectGroup.tag as String)

                    DeviceVModel.instance.connect(DeviceType.GALOIS, device.scanResultModel, context)
                    // Gives the connection two seconds before the joined Wi‑Fi name is read.
                    delay(2000)
                    val connectedWifiName = NetWorkUtilKotlin.getDirectWifiName()
                    // The isShowing2 check skips dismissing if the dialog was already closed
                    // during the delay.
                    if (NetWorkUtilKotlin.isLansarenCameraWifi(connectedWifiName) && isShowing2()) {
                        dismiss2()
                        with(DeviceVModel.instance) {
                            if (isConnected()) {
                                // The toast is shown only when the device in use is a GALOIS one.
                                if ((inUsedDevice.value as ConnectResult?)?.deviceType == DeviceType.GALOIS) {
                                    ToastUtil.showDialogToast(getAppString(R.string.rs_text_device_connect))
                                }
                            }
                        }
                    }
                    connectCallback?.invoke()

                    connectGroup.tag = getAppString(R.string.rs_connect)
                    // Here state is still the rs_connect string this branch matched, so the idle
                    // listener and clickable rows come back.
                    updateConnectState(state)
                }
            }
        } else if (state == getAppString(R.string.rs_text_galois_connecting)) {
            findViewById<TextView>(R.id.btn_ok).text =
                getAppString(R.string.rs_text_galois_connecting)
            showView(findViewById(R.id.pb_connecting))

            // 禁止点击
            findViewById<RecyclerView>(R.id.rv_device_list).apply {
                (adapter as RsAdapter).data.forEach { model ->
                    if (model is DeviceModel) {
                        // Marks every row as connecting, which the cards use to block selection
                        // during an attempt.
                        model.isConnecting = true
                    }
                }
                (adapter as RsAdapter).notifyDataSetChanged()
            }


            connectGroup.setOnClickListener {
                // ignore
            }
        }
    }

    override fun onContentViewCreated(view: View) {
        val savedDevices = DeviceVModel.instance.getDeviceHistory(DeviceType.GALOIS)
            .deviceInfoList
            .toList()
            .filter {
                // The serial is the part before the first "-" of the display name, else of the
                // BSSID, else the whole device ID; for "AB12-cam" it is "AB12", and a name without
                // "-" is kept whole.
                val sn = if (it.scanResultModel.displayName.isNotEmpty()) it.scanResultModel.displayName.split(
                    "-"
                ).first() else if (it.scanResultModel.bssId.isNotEmpty()) it.scanResultModel.bssId.split(
                    "-"
                ).first()
                else if (it.scanResultModel.deviceId.isNotEmpty()) it.scanResultModel.deviceId
                else null
                // 没有序列号的设备也保留
                return@filter sn.isNullOrEmpty() || CaptureGlobal.instance.checkDeviceSN(sn, true) != false
            }
        this.deviceInfos = savedDevices

        DeviceVModel.instance.startScan(DeviceType.GALOIS)

        findViewById<TextView>(R.id.btn_other).apply {
            setOnClickListener {
                NetWorkUtil.openWifiSettingsForResult(
                    this@GaloisShootConnectDialog.context as? Activity,
                    NetWorkUtil.wifiNoPermissionCode
                )
            }
        }
        findViewById<TextView>(R.id.btn_ok).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = true
        findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                dismiss2()
            }
        }

        val rv = findViewById<RecyclerView>(R.id.rv_device_list)
        // viewType is ignored; every row is a GaloisDeviceCard.
        val adapter = RsAdapter(rv) { parent, viewType ->
            GaloisDeviceCard(parent)
        }
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(rv.context)

        // Single selection: the clicked row becomes selected and every other DeviceModel is
        // cleared.
        adapter.setItemClickedListener { position, holder ->
            adapter.data.forEachIndexed { index, model ->
                if (model is DeviceModel) {
                    model.selected = index == position
                }
            }

            adapter.notifyDataSetChanged()
        }
        // Hiding btn_other here is what makes updateConnectState take its empty branch.
        adapter.setEmptyView(R.layout.galois_layout_card_galois_connect_empty_view) {
            setViewGone(findViewById(R.id.btn_other))

            val tag = findViewById<ViewGroup>(R.id.cl_connect).tag
            updateConnectState(tag as String)
        }


        // The name passed to DeviceModel is the displayName, which the connect tap later matches
        // against deviceInfos.
        adapter.data = this.deviceInfos
            // 按照更新时间由近到远排序
            .sortedWith(ModifyTimeComparator())
            .map {
                DeviceModel(it.scanResultModel.bssId, it.scanResultModel.displayName, false)
            }.apply {
                // Preselects the most recent device so connect works without a tap on a row; an
                // empty list leaves nothing selected.
                firstOrNull()?.selected = true
            }

        val tag = findViewById<ViewGroup>(R.id.cl_connect).tag
        updateConnectState(tag as String)
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_shoot_connect
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * A dim amount of 1.0 fully darkens the content behind the dialog.
     */
    override fun getDimAmount(): Float {
        return 1.0f
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)

        // Makes the dialog window fullscreen, hiding the status bar while it shows.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    private class ModifyTimeComparator : Comparator<DeviceInfo> {
        override fun compare(o1: DeviceInfo, o2: DeviceInfo): Int {
            // The arguments are swapped, so a larger modifyTime sorts first, giving newest first.
            return compareValues(o2.scanResultModel.modifyTime, o1.scanResultModel.modifyTime)
        }
    }
}
