/*
 * Shows a bottom-anchored dialog where the user picks one floor from a snapping vertical list and
 * confirms it. bindFloors fills the shared floors list and copies the scan id and floor index into
 * a private ScanModel. onContentViewCreated then reads floors to size the list, scroll to the
 * selected row and set the top and bottom covers, so floors must already be bound when it runs.
 * Tapping a card rewrites floorIndex in that private model. Confirm hands the model to the
 * callback and dismisses; cancel dismisses without calling back.
 */
package com.lansaren.android.capture.base.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.card.FloorCard
import com.lansaren.android.capture.base.model.FloorCardModel
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.ui.RsDialogComponent
import com.calroto.android.rsadapter.RsAdapter

/**
 * 楼层选择弹窗
 */
open class FloorChangeDialog(context: Context) : RsDialogComponent(context) {

    /**
     * Assumed height of one row; the list height is this times the visible row count, e.g. 3
     * floors give 222dp and 10 floors are capped at 7 rows, giving 518dp.
     */
    private val itemHeight = dpToPxInt(74)
    /**
     * Also handed to the adapter as its models, so selection flags changed in place here appear
     * after notifyDataSetChanged.
     */
    private val floors: MutableList<FloorCardModel> by lazy { mutableListOf() }
    /**
     * Private copy; only its fields are written, so the ScanModel passed to bindFloors is never
     * modified by taps.
     */
    private var scanModel = ScanModel()
    private var callback: FloorChangeCallback? = null

    fun interface FloorChangeCallback {
        fun onFloorConfirmed(scanModel: ScanModel)
    }

    fun setCallback(floorChangeCallback: FloorChangeCallback): FloorChangeDialog {
        this.callback = floorChangeCallback
        return this
    }

    /**
     * Drops entries whose floor equals 1000, maps the rest to non-editable cards and sorts them
     * highest floor first, e.g. floors 1, 2, 1000, -1 become cards 2, 1, -1. Each call replaces
     * the previous list, and apply returns the dialog for chaining.
     */
    fun bindFloors(scanModel: ScanModel, floorModels: List<FloorModel>) = apply {
        floors.clear()
        floors.addAll(floorModels.filter {
            it.floor != 1000
        }.map {
            FloorCardModel().also { floorCardModel ->
                floorCardModel.scanSize = it.scanSize
                floorCardModel.floor = it.floor
                floorCardModel.selected = it.selected
                floorCardModel.floorName = it.floorName
                floorCardModel.floorHeight = it.floorHeight
                floorCardModel.editable = false
            }
        })

        if (floors.size > 1) {
            floors.sortByDescending {
                it.floor
            }
        }
        // floorIndex keeps the caller's value unless the user taps a card.
        this.scanModel.scanId = scanModel.scanId
        this.scanModel.floorIndex = scanModel.floorIndex
    }

    private var adapter: RsAdapter? = null
    override fun onContentViewCreated(view: View) {
        //设置楼层列表
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            //绑定滚动监听
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Recomputes the covers on every scroll step, so they track whether more rows lie
                // above or below.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    updateCoverVisibility(recyclerView)
                }
            })
            //设置滚动吸附
            val snapHelper = LinearSnapHelper()
            // After a scroll or fling stops, the nearest row is snapped to the centre of the list.
            snapHelper.attachToRecyclerView(this)
            //获取有几项在显示，设置相应的高度
            val itemCount = if (floors.size > 7) 7 else floors.size
            updateCoverVisibility(this)
            layoutParams.height = itemHeight * itemCount

            this@FloorChangeDialog.adapter = RsAdapter(this) { viewGroup, _ -> FloorCard(viewGroup) }
            layoutManager = LinearLayoutManager(context)
            adapter = this@FloorChangeDialog.adapter
            this@FloorChangeDialog.adapter?.models = floors
            // Only taps on the card background count. The tapped row becomes the single selected
            // one, and its floor number, not its list position, is stored. For example, tapping
            // position 0 in cards 2, 1, -1 sets floorIndex to 2.
            this@FloorChangeDialog.adapter?.setItemViewClickedListener { view, _, position, _ ->
                if (view.id == R.id.view_card_bg) {
                    val card = floors[position]
                    floors.forEachIndexed { index, item ->
                        item.selected = position == index
                    }
                    scanModel.floorIndex = card.floor
                    this@FloorChangeDialog.adapter?.notifyDataSetChanged()
                }
            }
            //设置楼层选中
            val selectItemIndex = floors.indexOfFirst {
                it.selected
            }
            scrollToPosition(selectItemIndex)
            // Deferred until after layout so the selected row's view holder exists. If that row is
            // not laid out, no adjustment is made; otherwise the snap offset is applied so the
            // selected floor sits where the snap helper would place it.
            post {
                //将选中楼层吸附到位
                val selectedIndex = floors.indexOfFirst { it.selected }
                findViewHolderForAdapterPosition(selectedIndex)?.let { holder ->
                    val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager!!, holder.itemView)!!
                    scrollBy(distance[0], distance[1])
                }
            }
        }
        /** 确认 **/
        findView(R.id.tv_confirm).apply {
            // Passes the private model, with any tapped floor, to the callback before dismissing.
            setOnClickListener {
                callback?.onFloorConfirmed(scanModel)
                dismiss3()
            }
        }
        /** 取消 **/
        findView(R.id.tv_cancel).apply {
            // Dismisses without calling back, so a floor tapped in the list is not reported.
            setOnClickListener { dismiss3() }
        }
    }

    /**
     * Covers appear only when there are more than 5 floors. Each one shows while the list can
     * still scroll in its direction; e.g. with 8 floors scrolled to the top, the top cover is gone
     * and the bottom one is visible.
     */
    private fun updateCoverVisibility(recyclerView: RecyclerView) {
        if (floors.size > 5) {
            val canScrollUp = recyclerView.canScrollVertically(-1) // 是否可以向上滚动
            val canScrollDown = recyclerView.canScrollVertically(1) // 是否可以向下滚动

            if (canScrollUp) {
                findViewById<View>(R.id.view_cover_top).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_top).visibility = View.GONE
            }

            if (canScrollDown) {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.view_cover_top).visibility = View.GONE
            findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
        }
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.cbase_layout_dialog_floor_change
    }

    override fun getBackgroundColorRes(): Int {
        return R.color.Gray_9
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Touches outside do not close the dialog; only confirm or cancel do.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }
}
