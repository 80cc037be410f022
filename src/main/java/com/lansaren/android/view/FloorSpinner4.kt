/*
 * A vertically scrolling floor picker. Its init inflates the layout and then sets up a
 * RecyclerView with a linear layout manager, a snap helper and an RsAdapter whose holders draw
 * each FloorModel. Tapping a row does nothing while the view is disabled. Otherwise the tapped
 * model becomes the only selected one, every row is rebound, the selected row is scrolled to a
 * fixed offset and its floor is reported through chooseCallback. Nothing in this class fills the
 * adapter's data.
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
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorSpinner4 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface FloorChooseCallback {
        fun onFloorChosen(floor: Int)
    }

    var chooseCallback: FloorChooseCallback? = null

    /**
     * Adding 0.5 before truncating rounds the dimension to the nearest pixel, so 63.6 px becomes
     * 64.
     */
    private val itemSpacing: Int = (resources.getDimension(R.dimen.rsdp32) + 0.5).toInt()

    /**
     * Both lateinit fields are assigned in setupRecyclerView, which init runs, so they are set
     * before any public method can be called.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RsAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_floor_spinner4, this)
        setupRecyclerView()
    }

    class FloorCard(viewGroup: ViewGroup) :
        RsHolder<FloorModel>(viewGroup, R.layout.base_layout_card_floor_spinner4) {
        /**
         * Both branches set the color and the background, so a recycled holder never keeps the
         * previous row's look. A null model leaves the view untouched.
         */
        override fun bindModel(adapter: RsAdapter?, model: FloorModel?, position: Int) {
            if (model != null) {
                itemView.findViewById<TextView>(R.id.tvFloor).text = FloorModel.floorFormatText(model.floor)
                itemView.findViewById<TextView>(R.id.tvFloor).isSelected = model.selected
                if (model.selected) {
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(Color.parseColor("#ffffff"))
                    itemView.setBackgroundResource(R.drawable.base_bg_floor_spinner_item)
                } else {
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(Color.parseColor("#8A8E99"))
                    itemView.setBackgroundResource(R.drawable.base_bg_transparent)
                }
            }
        }
    }

    fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // The factory ignores the view type, so every row is a FloorCard.
        adapter = RsAdapter(recyclerView, IRsHolderFactory { viewGroup, _ -> FloorCard(viewGroup) })
        adapter.setItemClickedListener { position, _ ->
            if (isEnabled.not()) return@setItemClickedListener
            // The cast assumes every adapter item is a FloorModel; any other type throws
            // ClassCastException.
            val clickedModel = adapter.data[position] as FloorModel
            adapter.data.forEach { model ->
                if (model is FloorModel) {
                    // Selection is decided by FloorModel's equals, so any model equal to the
                    // tapped one also stays selected.
                    model.selected = (model == clickedModel)
                }
            }
            // The whole data set is rebound, because the previously selected row must also redraw
            // as unselected.
            adapter.notifyDataSetChanged()
            scrollToSelected()
            // The callback runs after the scroll; if chooseCallback is null, the tap only changes
            // the selection.
            chooseCallback?.onFloorChosen(clickedModel.floor)
        }
        recyclerView.adapter = adapter
    }

    fun scrollToSelected() {
        // Only the first selected model is used. If none is selected, no scroll happens.
        for (model in adapter.data) {
            if (model !is FloorModel || !model.selected) continue
            // indexOf returns the first equal element, which can sit before the selected one if
            // equal models exist.
            val index = adapter.data.indexOf(model)
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                index,
                itemSpacing * 2
            )
            break
        }
    }
}
