/*
 * A collapsible floor picker that inflates a layout with a MotionLayout root, a label button, an
 * all-floors entry, a manager entry and a vertical floor list. The button toggles the root between
 * its start (collapsed) and end (expanded) states. A selection from the list, the all-floors entry
 * or a direct selectFloor call does four things: it notifies selectFloorListener, marks the
 * adapter, centres the row and relabels the button, then collapses. A scroll listener gives a
 * short vibration each time the accumulated scroll crosses a vibratorHeight step. Views are found
 * once and reused through viewCache.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.utils.toDimensionFloat
import com.lansaren.android.utils.toDimensionInt
import kotlin.math.roundToInt

class FloorSpinnerPort constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    companion object {
        /**
         * Stands in for a real floor number when the whole building is chosen; it goes to both the
         * listener and the adapter.
         */
        private const val ALL_FLOORS_INDEX = 1000
    }

    /**
     * Holds views keyed by id, filled on first lookup by findCachedView and never cleared, so
     * every id resolves to the views inflated in setupViews.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Each size is computed on first read through toDimensionInt; heightRv and heightItem feed the
     * centring offset in selectFloor.
     */
    private val heightRvLazy = lazy {
        150.toDimensionInt()
    }
    val heightRv: Int by heightRvLazy

    private val heightItemLazy = lazy {
        32.toDimensionInt()
    }
    private val heightItem: Int by heightItemLazy

    private val dividerHeightLazy = lazy {
        10.toDimensionInt()
    }
    private val dividerHeight: Int by dividerHeightLazy

    private val mAdapterLazy = lazy {
        FloorRecyclerViewAdapter(context)
    }
    private val mAdapter: FloorRecyclerViewAdapter by mAdapterLazy

    /**
     * Gives the step between snap points that isSnapInRange compares scroll offsets against.
     */
    private val vibratorHeightLazy = lazy {
        41.4545f.toDimensionFloat().roundToInt()
    }
    private val vibratorHeight: Int by vibratorHeightLazy

    /**
     * Receives onFloorSelected with either a floor number or ALL_FLOORS_INDEX, plus onManageClick.
     */
    var selectFloorListener: FloorSpinner2.FloorChooseCallback? = null


    var expanded = false

    /**
     * Stays -1 until initHeight runs.
     */
    internal var heightRoot = -1

    init {
        setupViews()
        // Posting waits for the list to be attached and laid out, so the scroll done by
        // selectFloor(1) lands on a measured list; initState runs before it.
        findCachedView<RecyclerView>(R.id.rv_floor).post {
            initHeight()
        }
        initState()
    }

    private fun initHeight() {
        heightRoot = 150.toDimensionInt()

        val heightText = "高度${heightRoot}, heightItem:${heightItem}"
        // Starts on floor 1. This also reaches selectFloorListener if a listener has been set by
        // the time the post runs.
        selectFloor(1)
    }


    private fun onSelectButtonClick(view: View) {
        toggleExpanded()
    }


    private fun onRootTouch(view: View, event: MotionEvent): Boolean {
        // Any touch delivered to the root closes the list; returning false leaves the event
        // unconsumed.
        collapse()
        return false
    }

    private fun onAllFloorClick(view: View) {
        selectFloor(ALL_FLOORS_INDEX)
    }


    private fun onFloorManagerClick(view: View) {
        selectFloorListener?.onManageClick()
    }

    fun collapse() {
        // This guard lets callers such as selectFloor call collapse unconditionally.
        if (!expanded) return
        expanded = false

        findCachedView<MotionLayout>(R.id.ll_root).transitionToStart()
        findCachedView<TextView>(R.id.btn_select_floor).isClickable = true
        findCachedView<TextView>(R.id.btn_select_floor).isFocusable = true

    }

    /**
     * The listener is told first, then the adapter, the list position and the button label follow.
     */
    fun selectFloor(index: Int) {
        if (index == ALL_FLOORS_INDEX) {
            selectFloorListener?.onFloorSelected(ALL_FLOORS_INDEX)
            mAdapter.setSelectedFloor(ALL_FLOORS_INDEX)
            findCachedView<TextView>(R.id.btn_select_floor).text =
                RsBase.instance.getApplication().getString(R.string.base_all)
            // The all-floors entry is highlighted here and reset to a plain colour in the other
            // branch.
            findCachedView<TextView>(R.id.tv_all_floor).setBackgroundResource(R.drawable.base_bg_extend_number_all)
        } else {
            findCachedView<TextView>(R.id.tv_all_floor).setBackgroundColor(Color.parseColor("#FF2F384F"))
            selectFloorListener?.onFloorSelected(index)
            val rv = findCachedView<RecyclerView>(R.id.rv_floor)
            val layoutManager = rv.layoutManager as LinearLayoutManager?

            when {
                // Positive floors map to position 11 - index, e.g. 3 → 8. The else branch maps 10
                // - index, e.g. -2 → 12, labelled "B2". The offset puts the row and its divider
                // mid-list: with 150, 32 and 10 it is 75 - 21 = 54.
                index >= 1 -> {
                    layoutManager?.scrollToPositionWithOffset(
                        10 - index + 1,
                        heightRv / 2 - (heightItem + dividerHeight) / 2
                    )
                    mAdapter.setSelectedFloor(index)
                    findCachedView<TextView>(R.id.btn_select_floor).text = index.toString() + "F"

                }
                else -> {
                    layoutManager?.scrollToPositionWithOffset(
                        10 - index,
                        heightRv / 2 - (heightItem + dividerHeight) / 2
                    )
                    mAdapter.setSelectedFloor(index)
                    findCachedView<TextView>(R.id.btn_select_floor).text = "B" + (-index)
                }
            }

            // Redraws every row so the new selection shows; only the numbered-floor path does
            // this.
            mAdapter.notifyDataSetChanged()
        }

        // Every selection closes the list, including ones made while it is already collapsed.
        collapse()

    }


    private fun setupViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.base_extend_floor_bar, this)
        findCachedView<RecyclerView>(R.id.rv_floor).layoutManager = LinearLayoutManager(context)
        // Snapping lets a fling settle with one row centred.
        LinearSnapHelper().attachToRecyclerView(findCachedView<RecyclerView>(R.id.rv_floor))
        mAdapter.setFloorChooseCallback(object : FloorSpinner2.FloorChooseCallback {
            override fun onFloorSelected(floor: Int) {
                selectFloor(floor)
            }

            override fun onManageClick() {
                selectFloorListener?.onManageClick()
            }
        })
        findCachedView<RecyclerView>(R.id.rv_floor).adapter = mAdapter
        findCachedView<RecyclerView>(R.id.rv_floor).addItemDecoration(SpaceItemDecoration(dividerHeight))
        findCachedView<RecyclerView>(R.id.rv_floor).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            var offset = 0
            var previousOffset = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                previousOffset = offset
                // The offset is the running sum of -dy since the listener was added.
                offset = offset - dy


                // A 10 ms pulse fires when the step between the two offsets touches a snap
                // multiple; a previous offset of 0 is skipped.
                if (isSnapInRange(offset, previousOffset) && previousOffset != 0) {
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                        10
                    )
                }
            }

        })

        findCachedView<TextView>(R.id.btn_select_floor).setOnClickListener { view ->
            onSelectButtonClick(view)
        }

        findCachedView<MotionLayout>(R.id.ll_root).setOnTouchListener(OnTouchListener { view, event ->
            onRootTouch(view, event)
        })


        findCachedView<TextView>(R.id.tv_all_floor).setOnClickListener { view ->
            onAllFloorClick(view)
        }

        findCachedView<TextView>(R.id.tv_floor_manager).setOnClickListener { view ->
            onFloorManagerClick(view)
        }
    }


    /**
     * 当前位置是处于吸附位置
     * @return true 是处于可选位置
     *         false 不处于可选位置
     */
    private fun isSnapInRange(preTop: Int, curTop: Int): Boolean {
        // Rounds the midpoint of the two offsets to the nearest multiple of vibratorHeight. With
        // 41, offsets -30 and -50 give -40 → -41, which lies between them, so the result is true.
        val distance = ((preTop + curTop) / 2F / vibratorHeight).roundToInt() * vibratorHeight
        return preTop <= distance && distance <= curTop || curTop <= distance && distance <= preTop
    }

    private fun initState() {
        expanded = false
        // Only the label is made visible here; the MotionLayout is left in its inflated state.
        findCachedView<TextView>(R.id.btn_select_floor).visibility = VISIBLE
    }


    fun expand() {
        expanded = true
        // While expanded the label stops taking clicks; it is re-enabled by collapse.
        findCachedView<MotionLayout>(R.id.ll_root).transitionToEnd()
        findCachedView<TextView>(R.id.btn_select_floor).isClickable = false
        findCachedView<TextView>(R.id.btn_select_floor).isFocusable = false
    }

    fun toggleExpanded() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // expand and collapse later write the same two flags, so whichever call comes last decides
        // them.
        findCachedView<TextView>(R.id.btn_select_floor).isClickable = enabled
        findCachedView<TextView>(R.id.btn_select_floor).isFocusable = enabled
        isFocusable = enabled
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int) = viewCache.getOrPut(id) {
        findViewById(id)
    } as T
}
