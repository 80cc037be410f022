/*
 * Binds floor labels into a list that has one empty spacer before the floors and one after, each a
 * third of the parent's height. Because of the leading spacer, adapter position p shows floors[p -
 * 1]. Tapping a label reports that floor, marks it selected and rebinds every row, which moves the
 * highlight. A dot appears next to floors found in checkedFloors.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel

class FloorRecyclerViewAdapter(val context: Context) :
    RecyclerView.Adapter<FloorRecyclerViewAdapter.NormalTextViewHolder>() {

    class NormalTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val floorText: TextView? = view.findViewById(R.id.tv_floor)
        val dotView: DotView? = view.findViewById(R.id.dot)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var floors = arrayOf(1, 2, 3, 4)

    private var checkedFloors = hashSetOf<Int>()

    private var selectedFloor: Int = 0

    private var chooseCallback: FloorSpinner2.FloorChooseCallback? = null
        private set

    fun setFloorChooseCallback(itemClickListener: FloorSpinner2.FloorChooseCallback) {
        this.chooseCallback = itemClickListener
    }

    fun setSelectedFloor(floor: Int) {
        selectedFloor = floor
    }

    override fun getItemCount(): Int {
        // With the default four floors the count is 6. Positions 0 and 5 are spacers, and
        // positions 1 to 4 show floors 1 to 4.
        return floors.size + 2 //头、尾各附加一项高度
    }

    private val placeholderViewType = -1

    override fun getItemViewType(position: Int): Int {
        // Both ends use their own view type, so spacer holders are never reused for floor rows.
        return if (position == 0 || position == itemCount - 1) {
            placeholderViewType
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalTextViewHolder {
        if (viewType == placeholderViewType) {
            val placeHolder = View(context)
            // The parent must already be measured. A 900px parent gives 300px spacers; an
            // unmeasured one gives 0.
            val mHeight = parent.measuredHeight
            placeHolder.apply {
                layoutParams =
                    RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, mHeight / 3)
            }
            return NormalTextViewHolder(placeHolder)
        }
        val view = inflater.inflate(R.layout.base_extend_floor, parent, false)
        return NormalTextViewHolder(view)
    }

    override fun onBindViewHolder(holder: NormalTextViewHolder, position: Int) {

        // Spacers have no label or dot to bind.
        if (position == 0 || position == itemCount - 1) return

        holder.floorText?.let {
            it.text = FloorModel.floorFormatText(floors[position - 1])
            it.setOnClickListener {
                chooseCallback?.onFloorSelected(floors[position - 1])
                selectedFloor = floors[position - 1]
                // Every row is rebound so the old highlight is cleared.
                notifyDataSetChanged()
            }

            // No row is highlighted while selectedFloor is 1000, even if floors contains 1000.
            if (floors[position - 1] == selectedFloor && selectedFloor != 1000) {
                it.setTextColor(Color.parseColor("#2C5DF2"))
                it.textSize = 15f
            } else {
                it.setTextColor(Color.parseColor("#BCC8E6"))
                it.textSize = 12f
            }
        }

        holder.dotView?.apply {
            // INVISIBLE rather than GONE keeps the dot's layout space.
            visibility = if (checkedFloors.contains(floors[position - 1])) View.VISIBLE else View.INVISIBLE
        }
    }
}
