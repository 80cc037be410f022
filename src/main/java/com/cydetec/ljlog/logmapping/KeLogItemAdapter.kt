/*
 * Shows a list of KeLogBean entries in a RecyclerView, one row per entry with its type, formatted
 * time and color-tinted description. Row taps are forwarded to a registered listener along with
 * the tapped position.
 */
package com.cydetec.ljlog.logmapping

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydetec.ljlog.R

class KeLogItemAdapter: RecyclerView.Adapter<KeLogItemAdapter.OptionsViewHolder>() {

    /**
     * Read by getItemCount and onBindViewHolder; starts empty, so no rows show until setData is
     * called.
     */
    var keLogList:List<KeLogBean> = mutableListOf()

    var mOnItemClickListener:RecyclerViewOnItemClickListener?= null

    override fun getItemCount(): Int {
       return keLogList.size
    }

    /**
     * Replaces the list by reference and sends no change notification, so the caller must call a
     * notify method afterwards for the rows to refresh.
     */
    fun setData(data: MutableList<KeLogBean>){
        keLogList = data
    }

    interface RecyclerViewOnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setOnItemClickListener(listener: RecyclerViewOnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun onBindViewHolder( holder: OptionsViewHolder,position: Int) {
       val keLogBean = keLogList.get(position)
        if (keLogBean != null) {
            // The listener is looked up when the tap happens, so one registered after binding
            // still receives clicks; the position passed is the one captured at bind time.
            holder.itemView.setOnClickListener(View.OnClickListener { v -> mOnItemClickListener?.onItemClick(v,position) })
            holder.txtKelogLogType.text = keLogBean.keLogTypeStr
            // A non-numeric time throws and aborts binding. A null time clears txtTime.
            holder.txtTime.text = keLogBean.valueBean?.time?.let { KeLogDataTransUtils.getLogTimeFormatStr(it) } ?: ""
            holder.txtDesc.text = keLogBean.keLogDesc
            // Color.parseColor throws IllegalArgumentException on an unrecognized color string; a
            // null color leaves the text color unchanged.
            keLogBean.keLogLevelColor?.let { Color.parseColor(it) }?.let { holder.txtDesc.setTextColor(it) }
        }

    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): OptionsViewHolder {
        // Passing the parent without attaching keeps the row root's layout params and lets
        // RecyclerView add the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.kelog_mapping_item, parent, false)
        return OptionsViewHolder(view)
    }

    inner class OptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val txtKelogLogType: TextView = itemView.findViewById(R.id.txtKelogLogType)
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        val txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
    }


}
