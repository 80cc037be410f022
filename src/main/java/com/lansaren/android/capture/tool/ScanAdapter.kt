/*
 * Lists scans in a RecyclerView with a checkbox per row and tracks which scans are selected.
 * setData replaces the list and clears the selection. onBindViewHolder hands each row its ScanInfo
 * and whether that scan's ID is in selectedIds. Each bound row writes toggles back into
 * selectedIds and reports them to the caller as (scanId, selected) through onSelectionChanged.
 */
package com.lansaren.android.capture.tool

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * 点位列表适配器
 */
class ScanAdapter(
    private val onSelectionChanged: (scanId: String, selected: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val scans = mutableListOf<ScanInfo>()
    /**
     * Selection is keyed by scanId rather than position, so it follows the scan across row
     * recycling; scans sharing an ID would share one selection state.
     */
    private val selectedIds = mutableSetOf<String>()

    /**
     * 设置数据并刷新
     */
    fun setData(list: List<ScanInfo>) {
        // The selection is cleared with the list, so IDs from an earlier list never stay selected.
        // onSelectionChanged is not called for this reset, and notifyDataSetChanged rebinds every
        // row.
        scans.clear()
        scans.addAll(list)
        selectedIds.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ctool_item_scan, parent, false)
        return ScanViewHolder(view)
    }

    override fun getItemCount(): Int = scans.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds because onCreateViewHolder only creates ScanViewHolder.
        val scanHolder = holder as ScanViewHolder
        val scan = scans[position]
        scanHolder.bind(scan, selectedIds.contains(scan.scanId))
    }

    /**
     * 点位 ViewHolder
     */
    inner class ScanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cbSelect: CheckBox = itemView.findViewById(R.id.cb_select)
        val tvScanName: TextView = itemView.findViewById(R.id.tv_scan_name)
        val tvScanId: TextView = itemView.findViewById(R.id.tv_scan_id)
        val tvScanStatus: TextView = itemView.findViewById(R.id.tv_scan_status)

        fun bind(scan: ScanInfo, isSelected: Boolean) {
            // The label uses the 1-based adapter position, so the first row reads "点位 1" whatever
            // its scanId.
            tvScanName.text = "点位 ${adapterPosition + 1}"
            tvScanId.text = "ID: ${scan.scanId}"
            updateStatus(scan)

            // 选中状态（先移除复用时残留的监听，避免误回调上一个点位）
            cbSelect.setOnCheckedChangeListener(null)
            cbSelect.isChecked = isSelected

            // 点击 CheckBox
            val checkListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The listener captures the scan from this bind, so a recycled row updates the
                    // ID of the scan it now shows.
                    selectedIds.add(scan.scanId)
                } else {
                    selectedIds.remove(scan.scanId)
                }
                onSelectionChanged(scan.scanId, isChecked)
            }
            cbSelect.setOnCheckedChangeListener(checkListener)

            // 点击整行也切换
            itemView.setOnClickListener {
                val newState = !cbSelect.isChecked
                cbSelect.setOnCheckedChangeListener(null)
                cbSelect.isChecked = newState
                cbSelect.setOnCheckedChangeListener(checkListener)
                if (newState) {
                    selectedIds.add(scan.scanId)
                } else {
                    selectedIds.remove(scan.scanId)
                }
                onSelectionChanged(scan.scanId, newState)
            }
        }

        private fun updateStatus(scan: ScanInfo) {
            // status 为 0 表示拍摄中，其余状态均可清理
            tvScanStatus.visibility = View.VISIBLE
            // Only status 0 gets the orange "拍摄中" tag; 1 and every other value get the same blue
            // "可清理" tag.
            when (scan.status) {
                0 -> {
                    tvScanStatus.text = "拍摄中"
                    tvScanStatus.setTextColor(0xFFFF9800.toInt())
                    tvScanStatus.setBackgroundResource(R.drawable.ctool_bg_tag_orange)
                }
                1 -> {
                    tvScanStatus.text = "可清理"
                    tvScanStatus.setTextColor(0xFF2196F3.toInt())
                    tvScanStatus.setBackgroundResource(R.drawable.ctool_bg_tag_blue)
                }
                else -> {
                    tvScanStatus.text = "可清理"
                    tvScanStatus.setTextColor(0xFF2196F3.toInt())
                    tvScanStatus.setBackgroundResource(R.drawable.ctool_bg_tag_blue)
                }
            }
        }
    }
}
