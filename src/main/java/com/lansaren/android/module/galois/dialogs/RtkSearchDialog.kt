/*
 * Shows a bottom-anchored, fullscreen dialog that lists Bluetooth devices found by RtkViewModel,
 * lets the user start or stop discovery, and connects to a tapped device. Once the view exists it
 * wires the click handlers, subscribes to the view model's device list, discovery state and
 * connection state, and then starts discovery if Bluetooth is permitted and enabled.
 * connectingAddress is the shared state: connectDevice sets it, the connection-state handler reads
 * it to report success or failure, and onConnectFailed and dismiss clear it. viewModel must be
 * assigned before the view is created, because onViewCreated reads it at once.
 */
package com.lansaren.android.module.galois.dialogs

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.runOnUi
import com.lansaren.android.setVisible
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.adapters.RtkDeviceAdapter
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.ellario.android.viewmodel.RtkViewModel
import kotlinx.coroutines.launch

class RtkSearchDialog(context: Context) : RsDialog(context) {
    lateinit var viewModel: RtkViewModel
    /**
     * Called with the adapter's device once the pending connection reports connected, just before
     * the dialog closes.
     */
    var deviceConnectedCallback: ((BluetoothDevice) -> Unit)? = null
    var deviceAdapter: RtkDeviceAdapter? = null
    /**
     * Address of the connection in progress, or null when none is pending; it blocks repeat
     * connects and decides whether a disconnect counts as a failure.
     */
    private var connectingAddress: String? = null
    private var searchButton: TextView? = null

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int = R.layout.galois_layout_dialog_rtk_search

    /**
     * Hides the status bar and lets the layout extend behind it, keeping the insets stable.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
    }

    /**
     * Views come first so that the adapter and search button already exist when the observers get
     * their first values; discovery starts last.
     */
    override fun onContentViewCreated(contentView: View) {
        initViews()
        initObservers()
        loadPairedDevices()
    }

    private fun initViews() {
        // 关闭按钮
        findViewById<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                dismiss()
            }
        })

        searchButton = findViewById<TextView>(R.id.btn_search)
        searchButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                view as TextView
                // Only the view model's discovery state is toggled here; the button label changes
                // later, through the discoveryState observer.
                if (viewModel.isDiscovering) {
                    viewModel.stopDiscovery()
                } else {
                    viewModel.startDiscovery()
                }
            }
        })

        // RecyclerView 设置
        val rvDevices = findViewById<RecyclerView>(R.id.rv_devices)
        deviceAdapter = RtkDeviceAdapter { device, isChecked ->
            if (!isChecked && connectingAddress == null) {
                connectDevice(device)
            }
        }

        rvDevices.layoutManager = LinearLayoutManager(context)
        rvDevices.adapter = deviceAdapter
    }

    private fun initObservers() {
        RsLog.I("RtkSearchDialog initObservers")

        // Observing with the dialog as owner ties all three subscriptions to the dialog's
        // lifecycle.
        viewModel.discoveredDevices.observe(this) { devices ->
            RsLog.I("RtkSearchDialog discoveredDevices observer triggered with ${devices?.size ?: 0} devices")
            runOnUi {
                if (devices != null) {
                    updateDeviceList(devices)
                } else {
                    RsLog.I("RtkSearchDialog discoveredDevices is null")
                }
            }
        }

        viewModel.discoveryState.observe(this) { state ->
            RsLog.I("RtkSearchDialog discoveryState observer triggered with state: $state")
            runOnUi {
                updateDiscoveryState(state)
            }
        }
        viewModel.connectState.observe(this) { state ->
            RsLog.I("RtkSearchDialog bluetoothConnectState observer triggered with state: $state")
            runOnUi {
                onConnectState(state)
            }

        }
    }

    private fun loadPairedDevices() {
        RsLog.I("RtkSearchDialog loadPairedDevices")
        // Each failed check shows a toast and returns without starting discovery; the search
        // button can still start it later.
        if (!viewModel.hasBluetoothPermission) {
            RsLog.I("RtkSearchDialog No bluetooth permissions")
            Toast.makeText(context, "需要蓝牙权限", Toast.LENGTH_SHORT).show()
            return
        }

        if (!viewModel.isBluetoothEnabled) {
            RsLog.I("RtkSearchDialog Bluetooth not enabled")
            Toast.makeText(context, "请先启用蓝牙", Toast.LENGTH_SHORT).show()
            return
        }

        RsLog.I("RtkSearchDialog Starting bluetooth discovery")
        viewModel.startDiscovery()
    }

    @SuppressLint("MissingPermission")
    private fun updateDeviceList(devices: List<BluetoothDevice>) {
        RsLog.I("RtkSearchDialog updateDeviceList with ${devices.size} RTK devices:")
        devices.forEach { device ->
            RsLog.I("RtkSearchDialog RTK Device: name=${device.name}, address=${device.address}")
        }
        
        // The pending address goes along so that the adapter can keep that device marked after the
        // list is refreshed.
        deviceAdapter?.updateDevices(devices, connectingAddress)

        // An empty list hides the list and shows the empty-state layout instead.
        val hasDevices = devices.isNotEmpty()
        findViewById<View>(R.id.rv_devices).setVisible(hasDevices)
        findViewById<View>(R.id.layout_empty_state).setVisible(!hasDevices)
    }

    /**
     * STARTED turns the button into a stop action; FINISHED, IDLE and ERROR restore the search
     * label, and ERROR also shows a toast.
     */
    private fun updateDiscoveryState(state: RtkViewModel.DiscoveryState) {
        when (state) {
            RtkViewModel.DiscoveryState.STARTED -> {
                searchButton?.text = context.getString(R.string.galois_text_rtk_stop_search)
            }
            RtkViewModel.DiscoveryState.FINISHED, RtkViewModel.DiscoveryState.IDLE -> {
                searchButton?.text = context.getString(R.string.galois_text_rtk_search_devices)
            }
            RtkViewModel.DiscoveryState.ERROR -> {
                searchButton?.text = context.getString(R.string.galois_text_rtk_search_devices)
                Toast.makeText(context, "搜索设备时发生错误", Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }


    private fun connectDevice(device: BluetoothDevice) {
        connectingAddress = device.address
        // The device is marked as selected before the connect starts, so the pending state is
        // visible; onConnectFailed clears that mark again.
        deviceAdapter?.setSelectedAddress(device.address, true)

        // Only a thrown exception is handled here; success and disconnection arrive through the
        // connectState observer.
        lifecycleScope.launch {
            try {
                viewModel.connect(device.address)
            } catch (e: Exception) {
                runOnUi {
                    onConnectFailed(device)
                }
            }
        }
    }

    private fun onConnectState(connectState: Int) {
        when (connectState) {
            BluetoothProfile.STATE_DISCONNECTED -> {
                // A disconnect is reported as a failure only while a connection is pending;
                // otherwise it is ignored.
                if (connectingAddress != null) {
                    onConnectFailed(null)
                }
            }
            BluetoothProfile.STATE_CONNECTED -> {
                connectingAddress?.let { address ->
                    val device = deviceAdapter?.findDevice(address)
                    device?.let {
                        deviceConnectedCallback?.invoke(it)
                        Toast.makeText(
                            context,
                            context.getString(R.string.galois_text_rtk_connect_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Unchecks the pending device, clears the pending address so that new connects are allowed,
     * and tells the user the connection failed.
     */
    private fun onConnectFailed(device: BluetoothDevice?) {
        connectingAddress?.let { address ->
            deviceAdapter?.setSelectedAddress(address, false)
        }
        connectingAddress = null

        Toast.makeText(
            context,
            context.getString(R.string.galois_text_rtk_connect_failed),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun dismiss() {
        // The address is cleared first, so a disconnect that arrives after closing is not reported
        // as a failed connection.
        connectingAddress = null
        viewModel.stopDiscovery()
        super.dismiss()
    }
}
