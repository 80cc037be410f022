/*
 * Shows a vertical, snapping list of floor cards in a container sized for at most five rows, and
 * reports the floor the user taps. setFloors must be called first. It wires the RecyclerView,
 * sizes the container, copies the models and brings the selected one to the snap point. A scroll
 * listener keeps the top and bottom cover views in step with the scroll position. A tap moves the
 * selection and notifies chooseCallback.
 */
package com.lansaren.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.dp
import com.lansaren.android.ui.model.FloorCardModel
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorView : FrameLayout {

    /**
     * Receives the tapped model's floorTotal, not its position in the list.
     */
    interface FloorChooseCallback {
        fun onFloorSelected(floor: Int)
    }

    private lateinit var recyclerView: RecyclerView
    private var adapter: RsAdapter? = null

    /**
     * Holds the same model objects the caller passed. The adapter is given this list, and taps
     * change isSelected on these objects.
     */
    private val floors = mutableListOf<FloorCardModel>()
    private val snapHelper = LinearSnapHelper()

    /**
     * Registered in initRecyclerView; refreshes the covers on every scroll step.
     */
    private val coverScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateCoverVisibility(recyclerView)
        }
    }

    private val itemSize = dp(35)

    var chooseCallback: FloorChooseCallback? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_floor_view, this)
    }

    // At most five rows are shown; more floors scroll
    private fun calculateHeight(size: Int): Int {
        // For example, 3 floors give 3 * itemSize, 8 floors give 5 * itemSize and an empty list
        // gives zero.
        return if (size > 5) {
            5 * itemSize
        } else {
            size * itemSize
        }
    }

    /**
     * Runs on every setFloors call and is where recyclerView and adapter are first assigned, so
     * taps and cover updates depend on setFloors having run. Each call builds a new layout manager
     * and a new adapter.
     */
    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)

        // Removing before adding keeps a single registration when setFloors runs more than once.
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
        // Up to five floors fit the container, so both covers stay hidden. Beyond that, each cover
        // shows only while more content lies past its edge (-1 checks upward, 1 downward).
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
        // The container, not the list, gets the clamped height, which is what lets more than five
        // rows scroll.
        findViewById<View>(R.id.recyclerView_container).layoutParams.height = height

        this.floors.clear()
        this.floors.addAll(floors)

        adapter?.data = this.floors

        val idx = floors.indexOfFirst { it.isSelected }

        // This only brings the selected row into the laid-out range. The posted step below centres
        // it once its view exists after layout.
        recyclerView.scrollToPosition(idx)

        recyclerView.post {
            scrollToSelected(floors)
        }

        updateCoverVisibility(recyclerView)
    }

    private fun scrollToSelected(floors: List<FloorCardModel>) {
        val idx = floors.indexOfFirst { it.isSelected }

        // Nothing scrolls if the row has no view holder yet. Otherwise LinearSnapHelper gives the
        // offset that lines up the row's centre with the list's centre, applied without animation.
        val holder = recyclerView.findViewHolderForAdapterPosition(idx)
        if (holder != null) {
            val distance =
                snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, holder.itemView)!!
            recyclerView.scrollBy(distance[0], distance[1])
        }
    }

    private fun onItemClick(
        position: Int,
        srcData: RsHolder<*>
    ) {
        // Selection is exclusive: each FloorCardModel is set to whether it equals the tapped
        // model. notifyDataSetChanged then rebinds every row so the highlight moves.
        val model = adapter!!.data[position] as FloorCardModel
        adapter!!.data.forEach {
            if (it is FloorCardModel) {
                it.isSelected = it == model
            }
        }
        adapter?.notifyDataSetChanged()

        val distance =
            snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, srcData.itemView)
        // A null distance from the snap helper skips the animated scroll.
        if (distance != null) {
            recyclerView.smoothScrollBy(distance[0], distance[1])
        }

        this.chooseCallback?.onFloorSelected(model.floorTotal)
    }

    companion object {
        /**
         * viewType is ignored; every row uses FloorSpinner.FloorCard.
         */
        private fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
            return FloorSpinner.FloorCard(parent)
        }
    }
}
