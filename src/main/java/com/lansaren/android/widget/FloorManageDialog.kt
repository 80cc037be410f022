/*
 * Shows an editable list of floors in a dialog and reports the net additions and removals when the
 * user finishes. In portrait it slides in from the bottom as a five-column grid; in landscape it
 * slides in from the right as a vertical list. setFloors fills two lists: floorsOrigin keeps the
 * input as given, and floors is the working copy that the add and delete actions change and keep
 * sorted, ascending in portrait and descending in landscape. Each change calls refreshAdapter,
 * which copies floors into the adapter and, in portrait, wraps it with two sentinel cells that act
 * as add buttons. Card clicks reach onItemAction through the adapter's click listener, and
 * onFinishClick diffs the two lists before calling the callback and dismissing.
 */
package com.lansaren.android.widget

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.dp
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * addDownEnabled only sets the visibility of the tvAddFloorDown view in onContentViewCreated; the
 * portrait grid still gets its trailing add cell from refreshAdapter.
 */
class FloorManageDialog(context: Context, private val addDownEnabled: Boolean) : RsDialog(context) {
    /**
     * onFinishClick calls removals first, then additions; either list may be empty, and floor 1000
     * is filtered out of both.
     */
    interface FloorManageCallback {
        fun onFloorsAdded(floors: List<FloorModel>)
        fun onFloorsRemoved(floors: List<FloorModel>)
    }

    private var adapter: RsAdapter? = null
    private var callback: FloorManageCallback? = null
    /**
     * Working copy shown in the dialog; setFloors leaves floor 1000 out of it, and every add
     * re-sorts it.
     */
    private val floors by lazy {
        mutableListOf<FloorModel>()
    }

    /**
     * Baseline for the diff in onFinishClick; setFloors appends to it without clearing, so
     * repeated calls grow the baseline.
     */
    private val floorsOrigin by lazy {
        mutableListOf<FloorModel>()
    }

    override fun getThemeStyle(): Int {
        return if (ScreenUtils.isPortrait()) R.style.BottomInDialogStyle else R.style.RightInDialogStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_floor_manage
    }

    /**
     * Outside touches do not dismiss, so edits are only dropped through the close button, which
     * dismisses without calling the callback.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getGravity(): Int {
        return if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.RIGHT
    }

    /**
     * Every view type maps to Card; add cells and floor cells are told apart by the floor value
     * during binding.
     */
    private fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return Card(parent)
    }

    /**
     * Binds one cell; its add and delete views forward clicks through dispatchItemClick so the
     * dialog's onItemAction handles them.
     */
    class Card(parent: ViewGroup) :
        RsHolder<FloorModel>(parent, R.layout.base_layout_card_floor_manage) {
        override fun bindModel(
            adapter: RsAdapter?,
            model: FloorModel?,
            position: Int
        ) {
            if (model != null) {

                // Holders are recycled, so each portrait branch sets every view's visibility
                // explicitly, because a cell that was an add button may be rebound as a floor.
                // Landscape data never holds the sentinel cells, so this check is only needed in
                // portrait.
                if (ScreenUtils.isPortrait()) {
                    if (model.floor == floorAddFlag) {
                        itemView.findViewById<TextView>(R.id.tvFloor).visibility = View.GONE
                        itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                        itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ivAdd).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.ivAdd).setOnClickListener { view ->
                            onAddFloorAddFlagClick(model, view)
                        }
                        // Add cells stop here and get no text, delete listener or dot.
                        return
                    } else if (model.floor == floorAddFlag2) {
                        itemView.findViewById<TextView>(R.id.tvFloor).visibility = View.GONE
                        itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                        itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ivAdd).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.ivAdd).setOnClickListener { view ->
                            onAddFloorAddFlag2Click(model, view)
                        }
                        return
                    }else{
                        itemView.findViewById<TextView>(R.id.tvFloor).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.tvDelete).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.ivAdd).visibility = View.GONE
                    }
                }


                itemView.findViewById<TextView>(R.id.tvFloor).text =
                    FloorModel.floorFormatText(model.floor)
                itemView.findViewById<View>(R.id.tvDelete).setOnClickListener { view ->
                    onDeleteClick(model, view)
                }
                if (adapter != null) {
                    val origin = adapter.data[position] as FloorModel
                    // Example with data [10000, -1, 1, 2, 10001]: lastIndex is 4, so only
                    // positions 1 (-1) and 3 (2) show delete. A size of 3 means one real floor,
                    // which is never deletable.
                    if (ScreenUtils.isPortrait()){
                        // only the outermost real floors (inside the two add buttons) can be deleted
                        if (!(position == 1 || position == adapter.data.lastIndex - 1)) {
                            itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                        } else {
                            if (adapter.data.size == 3) {
                                itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                            } else {
                                itemView.findViewById<View>(R.id.tvDelete).visibility = View.VISIBLE
                            }
                        }
                    }else{
                        // Landscape has no add cells, so the ends are 0 and lastIndex, and a
                        // single floor cannot be deleted.
                        if (!(position == 0 || position == adapter.data.lastIndex)) {
                            itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                        } else {
                            if (adapter.data.size == 1) {
                                itemView.findViewById<View>(R.id.tvDelete).visibility = View.GONE
                            } else {
                                itemView.findViewById<View>(R.id.tvDelete).visibility = View.VISIBLE
                            }
                        }
                    }
                    // Floors with scan data show the dot; onItemAction also refuses to delete
                    // them.
                    if (origin.scanSize > 0) {
                        itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                    }
                }

            }
        }

        /**
         * Both add-cell handlers dispatch the same way; onItemAction picks the direction from
         * model.floor.
         */
        private fun onAddFloorAddFlagClick(model: FloorModel?, view: View) {
            //加一层
            dispatchItemClick(model, view)
        }

        private fun onAddFloorAddFlag2Click(model: FloorModel?, view: View) {
            //加一层
            dispatchItemClick(model, view)
        }

        private fun onDeleteClick(model: FloorModel?, view: View) {
            //删除
            dispatchItemClick(model, view)
        }
    }

    /**
     * Routes clicks by view id. Delete removes the model from floors by equality and rebuilds the
     * adapter. If the floor has scans, it shows a toast instead and changes nothing.
     */
    private fun onItemAction(
        view: View,
        model: IRsAdapterModel?,
        position: Int,
        holder: RsHolder<*>
    ) {
        when (view.id) {
            R.id.tvDelete -> {
                if (model is FloorModel) {
                    if (model.scanSize > 0) {
                        ToastUtil.showDialogToast(context.getString(R.string.base_shot_not_support))
                        return
                    }
                    floors.remove(model)

                    refreshAdapter()
                }
            }
            R.id.ivAdd -> {
                if (model is FloorModel) {
                    // floorAddFlag is the leading grid cell and extends the low end through
                    // addFloorUp; floorAddFlag2 is the trailing cell and extends the high end
                    // through addFloorDown.
                    if (model.floor == floorAddFlag) {
                        addFloorUp()
                    } else if (model.floor == floorAddFlag2) {
                        addFloorDown()
                    }
                }
            }
        }
    }

    private fun onAddFloorUpClick(view: View) {
        addFloorUp()
    }

    private fun onAddFloorDownClick(view: View) {
        addFloorDown()
    }

    /**
     * The diff uses contains, so it relies on FloorModel equality. Example: origin [1, 2, 1000]
     * and working [-1, 1] give removed [2, 1000] and added [-1]. Filtering leaves removed as [2].
     * setFloors keeps 1000 only in floorsOrigin, so without the filter it would always be reported
     * as removed.
     */
    private fun onFinishClick(view: View) {
        val added: MutableList<FloorModel> = mutableListOf()
        val removed: MutableList<FloorModel> = mutableListOf()
        for (model in floorsOrigin) {
            if (!floors.contains(model)) {
                removed.add(model)
            }
        }

        for (model in floors) {
            if (!floorsOrigin.contains(model)) {
                added.add(model)
            }
        }
        callback?.onFloorsRemoved(removed.filter { it.floor != 1000 })
        callback?.onFloorsAdded(added.filter { it.floor != 1000 })

        dismiss2()
    }

    private fun onCloseClick(view: View) {
        dismiss2()
    }

    /**
     * Extends the end of floors, skipping floor 0. In portrait it adds one above the highest
     * floor: [1, 2] adds 3, and [-2, -1] adds 1. In landscape it adds one below the lowest: [2, 1]
     * adds -1, and [-1, -2] adds -3. An empty list adds nothing.
     */
    fun addFloorDown() {
        if (ScreenUtils.isPortrait()){
            if (floors.lastIndex < 0) {
                return
            }
            val latestFloor = floors.last()
            if (latestFloor.floor == -1) {
                floors.add(FloorModel.of(1))
            } else {
                floors.add(FloorModel.of(latestFloor.floor + 1))
            }
            // The new value always lies beyond the current end, so sorting only moves it into
            // place and keeps the order the delete rules rely on.
            floors.apply{
                if (this.size > 1) {
                    this.sortBy {  it.floor }
                }
            }
        }else{
            if (floors.lastIndex < 0) {
                return
            }
            val latestFloor = floors[floors.lastIndex]
            if (latestFloor.floor == 1) {
                floors.add(FloorModel.of(-1))
            } else {
                floors.add(FloorModel.of(latestFloor.floor - 1))
            }
            floors.apply{
                if (this.size > 1) {
                    this.sortByDescending {  it.floor }
                }
            }
        }
        refreshAdapter()
    }

    /**
     * Extends the start of floors, skipping floor 0. In portrait it adds one below the lowest
     * floor: [1, 2] adds -1 and sorts to [-1, 1, 2]. In landscape it adds one above the highest:
     * [-1, -2] adds 1, and [3, 2] adds 4.
     */
    fun addFloorUp() {
        if (ScreenUtils.isPortrait()){
            if (floors.lastIndex < 0) {
                return
            }
            val firstFloor = floors.first()
            if (firstFloor.floor == 1) {
                floors.add(FloorModel.of(-1))
            } else {
                floors.add(FloorModel.of(firstFloor.floor - 1))
            }
            floors.apply{
                if (this.size > 1) {
                    this.sortBy {  it.floor }
                }
            }
        }else{
            if (floors.lastIndex < 0) {
                return
            }
            val firstFloor = floors[0]
            if (firstFloor.floor == -1) {
                floors.add(FloorModel.of(1))
            } else {
                floors.add(FloorModel.of(firstFloor.floor + 1))
            }
            floors.apply{
                if (this.size > 1) {
                    this.sortByDescending {  it.floor }
                }
            }
        }
        refreshAdapter()
    }

    /**
     * Each grid cell gets half of this on both sides, so neighbouring cells are a full itemSpacing
     * apart.
     */
    private val itemSpacing = dp(10)

    /**
     * refreshAdapter here draws whatever floors holds at this point; setFloors does not refresh by
     * itself, so floors set later only appear after the next add or delete.
     */
    override fun onContentViewCreated(contentView: View) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = RsAdapter(recyclerView) { parent: ViewGroup, viewType: Int ->
            createHolder(parent, viewType)
        }
        // Portrait uses five columns, so the two add cells and the floors wrap across rows.
        recyclerView.layoutManager = if (ScreenUtils.isPortrait()) GridLayoutManager(
            context,
            5
        ) else LinearLayoutManager(context)
        if (ScreenUtils.isPortrait()){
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
                }
            })
        }
        recyclerView.adapter = adapter
        refreshAdapter()
        adapter?.setItemViewClickedListener { view: View, model: IRsAdapterModel?, position: Int, holder: RsHolder<*> ->
            onItemAction(
                view,
                model,
                position,
                holder
            )
        }
        // Landscape data has no add cells, so these layout buttons do the adding instead.
        if (!ScreenUtils.isPortrait()){
            requireView<View>(R.id.tvAddFloor).setOnClickListener {
                onAddFloorUpClick(it)
            }
            requireView<View>(R.id.tvAddFloorDown).setOnClickListener {
                onAddFloorDownClick(it)
            }
        }
        requireView<View>(R.id.tvFinish).setOnClickListener {
            onFinishClick(it)
        }
        requireView<View>(R.id.btn_close).setOnClickListener {
            onCloseClick(it)
        }
        // findViewOrNull lets the layout lack this view.
        findViewOrNull<View>(R.id.tvAddFloorDown)?.visibility = if (addDownEnabled.not()) View.GONE else View.VISIBLE
    }

    fun setFloorManageCallback(callback: FloorManageCallback): FloorManageDialog {
        this.callback = callback
        return this
    }

    /**
     * Returns this for chaining. Floor 1000 is left out of the working list, and the list is
     * sorted for the current orientation so its first and last elements are the ends the add
     * methods extend.
     */
    fun setFloors(floors: List<FloorModel>): FloorManageDialog {
        this.floorsOrigin.addAll(floors)
        this.floors.clear()
        // floor 1000 is kept only in floorsOrigin
        this.floors.addAll(floors.filter { it.floor != 1000 })
        if (ScreenUtils.isPortrait()){
            this.floors.apply {
                if (this.size > 1) {
                    this.sortBy { it.floor }
                }
            }
        }else{
            this.floors.apply {
                if (this.size > 1) {
                    this.sortByDescending { it.floor }
                }
            }
        }
        return this
    }

    /**
     * Builds a fresh list on each call, so the adapter never shares floors. Example in portrait:
     * floors [-1, 1, 2] becomes [10000, -1, 1, 2, 10001].
     */
    private fun refreshAdapter() {
        val mutableList = mutableListOf<FloorModel>()
        mutableList.addAll(floors)
        if (ScreenUtils.isPortrait()){
            // in portrait the grid starts and ends with an add button
            mutableList.add(0,FloorModel().apply { floor = floorAddFlag })
            mutableList.add(mutableList.size,FloorModel().apply { floor = floorAddFlag2 })
        }
        adapter?.data = mutableList
    }

    /**
     * Sentinel floor values that mark the add cells; a real floor equal to either would be bound
     * as an add button.
     */
    companion object {
        val floorAddFlag = 10000
        val floorAddFlag2 = 10001
    }
}
