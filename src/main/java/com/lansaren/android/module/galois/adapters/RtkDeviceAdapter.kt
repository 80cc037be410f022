/*
 * Lists scanned Bluetooth devices in a RecyclerView and marks at most one address as connecting.
 * updateDevices replaces both the list and the selection and then redraws every row.
 * setSelectedAddress redraws only the rows for the old and the new address. onBindViewHolder works
 * out each row's state by comparing the row's address with selectedAddress, and a row's button
 * reports clicks through onDeviceClick only while that row is not connecting.
 */
package com.lansaren.android.module.galois.adapters

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.setSafeClickListener

/**
 * RTK 设备列表适配器
 */
class RtkDeviceAdapter(
    private val onDeviceClick: (BluetoothDevice, Boolean) -> Unit
) : RecyclerView.Adapter<RtkDeviceAdapter.DeviceViewHolder>() {

    /**
     * Only ever replaced as a whole by updateDevices, and indices into it are the adapter
     * positions.
     */
    private var devices = listOf<BluetoothDevice>()
    /**
     * Null means that no row shows the connecting state.
     */
    private var selectedAddress: String? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateDevices(newDevices: List<BluetoothDevice>, currentSelectedAddress: String?) {
        RsLog.I("RtkDeviceAdapter updateDevices with ${newDevices.size} devices")
        devices = newDevices
        selectedAddress = currentSelectedAddress
        notifyDataSetChanged()
    }

    /**
     * 仅更新指定 MAC 的设备的连接状态。
     *
     * @param deviceAddress 目标设备的 MAC 地址
     * @param isSelected    true=连接中，false=未连接
     */
    fun setSelectedAddress(deviceAddress: String, isSelected: Boolean) {
        val previousAddress = selectedAddress
        // A false isSelected clears the selection even when another address was selected. For
        // example, with A selected, the call (B, false) sets the selection to null and refreshes
        // both rows A and B.
        selectedAddress = if (isSelected) deviceAddress else null

        // 仅刷新状态发生变化的单个项
        fun notifyItemForAddress(address: String?) {
            if (address == null) return
            // An address that is not in the current list is skipped, so a stale address triggers
            // no refresh.
            val index = devices.indexOfFirst { it.address == address }
            if (index >= 0) notifyItemChanged(index)
        }

        // Both rows are refreshed so that the old row loses its spinner. When the old and new
        // addresses are the same, that row is notified twice.
        notifyItemForAddress(previousAddress)
        notifyItemForAddress(deviceAddress)
    }

    /** 根据 MAC 地址查找已扫描到的 BluetoothDevice，未找到返回 null */
    fun findDevice(address: String): BluetoothDevice? =
        devices.firstOrNull { it.address == address }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.galois_layout_item_rtk_device, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        val isSelected = selectedAddress == device.address
        holder.bind(device, isSelected)
    }

    override fun getItemCount(): Int = devices.size

    /**
     * Declared inner so that bind can read the adapter's devices and onDeviceClick.
     */
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView = itemView.findViewById(R.id.tv_device_name)
        private val addressText: TextView = itemView.findViewById(R.id.tv_device_address)
        private val connectButton: TextView = itemView.findViewById(R.id.btn_connect)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_connecting)
        private val divider: View = itemView.findViewById(R.id.view_line)

        /**
         * Runs again on every rebind, so the text, the spinner, the click listener and the divider
         * are all reset for recycled views. The divider hides only on the last position, for
         * example position 2 of 3 devices.
         */
        fun bind(device: BluetoothDevice, isConnecting: Boolean) {
            nameText.text = device.name ?: "Unknown Device"
            addressText.text = device.address

            // 根据连接状态更新 UI
            if (isConnecting) {
                // 连接中状态
                connectButton.text = itemView.context.getString(R.string.galois_text_rtk_connecting)
                // The disabled button and the guard in the listener together block repeat connects
                // while a connection is pending.
                connectButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
            } else {
                // 未连接状态
                connectButton.text = itemView.context.getString(R.string.galois_text_rtk_connect)
                connectButton.isEnabled = true
                progressBar.visibility = View.GONE
            }

            // 通知外部点击
            connectButton.setSafeClickListener {
                // isConnecting is captured at bind time, so the callback always receives false,
                // and a row that binds as connecting never reports a click.
                if (!isConnecting) {
                    onDeviceClick(device, isConnecting)
                }
            }

            // 分割线（最后一项不显示）
            divider.visibility =
                if (adapterPosition != devices.size - 1) View.VISIBLE else View.GONE
        }
    }
}
