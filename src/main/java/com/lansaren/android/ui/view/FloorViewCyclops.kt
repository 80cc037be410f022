/*
 * Shows floor cards in a vertical, snapping list inside a container sized for at most five rows,
 * and it always keeps one floor selected. setFloors must run first. It wires the RecyclerView,
 * sizes the container, copies the models, selects the last floor when none is selected and centres
 * the selected row after layout. Scroll events toggle the top and bottom covers. A tap moves the
 * exclusive selection, rebinds the nested FloorCard rows and reports the floorTotal through
 * chooseCallback.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.dp
import com.lansaren.android.ui.model.FloorCardModel
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorViewCyclops : FrameLayout {

    /**
     * Receives the tapped model's floorTotal, not its position in the list.
     */
    interface FloorChooseCallback {
        fun onFloorSelected(floor: Int)
    }

    private lateinit var recyclerView: RecyclerView
    private var adapter: RsAdapter? = null

    /**
     * Holds the caller's model objects. The adapter is given this list, and both the default
     * selection and taps change isSelected on these objects.
     */
    private val floors = mutableListOf<FloorCardModel>()
    private val snapHelper = LinearSnapHelper()

    private val itemSize = dp(35)

    /**
     * Registered in initRecyclerView; refreshes the covers on each scroll step.
     */
    private val coverScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateCoverVisibility(recyclerView)
        }
    }

    var chooseCallback: FloorChooseCallback? = null
    /**
     * floorTotal of the model selected during the last setFloors call; onItemClick does not change
     * it.
     */
    private var selectedFloor: Int = 1

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_floor_view_cyclops, this)
    }

    // At most five rows are shown; more floors scroll
    private fun calculateHeight(size: Int): Int {
        // For example, 4 floors give 4 * itemSize, 9 floors give 5 * itemSize and an empty list
        // gives zero.
        return if (size > 5) {
            5 * itemSize
        } else {
            size * itemSize
        }
    }

    /**
     * Runs on every setFloors call and is where recyclerView and adapter are first assigned, so
     * taps and cover updates depend on setFloors. Each call builds a new layout manager and a new
     * adapter.
     */
    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)

        // Removing before adding keeps a single registration across repeated setFloors calls.
        recyclerView.removeOnScrollListener(coverScrollListener)
        recyclerView.addOnScrollListener(coverScrollListener)

        recyclerView.layoutManager = LinearLayoutManager(context)
        snapHelper.attachToRecyclerView(recyclerView)
        adapter =
            RsAdapter(recyclerView, IRsHolderFactory { parent: ViewGroup, viewType: Int ->
                return@IRsHolderFactory createHolder(
                    parent,
                    viewType
                )
            })
        adapter!!.setItemClickedListener { position: Int, srcData: RsHolder<*> ->
            onItemClick(
                position,
                srcData
            )
        }
        recyclerView.adapter = adapter
        adapter?.data = floors
    }

    private fun updateCoverVisibility(recyclerView: RecyclerView) {
        // Up to five floors fit, so both covers stay hidden. Beyond that, each cover shows only
        // while content remains past its edge (-1 checks upward, 1 downward).
        if (floors.size > 5) {
            val upHasItemAvailable = recyclerView.canScrollVertically(-1)
            val downHasItemAvailable = recyclerView.canScrollVertically(1)

            if (upHasItemAvailable) {
                findViewById<View>(R.id.view_cover_top).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_top).visibility = View.GONE
            }

            if (downHasItemAvailable) {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.view_cover_top).visibility = View.GONE
            findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
        }
    }

    fun setFloors(floors: List<FloorCardModel>) {
        initRecyclerView()
        val height = calculateHeight(floors.size)
        // The container, not the list, receives the clamped height, which is what lets longer
        // lists scroll.
        findViewById<View>(R.id.recyclerView_container).layoutParams.height = height

        this.floors.clear()
        this.floors.addAll(floors)

        // Without a selected floor, the last one becomes selected
        var selectedItem = floors.firstOrNull { it.isSelected }
        // For example, with floors [A, B, C] and none selected, C's isSelected becomes true on the
        // caller's object and selectedFloor takes C's floorTotal. An empty list leaves
        // selectedFloor unchanged.
        if (selectedItem == null && floors.isNotEmpty()) {
            selectedItem = floors.last()
            selectedItem.isSelected = true
            this.selectedFloor = selectedItem.floorTotal
        } else if (selectedItem != null) {
            selectedFloor = selectedItem.floorTotal
        }

        adapter?.data = this.floors

        val idx = floors.indexOfFirst { it.isSelected }

        // Because any non-empty list now has a selection, idx names a real row. This call only
        // brings that row into the laid-out range; the posted step centres it after layout.
        recyclerView.scrollToPosition(idx)

        recyclerView.post {
            scrollToSelected(floors)
        }

        updateCoverVisibility(recyclerView)
    }

    private fun scrollToSelected(floors: List<FloorCardModel>) {
        val idx = floors.indexOfFirst { it.isSelected }

        // Nothing scrolls if the row has no view holder yet. Otherwise the snap helper's offset
        // lines up the row's centre with the list's centre and is applied without animation.
        val holder = recyclerView.findViewHolderForAdapterPosition(idx)
        if (holder != null) {
            val distance =
                snapHelper.calculateDistanceToFinalSnap(
                    recyclerView.layoutManager!!,
                    holder.itemView
                )!!
            recyclerView.scrollBy(distance[0], distance[1])
        }
    }

    private fun onItemClick(
        position: Int,
        srcData: RsHolder<*>
    ) {
        // Every FloorCardModel is set to whether it equals the tapped model, so exactly that one
        // stays selected. notifyDataSetChanged then rebinds all rows.
        val model = adapter!!.data[position] as FloorCardModel
        adapter!!.data.forEach {
            if (it is FloorCardModel) {
                it.isSelected = it == model
            }
        }
        adapter?.notifyDataSetChanged()

        val distance =
            snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, srcData.itemView)
        // The tapped row glides to the snap point; a null distance skips the scroll.
        if (distance != null) {
            recyclerView.smoothScrollBy(distance[0], distance[1])
        }

        this.chooseCallback?.onFloorSelected(model.floorTotal)
    }

    companion object {
        private fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
            // viewType is ignored; every row is the nested FloorCard.
            return FloorCard(parent)
        }
    }

    /**
     * Row holder for rs_layout_card_floor_spinner. bindModel sets the text size, dot, background
     * and text style in both branches, so a recycled row never keeps another floor's look.
     */
    class FloorCard : RsHolder<FloorCardModel> {
        constructor(parent: ViewGroup) : super(parent, R.layout.rs_layout_card_floor_spinner)

        override fun bindModel(adapter: RsAdapter?, model: FloorCardModel?, position: Int) {
            // A null model leaves the row exactly as it was last bound.
            if (model != null) {
                itemView.findViewById<TextView>(R.id.tvFloor).text = model.label
                if (model.label == "WWW") {
                    itemView.findViewById<TextView>(R.id.tvFloor).textSize = 12F
                } else {
                    itemView.findViewById<TextView>(R.id.tvFloor).textSize = 14F
                }

                // 是否显示小点
                if (model.floorIndex > 0 && model.floorTotal != FloorCardModel.FLOOR_ALL) {
                    // Reached only for a positive floorIndex whose floorTotal is not
                    // FloorCardModel.FLOOR_ALL.
                    itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                }

                if (model.isSelected) {
                    itemView.findViewById<View>(R.id.view_bg_selected).visibility = View.VISIBLE

                    // Bold keeps the current typeface family. The unselected branch passes null,
                    // which resets the text to the default typeface in normal style.
                    itemView.findViewById<TextView>(R.id.tvFloor).let {
                        it.setTextColor(itemView.context.getColor(R.color.sys_color_font_brand_highest_light))
                        it.setTypeface(it.typeface, Typeface.BOLD)
                    }
                } else {
                    itemView.findViewById<View>(R.id.view_bg_selected).visibility = View.GONE

                    itemView.findViewById<TextView>(R.id.tvFloor).let {
                        it.setTextColor(itemView.context.getColor(R.color.sys_color_font_white_vs_black_low_light))
                        it.setTypeface(null, Typeface.NORMAL)
                    }
                }
            }
        }
    }
}
