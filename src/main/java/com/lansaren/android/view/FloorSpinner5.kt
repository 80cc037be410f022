/*
 * The same floor picker as FloorSpinner4, but it labels rows with floorName and takes its spacing
 * from dpToPx. It adds updateData, which rebuilds the models with highest floors first, selects
 * the lowest one if none is selected, drops a leading floor-1000 entry and hands the list to the
 * adapter. A delayed rebind-and-scroll follows. updateData also sets the view's height to row
 * count × itemSpacing, so layoutParams must already be non-null when it is called.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel
import com.lansaren.android.utils.LinearSnapHelper
import com.lansaren.android.utils.dpToPx
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorSpinner5 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface FloorChooseCallback {
        fun onFloorChosen(floor: Int)
    }

    var chooseCallback: FloorChooseCallback? = null

    /**
     * This is 32 converted by dpToPx; it is used as the scroll offset unit and as the per-row
     * height in updateData.
     */
    private val itemSpacing: Int = dpToPx(32)

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RsAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_floor_spinner5, this)
        setupRecyclerView()
    }

    class FloorCard(viewGroup: ViewGroup) :
        RsHolder<FloorModel>(viewGroup, R.layout.base_layout_card_floor_spinner5) {
        /**
         * An unselected row is only restyled when adapter is non-null; with a null adapter it
         * keeps whatever color and background it had before.
         */
        override fun bindModel(adapter: RsAdapter?, model: FloorModel?, position: Int) {
            if (model != null) {
                itemView.findViewById<TextView>(R.id.tvFloor).text = model.floorName
                itemView.findViewById<TextView>(R.id.tvFloor).isSelected = model.selected
                if (model.selected) {
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(Color.parseColor("#ffffff"))
                    itemView.findViewById<TextView>(R.id.tvFloor).setBackgroundResource(R.drawable.base_bg_floor_spinner_item)
                } else if (adapter != null) {
                    adapter.itemCount
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(Color.parseColor("#ffffff"))
                    itemView.findViewById<TextView>(R.id.tvFloor).setBackgroundResource(R.drawable.base_bg_transparent)
                }
            }
        }
    }

    fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        adapter = RsAdapter(recyclerView, IRsHolderFactory { viewGroup, _ -> FloorCard(viewGroup) })
        adapter.setItemClickedListener { position, _ ->
            if (isEnabled.not()) return@setItemClickedListener
            // The tap handler matches FloorSpinner4's: it ignores taps while disabled, selects by
            // equals, rebinds, scrolls, then notifies.
            val clickedModel = adapter.data[position] as FloorModel
            adapter.data.forEach { model ->
                if (model is FloorModel) {
                    model.selected = (model == clickedModel)
                }
            }
            adapter.notifyDataSetChanged()
            scrollToSelected()
            chooseCallback?.onFloorChosen(clickedModel.floor)
        }
        recyclerView.adapter = adapter
    }

    fun scrollToSelected() {
        // Only the first selected model counts. An empty list or one with no selection leaves the
        // scroll position unchanged.
        for (model in adapter.data) {
            if (model !is FloorModel || !model.selected) continue
            val index = adapter.data.indexOf(model)
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                index,
                itemSpacing * 2
            )
            break
        }
    }

    fun updateData(floorModels: List<FloorModel>) {
        val newFloorModels = mutableListOf<FloorModel>()
        for (floor in floorModels) {
            // Only floor, selected and scanSize are passed from each incoming model into the new
            // one.
            val model = FloorModel.of(floor.floor, floor.selected)
            model.scanSize = floor.scanSize
            newFloorModels.add(model)
        }
        // Descending order puts the highest floor at index 0, so floors 1, 3, 2 become 3, 2, 1.
        if (newFloorModels.size > 1) {
            newFloorModels.sortByDescending { it.floor }
        }
        // With no selection, the last entry, which is the lowest floor after sorting, is selected:
        // for 3, 2, 1 that is floor 1. An empty list is skipped by lastOrNull.
        if (!newFloorModels.any { it.selected }) {
            newFloorModels.lastOrNull()?.let {
                it.selected = true
            }
        }
        // Only the first entry is checked. This runs after the default selection, so if the caller
        // had selected that entry, the remaining list has no selection and scrollToSelected does
        // nothing.
        if (newFloorModels.first().floor == 1000) {
            newFloorModels.removeAt(0)
        }
        adapter.setModels(newFloorModels)
        // The rebind and scroll run 100 ms later through the RecyclerView's message queue instead
        // of right after setModels.
        recyclerView.postDelayed(
            {
                this@FloorSpinner5.adapter.notifyDataSetChanged()
                scrollToSelected()
            }, 100
        )
        // Height is row count times itemSpacing: four floors with 32 dp spacing give a 128 dp tall
        // view.
        this.layoutParams.height = newFloorModels.size * itemSpacing
    }
}
