/*
 * Provides a floor picker. bindFloors copies a filtered, sorted floor list and the current scan
 * selection into the dialog's own state. onContentViewCreated shows that list as a five-column
 * grid in portrait or a vertical list in landscape. Tapping a card only changes the local
 * selection. The finish button sends the selection to the callback and dismisses, while the close
 * button dismisses without calling back.
 */
package com.lansaren.android.widget

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.dp
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorChangeDialog(context: Context) : RsDialog(context) {

    /**
     * In the portrait grid each card gets half of this on the left and half on the right, so two
     * neighbouring cards end up a full 10.dp apart.
     */
    private val itemSpacing = 10.dp
    private var adapter: RsAdapter? = null
    /**
     * This same list instance becomes the adapter's models, so the clear and addAll in bindFloors
     * change the data the adapter reads.
     */
    private val floors by lazy {
        mutableListOf<FloorModel>()
    }

    private var callback: FloorChangeCallback? = null

    /**
     * Returns this so the call can be chained with bindFloors.
     */
    fun setCallback(floorChangeCallback: FloorChangeCallback): FloorChangeDialog {
        this.callback = floorChangeCallback
        return this
    }

    /**
     * 已选中的楼层
     */
    var scanModel = ScanModel()

    /**
     * Drops the entry whose floor is 1000 and sorts the rest in ascending order, e.g. floors [3,
     * 1000, 1] become [1, 3]. Only scanId and floorIndex are copied, so picking a floor never
     * changes the caller's ScanModel.
     */
    fun bindFloors(scanModel: ScanModel, floorModels: List<FloorModel>): FloorChangeDialog {

        with(this.floors) {
            clear()
            addAll(floorModels.filter {
                it.floor != 1000
            })
            if (size > 1) {
                sortBy {
                    it.floor
                }
            }

        }

        // 保存的是 Scan ID
        this.scanModel.scanId = scanModel.scanId;
        // floorIndex holds a floor value, not a list position. It is compared with model.floor in
        // Card and set from floors[position].floor.
        this.scanModel.floorIndex = scanModel.floorIndex
        return this
    }

    /**
     * Holds the dialog's own scanModel, so after notifyDataSetChanged each card compares itself
     * against the latest selection.
     */
    class Card(viewGroup: ViewGroup, private val scanModel: ScanModel) :
        RsHolder<FloorModel>(viewGroup, R.layout.base_layout_card_floor_change) {

        override fun initView(view: View?) {
            super.initView(view)
        }

        override fun bindModel(adapter: RsAdapter?, model: FloorModel?, i: Int) {
            model?.run {
                itemView.findViewById<TextView>(R.id.tvFloor)
                    .text = FloorModel.floorFormatText(this.floor)

                // The selection highlight and the dot are updated only when an adapter is passed
                // in.
                if (adapter != null) {
                    val model = adapter.models[i] as FloorModel
                    if (model.floor == scanModel.floorIndex) {
                        itemView.findViewById<ImageView>(R.id.tvSelect).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.root_layout).isSelected = true
                    } else {
                        itemView.findViewById<ImageView>(R.id.tvSelect).visibility = View.GONE
                        itemView.findViewById<View>(R.id.root_layout).isSelected = false
                    }

                    // The dot marks floors whose scanSize is above zero.
                    if (model.scanSize > 0) {
                        itemView.findViewById<ImageView>(R.id.dotView).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.dotView).visibility = View.GONE
                    }
                }

            }
        }
    }

    /**
     * Portrait slides in from the bottom and landscape from the right, matching the styles chosen
     * in getThemeStyle.
     */
    override fun getGravity(): Int {
        return if (ScreenUtils.isPortrait()) {
            Gravity.BOTTOM
        } else {
            Gravity.RIGHT
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_floor_change
    }

    override fun onContentViewCreated(view: View) {
        val recyclerView = findCachedViewById(R.id.recyclerView) as RecyclerView
        adapter = RsAdapter(recyclerView) { parent, position ->
            Card(parent, scanModel)
        }

        recyclerView.layoutManager = if (ScreenUtils.isPortrait()) {
            GridLayoutManager(context, 5)
        } else {
            LinearLayoutManager(context)
        }

        recyclerView.adapter = adapter
        if (!ScreenUtils.isPortrait()) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // In landscape the single column only needs vertical gaps, sized by the pd20
                    // dimension.
                    outRect.bottom = context.resources.getDimension(R.dimen.pd20).toInt()
                }
            })
        } else {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = itemSpacing / 2
                    outRect.right = itemSpacing / 2
                    outRect.bottom = itemSpacing
                }
            })
        }

        adapter?.models = floors
        // The click stores the tapped floor's value, and the full refresh rebinds every card so
        // the old highlight clears.
        adapter?.setItemClickedListener { position, item ->
            scanModel.floorIndex = floors[position].floor
            adapter?.notifyDataSetChanged()
        }
        // Passes the dialog's copied scanModel to the callback, if one is set, before dismissing.
        findViewById<View>(R.id.tvFinish).setOnClickListener {
            callback?.onFloorChanged(scanModel)
            dismiss()
        }

        findViewById<View>(R.id.icClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Outside taps do not close the dialog, so it ends only through the finish button, the close
     * button or dismiss.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false;
    }

    override fun getThemeStyle(): Int {
        return if (ScreenUtils.isPortrait()) {
            R.style.BottomInDialogStyle
        } else {
            R.style.RightInDialogStyle
        }
    }

    interface FloorChangeCallback {
        /**
         * 楼层切换回调
         */
        fun onFloorChanged(scanModel: ScanModel)
    }
}
