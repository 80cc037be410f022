/*
 * Provides a floor picker: a compact button shows the current floor label, and tapping it rotates
 * an arrow and opens FloorPop, a drop-down list of FloorCard rows plus an all-floors row and a
 * manage row. updateData is where data comes in. It picks the selected model, sets the button's
 * label and dot, and passes the other models to the popup through updateFloors. Choices made in
 * the popup come back through the forwarding callback that chooseCallback's setter installs on the
 * popup, and that callback also collapses the button when the popup closes. FloorPop applies its
 * floors, floorIndex and showManage settings in onViewCreated.
 */
package com.lansaren.android.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsPopupWindow
import com.lansaren.android.ui.dp
import com.lansaren.android.ui.dpN
import com.lansaren.android.ui.model.FloorCardModel
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorSpinner : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The setter does not hand value to the popup directly. It wraps value in a forwarding
     * callback, so the spinner can add its own collapse step to onDismissed while every event
     * still reaches value.
     */
    var chooseCallback: FloorChooseCallback? = null
        set(value) {
            field = value
            popup?.callback = object : FloorChooseCallback {
                override fun onFloorSelected(floorIndex: Int) {
                    value?.onFloorSelected(floorIndex)
                }

                override fun onDismissed() {
                    super.onDismissed()
                    value?.onDismissed()
                    // Keeps expanded and the arrow in step when the popup closes without going
                    // through toggle, such as after a card tap, the all row, the manage row or an
                    // outside tap.
                    collapse()
                }

                override fun onManageClicked() {
                    value?.onManageClicked()
                }
            }
        }

    /**
     * True while the popup is shown. toggle reads it to choose between expand and collapse.
     */
    private var expanded = false
    /**
     * Holds the floorTotal of the selected model, not its floorIndex. It falls back to 1 when no
     * model is selected.
     */
    private var floorIndex = 1

    private var floorText: TextView? = null
    private var arrowView: ImageView? = null
    private var topButton: View? = null
    private var dotView: View? = null

    /**
     * onDismissed has an empty default body, so implementers only need to handle selection and the
     * manage row.
     */
    interface FloorChooseCallback {
        fun onFloorSelected(floorIndex: Int)
        fun onDismissed() {}
        fun onManageClicked()
    }

    private var popup: FloorPop? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.rs_layout_view_floor_spinner, this)
        floorText = findViewById(R.id.tv_floor_index)
        arrowView = findViewById(R.id.iv_top_button_arrow)
        topButton = findViewById(R.id.ll_top_button)
        dotView = findViewById(R.id.view_dot)
        // Checks the spinner's own isEnabled. setEnable changes the top button's enabled state
        // instead, and a disabled button does not deliver clicks at all.
        topButton?.setOnClickListener {
            if (isEnabled) {
                toggle()
            }
        }
        popup = FloorPop(context)
        // Runs chooseCallback's setter, which gives the new popup its forwarding callback.
        chooseCallback = null
    }

    /**
     * The early return makes repeat calls do nothing, including the one that arrives through
     * onDismissed after this method has already dismissed the popup.
     */
    fun collapse() {
        if (!expanded) return;
        expanded = false
        // Turns the arrow from 180 degrees back to 0 over 200 ms, undoing the turn made in expand.
        ValueAnimator.ofFloat(180f, 0f).apply {
            duration = 200
            addUpdateListener {
                arrowView?.rotation = it.animatedValue as Float
            }
            start()
        }
        popup?.dismiss()
    }

    private fun expand() {
        expanded = true
        ValueAnimator.ofFloat(0f, 180f).apply {
            duration = 200
            addUpdateListener {
                arrowView?.rotation = it.animatedValue as Float
            }
            start()
        }
        // Falls back to looking up the button again if the cached reference is null.
        val anchor = topButton ?: findViewById(R.id.ll_top_button)
        // A y offset of minus the anchor's height lifts the drop-down so its top lines up with the
        // button's top, which lets the popup cover the button.
        popup?.showAsDropDown(anchor, 0, -anchor.height)
    }

    private fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Works on a copy, so the caller's list is neither sorted nor shortened. For example, given
     * models with floorTotal 1, 2 (selected) and 9, floorIndex becomes 2. The copy is sorted to 9,
     * 2, 1, the 9 model is removed as the all card, the label comes from the 2 model, and [2, 1]
     * is sent to the popup.
     */
    fun updateData(floorModels: List<FloorCardModel>) {
        val list = ArrayList<FloorCardModel>()
        list.addAll(floorModels)
        val fm = list.firstOrNull {
            it.isSelected
        }
        floorIndex = fm?.floorTotal ?: 1
        // Sorts by floorTotal, highest first. Single-item lists are left unsorted.
        if (list.size > 1) {
            list.sortByDescending { it.floorTotal }
        }
        // The list must not be empty, or removeAt throws. After the sort, whichever model has the
        // highest floorTotal is treated as the all-floors card and is not shown in the popup.
        val allCard = list.removeAt(0)
        list.firstOrNull { it.isSelected }?.apply {
            floorText?.text = label
            // setTextSize with a float is in sp. The label "WWW" is shown at 12 instead of 14, and
            // FloorCard applies the same rule.
            if (label == "WWW") {
                floorText?.textSize = 12f
            } else {
                floorText?.textSize = 14f
            }
        }

        // When the all-floors choice is active, the all card's label replaces any label set just
        // above.
        if (floorIndex == FloorCardModel.FLOOR_ALL) {
            floorText?.text = allCard.label
        }

        popup?.updateFloors(list, floorIndex)
        // Searches the original list, so the all card can match too. The dot shows only if the
        // model whose floorTotal equals the current floorIndex has a positive floorIndex.
        // INVISIBLE keeps the dot's space in the layout.
        findViewById<View>(R.id.view_dot).visibility =
            if ((floorModels.firstOrNull { it.floorTotal == floorIndex }?.floorIndex
                    ?: 0) > 0
            ) VISIBLE else View.INVISIBLE
    }

    /**
     * A disabled spinner dims the dot, label and arrow to 0.2 alpha and disables the top button.
     */
    fun setEnable(enable: Boolean) {
        if (enable) {
            dotView?.alpha = 1f
            floorText?.alpha = 1f
            arrowView?.alpha = 1f
            topButton?.apply {
                isEnabled = true
            }
        } else {
            dotView?.alpha = 0.2f
            floorText?.alpha = 0.2f
            arrowView?.alpha = 0.2f
            topButton?.apply {
                isEnabled = false
            }
        }
    }


    /**
     * 楼层卡片
     */
    class FloorCard(viewGroup: ViewGroup) :
        RsHolder<FloorCardModel>(viewGroup, R.layout.rs_layout_card_floor_spinner) {
        /**
         * Looks up each child view on every bind. The dot shows for positive floorIndex unless the
         * card is the all-floors card, and a selected card gets the selected background and Blue_6
         * text.
         */
        override fun bindModel(adapter: RsAdapter?, model: FloorCardModel?, i: Int) {
            model?.run {
                itemView.findViewById<TextView>(R.id.tvFloor).text = label
                if (label == "WWW") {
                    itemView.findViewById<TextView>(R.id.tvFloor).textSize = 12f
                } else {
                    itemView.findViewById<TextView>(R.id.tvFloor).textSize = 14f
                }
                if (floorIndex > 0 && floorTotal != FloorCardModel.FLOOR_ALL) {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                }
                if (isSelected) {
                    itemView.findViewById<View>(R.id.view_bg_selected).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(
                        itemView.context.getColor(
                            R.color.Blue_6
                        )
                    )
                } else {
                    itemView.findViewById<View>(R.id.view_bg_selected).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvFloor).setTextColor(
                        itemView.context.getColor(
                            R.color.White_a40
                        )
                    )
                }
            }
        }
    }

    /**
     * Holds the latest floors and selection. It builds the list, the all row and the manage row
     * when its view is created, then reports choices through callback and dismisses itself.
     */
    class FloorPop(context: Context) : RsPopupWindow(context) {
        var adapter: RsAdapter? = null
        lateinit var recyclerView: RecyclerView
        var callback: FloorChooseCallback? = null
        var floors: List<FloorCardModel>? = null
        var floorIndex = 1
        /**
         * Controls whether the all and manage rows are shown. It only takes effect in
         * onViewCreated.
         */
        var showManage = true

        override fun getLayoutResId(): Int = R.layout.rs_layout_view_floor_spinner_pop

        override fun onViewCreated(view: View) {
            findViewById<View>(R.id.layout_floor_manage).setOnClickListener {
                onManageClick(it)
            }
            findViewById<View>(R.id.tv_floor_all).setOnClickListener {
                onAllClick(it)
            }
            // fake_view covers the area outside the list, so tapping it closes the popup.
            findViewById<View>(R.id.fake_view).setOnClickListener {
                onFakeViewClick(it)
            }
            recyclerView = findViewById(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(context)
            // Makes scrolling settle with a card aligned to the snap position instead of stopping
            // between cards.
            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)

            // Every view type gets a FloorCard holder.
            adapter = RsAdapter(recyclerView, IRsHolderFactory { parent, viewType ->
                createCardHolder(parent, viewType)
            })
            adapter!!.setItemClickedListener { position, actionView ->
                onCardClick(position, actionView)
            }

            recyclerView.adapter = adapter
            // Floors given through updateFloors before the adapter existed are applied here.
            floors?.apply {
                adapter?.data = this
            }

            // The list container shows at most five cards, and longer lists scroll inside it.
            val recyclerViewHeight = calculateHeight(floors?.size ?: 0)
            findCachedView(R.id.recyclerView_container).layoutParams.height =
                recyclerViewHeight

            val showState = if (showManage) View.VISIBLE else View.GONE
            findCachedView(R.id.tv_floor_all).visibility = showState
            findCachedView(R.id.layout_floor_manage).visibility = showState

            // The all row is not in the adapter, so its selected look is set by hand here based on
            // floorIndex.
            if (floorIndex == FloorCardModel.FLOOR_ALL) {
                (findViewById<View>(R.id.tv_floor_all) as TextView).apply {
                    setTextColor(this@FloorPop.context.getColor(R.color.Blue_6))
                    setTextAppearance(R.style.T14_Bold)
                }
                findCachedView(R.id.view_bg_selected_all).visibility = View.VISIBLE
            } else {
                (findViewById<View>(R.id.tv_floor_all) as TextView).apply {
                    setTextColor(this@FloorPop.context.getColor(R.color.White_a40))
                    setTextAppearance(R.style.T14)
                }
                findCachedView(R.id.view_bg_selected_all).visibility = View.GONE
            }
            contentView.requestLayout()

            // Scrolls to each selected model and records its floorTotal as floorIndex. The snap is
            // posted so it runs after layout, when scrollToSnapPosition can find the holder.
            adapter!!.data.forEach { r ->
                if (r is FloorCardModel) {
                    if (r.isSelected) {
                        val index = adapter!!.data.indexOf(r)
                        floorIndex = r.floorTotal
                        recyclerView.scrollToPosition(index)
                        recyclerView.post {
                            scrollToSnapPosition(index, snapHelper)
                        }
                    }
                }
            }
            // Run once at startup so the covers are right before any scroll happens.
            updateCoverVisibility(recyclerView)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    onPopScrolled(recyclerView)
                }
            })
        }

        private fun onPopScrolled(recyclerView: RecyclerView) {
            updateCoverVisibility(recyclerView)
        }

        /**
         * Marks only the tapped model as selected, rebinds every card, and reports the model's
         * floorTotal, not its floorIndex.
         */
        private fun onCardClick(position: Int, actionView: RsHolder<*>) {
            val model = adapter!!.data.get(position) as FloorCardModel
            adapter!!.data.forEach { r ->
                if (r is FloorCardModel) {
                    r.isSelected = r == model
                }
            }
            adapter!!.notifyDataSetChanged()
            callback?.onFloorSelected(model.floorTotal)
            dismiss()
        }

        private fun onFakeViewClick(view: View) {
            dismiss()
        }

        /**
         * Tells the callback whenever the popup is destroyed, whatever caused it to close.
         */
        override fun onDestroy() {
            super.onDestroy()
            callback?.onDismissed()
        }

        private fun onManageClick(view: View) {
            callback?.onManageClicked()
            dismiss()
        }

        private fun onAllClick(view: View) {
            callback?.onFloorSelected(FloorCardModel.FLOOR_ALL)
            dismiss()
        }

        /**
         * Does nothing if the target holder is not laid out yet. Otherwise it scrolls by the
         * distance LinearSnapHelper computes between that card and its snap position.
         */
        private fun scrollToSnapPosition(position: Int, snapHelper: LinearSnapHelper) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            if (viewHolder == null) {
                // 视图未加载完成处理
                return
            }
            val layoutManager = recyclerView.layoutManager
            // 计算与对齐位置的距离
            val distances = snapHelper.calculateDistanceToFinalSnap(layoutManager!!, viewHolder.itemView)
            // 执行滚动
            recyclerView.scrollBy(distances!![0], distances[1])
        }

        private fun createCardHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
            return FloorCard(parent)
        }

        /**
         * With a cardH of 35 units, 3 floors give 105 and 8 floors give 175. Zero floors give a
         * height of 0.
         */
        private fun calculateHeight(floorCount: Int): Int {
            return if (floorCount > 5) {
                cardH * 5
            } else {
                cardH * floorCount
            }
        }

        private fun updateCoverVisibility(view: RecyclerView) {
            // Five or fewer floors fit without scrolling, so both covers stay hidden.
            if (floors == null || floors!!.size <= 5) {
                findViewById<View>(R.id.view_cover_top).visibility = View.GONE
                findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
                return
            }
            // The top cover shows while the list can still scroll up (-1), and the bottom cover
            // shows while it can still scroll down (1).
            val needScrollUp = view.canScrollVertically(-1)
            val needScrollDown = view.canScrollVertically(1)
            if (needScrollUp) {
                findViewById<View>(R.id.view_cover_top).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_top).visibility = View.GONE
            }
            if (needScrollDown) {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
            }
        }

        /**
         * Sets the adapter's data right away if the adapter exists. The container height and
         * covers are only computed in onViewCreated.
         */
        fun updateFloors(floors: List<FloorCardModel>, floorIndex: Int) {
            this.floors = floors
            this.floorIndex = floorIndex
            adapter?.data = floors
        }
    }

    companion object {
        /**
         * The row height used for the list container, read from the deprecated cardHeight, which
         * is 35.dpN.
         */
        val cardH: Int
            get() = cardHeight
        @Deprecated("use cardH")
        private val cardHeight = 35.dpN
    }

    /**
     * Only changes showManage, which the popup reads when it builds its view.
     */
    fun hideFloorManage() {
        if (popup != null) {
            popup?.showManage = false
        }
    }
}
