/*
 * A drop-down floor picker: tapping the header button toggles a popup that holds a snapping
 * vertical list of floors. updateData sorts the floors, trims them and shows the selected one in
 * the header, then hands the list to the popup. The popup builds its list each time it is shown,
 * sizes its container by floor count and scrolls to the selected floor. A tap marks one floor
 * selected, reports it and dismisses. Dismissal comes back through the wrapper installed by
 * chooseCallback, which collapses the spinner so the arrow icon and expanded stay in step.
 */
package com.lansaren.android.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel
import com.lansaren.android.utils.LinearSnapHelper
import com.lansaren.android.utils.dp
import com.lansaren.android.widget.RsPopupWindow2
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorSpinner3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var views = mutableMapOf<Int, View>()
    private var popup: FloorPop? = null

    /**
     * Mirrors whether the popup is showing and picks the branch in toggle; collapse returns early
     * while it is false.
     */
    private var expanded = false
    private var arrowView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_floor_spinner3, this)
        arrowView = findViewById(R.id.iv_top_button_arrow)
        findViewById<View>(R.id.ll_top_button).setOnClickListener {
            toggle()
        }
        popup = FloorPop(context)

    }

    fun collapse() {
        if (!expanded) {
            return
        }
        // expanded is cleared before dismissing, so if the dismiss reports back through onDismiss
        // into collapse again, that second call stops at the guard.
        expanded = false
        arrowView.setImageResource(R.drawable.base_ic_arrow_bottom2)
        popup?.dismiss()
    }

    private fun expand() {
        chooseCallback?.onExpand()
        expanded = true
        arrowView.setImageResource(R.drawable.base_ic_arrow_up)
        // The negative y offset of the header's own height makes the popup cover the header button
        // rather than open below it, shifted 10dp left.
        popup?.showAsDropDown(findViewById(R.id.ll_top_button), dp(-10), -findViewById<View>(R.id.ll_top_button).height)
    }

    private fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Expects at least one entry, since removeAt(0) runs without a size check. For floors 1, 3, 2
     * the sort gives 3, 2, 1 and the highest, 3, is dropped, leaving 2, 1.
     */
    fun updateData(floorModels: List<FloorModel>) {
        val target = mutableListOf<FloorModel>()
        target.addAll(floorModels)
        if (target.size > 1) {
            target.sortByDescending { it.floor }
        }
        target.removeAt(0)
        val selected = target.firstOrNull { it.selected }
        if (selected != null) {
            findViewById<TextView>(R.id.tv_floor_index).text =
                selected.floorName.ifEmpty { FloorModel.floorFormatText(selected.floor) }
        } else {
            // With no selected floor, the header falls back to the formatted text for floor 1000.
            findViewById<TextView>(R.id.tv_floor_index).text = FloorModel.floorFormatText(1000)
        }
        popup?.floors = target
    }


    private class FloorPop(context: Context) : RsPopupWindow2(context) {

        override fun getLayoutId(): Int =
            R.layout.base_layout_view_floor_spinner_pop3

        private lateinit var recyclerView: RecyclerView

        private var adapter: RsAdapter? = null

        private var container: RelativeLayout? = null

        var callback: FloorChooseCallback? = null

        /**
         * Before the popup is first shown, container and adapter are null, so only the field is
         * stored; initRecyclerView applies it later.
         */
        var floors: MutableList<FloorModel>? = null
            set(value) {
                field = value
                updateContainerHeight()
                adapter?.models = field
            }

        /**
         * Up to 3 floors give a 118dp container, exactly 4 give 145dp and 5 or more give 180dp.
         */
        private fun updateContainerHeight() {
            if (floors == null) {
                return
            }
            when {
                (floors?.size ?: 0) <= 3 -> {
                    container?.layoutParams?.height = dp(118)
                }

                floors?.size == 4 -> {
                    container?.layoutParams?.height = dp(145)
                }

                else -> {
                    container?.layoutParams?.height = dp(180)
                }
            }
        }

        override fun onShown(view: View) {
            // The adapter is rebuilt on every show, so the !! uses below rely on this call coming
            // first.
            initRecyclerView()

            container = getCachedViewAs(R.id.recyclerView_container)
            updateContainerHeight()

            for (model in adapter!!.models) {
                if (model is FloorModel && model.selected) {
                    val index = adapter!!.models.indexOf(model)
                    // The selected row is placed 35dp from the top when there are at most 3 rows,
                    // otherwise 70dp.
                    val offset = when {
                        adapter!!.models.size <= 3 -> {
                            dp(35)
                        }

                        else -> {
                            dp(35) * 2
                        }
                    }
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        index,
                        offset
                    )
                    break
                }
            }
        }

        private fun initRecyclerView() {
            getCachedViewAs<View>(R.id.fake_view).setOnClickListener {
                dismiss()
            }
            recyclerView = getCachedViewAs(R.id.recyclerView)
            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            LinearSnapHelper().attachToRecyclerView(recyclerView)
            // item height, used to pad the first and last items to the center
            val hackHeight =
                (recyclerView.context.resources.getDimension(R.dimen.rsdp35) + 0.5).toInt()
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    val idx = layoutManager.getPosition(view)
                    if (idx == 0) {
                        // Pads the first row so it can sit mid-list; for a 360px list and 105px
                        // rows the padding is 180 - 52 = 128px, using integer division.
                        outRect.top = recyclerView.height / 2 - hackHeight / 2
                    } else if (idx == adapter!!.models.size - 1) {
                        // Gives the last row the same padding below, so the snap helper can centre
                        // it too.
                        outRect.bottom = recyclerView.height / 2 - hackHeight / 2
                    } else {
                        // Middle rows get no extra space.
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            })

            adapter = RsAdapter(recyclerView, IRsHolderFactory { group, type ->
                FloorCard(group)
            })
            // Single selection: only the clicked model stays selected. All rows are refreshed
            // before the floor is reported and the popup closes.
            adapter!!.setItemClickedListener { pos, viewHolder ->
                val clicked = adapter!!.models[pos] as FloorModel
                adapter!!.models.forEach {
                    if (it is FloorModel) {
                        it.selected = it == clicked
                    }
                }
                adapter!!.notifyDataSetChanged()

                callback?.onFloorSelected(clicked.floor)
                dismiss()
            }
            recyclerView.adapter = adapter
            floors?.also {
                adapter?.models = it
            }
        }

        /**
         * Forwards the dismissal, which reaches collapse through the wrapper set in
         * chooseCallback.
         */
        override fun onDestroy() {
            super.onDestroy()
            callback?.onDismiss()
        }
    }

    /**
     * Shows the floor name, or the formatted floor number when the name is empty. It highlights
     * the selected row through the text's selected state and the bg_select view.
     */
    private class FloorCard(group: ViewGroup) :
        RsHolder<FloorModel?>(group, R.layout.base_layout_card_floor_spinner3) {
        override fun bindModel(owner: RsAdapter?, model: FloorModel?, pos: Int) {
            model?.also {
                itemView.findViewById<TextView>(R.id.tvFloor).text =
                    it.floorName.ifEmpty { FloorModel.floorFormatText(it.floor) }
                itemView.findViewById<TextView>(R.id.tvFloor).isSelected = it.selected
                itemView.findViewById<View>(R.id.bg_select).apply {
                    if (it.selected) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }

    }

    var chooseCallback: FloorChooseCallback? = null
        set(value) {
            // Even a null value installs a wrapper, so dismissing the popup still collapses the
            // spinner; selection and expand events are just not forwarded.
            field = value
            popup?.callback = object : FloorChooseCallback {
                override fun onFloorSelected(floor: Int) {
                    value?.onFloorSelected(floor)
                }

                override fun onDismiss() {
                    super.onDismiss()
                    value?.onDismiss()
                    collapse()
                }

                override fun onExpand() {
                    // expand calls onExpand on the raw callback, so nothing in this class invokes
                    // this override.
                    super.onExpand()
                    value?.onExpand()
                }

            }
        }

    /**
     * Only onFloorSelected must be implemented; onExpand and onDismiss default to doing nothing.
     */
    interface FloorChooseCallback {
        fun onFloorSelected(floor: Int)
        fun onExpand() {}
        fun onDismiss() {}
    }
}
