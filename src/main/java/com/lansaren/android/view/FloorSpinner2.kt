/*
 * A floor picker: a header button shows the current floor name, and tapping it opens a FloorPop
 * popup list of floors, with the arrow flipped while open. updateData sorts a copy of the floors,
 * sets the header text and hands the list to the popup, which rebuilds and sizes its RecyclerView
 * each time it is shown. Taps on a row, the all row or the manage row go through the wrapper that
 * chooseCallback installs on the popup. The popup's onDismiss path calls hidePopup, which keeps
 * expanded and the arrow in step with the popup.
 */
package com.lansaren.android.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.model.FloorModel
import com.lansaren.android.utils.LinearSnapHelper
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.dpToPx
import com.lansaren.android.widget.RsPopupWindow2
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FloorSpinner2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * True from showPopup until hidePopup, and togglePopup uses it to choose between them.
     */
    private var expanded = false

    lateinit var arrowView: ImageView
    /**
     * Built once in init and never reassigned.
     */
    private val floorPop: FloorPop?

    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_floor_spinner2, this)
        arrowView = findViewById(R.id.iv_top_button_arrow)
        findViewById<View>(R.id.ll_top_button).setOnClickListener { onTopButtonClick(it) }
        floorPop = FloorPop(context)
    }

    private fun onTopButtonClick(view: View) {
        // This checks the FrameLayout's own enabled state; setEnable changes only the header
        // button.
        if (isEnabled) {
            togglePopup()
        }
    }

    fun hidePopup() {
        // The early return makes a second call harmless, for example when the dismiss callback
        // runs after the popup has already closed itself.
        if (!expanded) {
            return
        }
        expanded = false
        // A scaleY of 1 draws the arrow as laid out, and -1 flips it upside down while the list is
        // open.
        arrowView.scaleY = 1f
        floorPop?.dismiss()
    }

    fun showPopup() {
        expanded = true
        arrowView.scaleY = -1f
        // In both orientations a y offset of minus the button height lays the popup over the
        // button instead of below it. In landscape it is also shifted right by the button width
        // minus the pd78 dimension.
        if (ScreenUtils.isPortrait()) {
            floorPop?.showAsDropDown(
                findViewById(R.id.ll_top_button),
                0,
                -findViewById<View>(R.id.ll_top_button).height
            )
        } else {
            floorPop?.showAsDropDown(
                findViewById(R.id.ll_top_button),
                findViewById<View>(R.id.ll_top_button).width - arrowView.context.resources.getDimension(
                    R.dimen.pd78
                ).toInt(),
                -findViewById<View>(R.id.ll_top_button).height
            )
        }

    }

    fun togglePopup() {
        if (expanded) {
            hidePopup()
        } else {
            showPopup()
        }
    }

    /**
     * The setter wraps the value so that the popup's dismissal also calls hidePopup. Until a
     * callback is assigned, FloorPop holds no callback and its dismissal never reaches hidePopup.
     */
    var chooseCallback: FloorChooseCallback? = null
        set(value) {
            field = value
            floorPop?.setCallback(object : FloorChooseCallback {
                override fun onFloorSelected(floor: Int) {
                    value?.onFloorSelected(floor)
                }

                override fun onDismiss() {
                    super.onDismiss()
                    value?.onDismiss()
                    hidePopup()
                }

                override fun onManageClick() {
                    value?.onManageClick()
                }
            })
        }

    fun updateData(floorModels: List<FloorModel>) {
        val copyFloors = ArrayList<FloorModel>()
        copyFloors.addAll(floorModels)
        // Descending order, so the removeAt(0) below drops the entry with the highest floor. For
        // floors 1, 2 and 1000 the sort gives 1000, 2, 1, and the popup gets 2, 1. The input must
        // not be empty, because removeAt(0) throws on an empty list.
        if (copyFloors.size > 1) {
            copyFloors.sortByDescending { it.floor }
        }
        copyFloors.removeAt(0)

        val selectedFloor = copyFloors.firstOrNull { it.selected }
        if (selectedFloor != null) {
            findViewById<TextView>(R.id.tv_floor_index).text = selectedFloor.floorName
        } else {
            // When nothing is selected, the header shows the same 1000 value that the all row
            // reports.
            findViewById<TextView>(R.id.tv_floor_index).text =
                FloorModel.floorFormatText(1000)
        }
        floorPop?.setFloors(copyFloors)
    }

    /**
     * A disabled header is drawn at 20% alpha and stops taking clicks.
     */
    fun setEnable(enable: Boolean) {
        if (enable) {
            findViewById<View>(R.id.ll_top_button).alpha = 1f
            findViewById<View>(R.id.ll_top_button).isEnabled = true
        } else {
            findViewById<View>(R.id.ll_top_button).alpha = 0.2f
            findViewById<View>(R.id.ll_top_button).isEnabled = false
        }
    }

    class FloorPop constructor(context: Context) : RsPopupWindow2(context) {
        override fun getLayoutId(): Int {
            return R.layout.base_layout_view_floor_spinner_pop
        }

        lateinit var recyclerView: RecyclerView
        private var adapter: RsAdapter? = null
        private var floors: List<FloorModel>? = null
        private var chooseCallback: FloorChooseCallback? = null

        /**
         * Read on every onShown, where it shows or hides the all row, the manage row and their
         * divider lines together.
         */
        var manageVisible: Boolean = true

        fun setCallback(callback: FloorChooseCallback?) {
            this.chooseCallback = callback
        }

        /**
         * Runs each time the popup appears: it rebuilds the list, sizes its container, toggles the
         * optional rows, then scrolls so the selected floor sits in the middle.
         */
        override fun onShown(view: View) {
            initRecyclerView()
            // In portrait, a single floor still gets a three-row-high list. If floors is null,
            // three rows are used in both orientations.
            val height = if (ScreenUtils.isPortrait()) {
                if (floors?.size == 1) {
                    computeListHeightInt(3)
                } else {
                    computeListHeightInt(floors?.size ?: 3)
                }
            } else (computeListHeight(floors?.size ?: 3))
            val params =
                requireView(R.id.recyclerView_container).layoutParams
            // list 自适应高度
            params.height = height
            // The cover group is hidden when the popup holds exactly one floor.
            requireView(R.id.group_cover).visibility =
                if (getFloors()?.size == 1) View.GONE else View.VISIBLE
            val visible = if (manageVisible) View.VISIBLE else View.GONE
            requireView(R.id.tv_floor_all).visibility = visible
            requireView(R.id.layout_floor_manage).visibility = visible
            findViewOrNull(R.id.view_line1)?.visibility = visible
            findViewOrNull(R.id.view_line2)?.visibility = visible

            contentView.requestLayout()
            // Safe to cast here because initRecyclerView, called above, has just assigned adapter.
            val recyclerViewAdapter = adapter as RsAdapter
            val selectedFloor =
                recyclerViewAdapter.data.filterIsInstance<FloorModel>().firstOrNull { it.selected }
            if (selectedFloor != null) {
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val indexOf = recyclerViewAdapter.data.indexOf(selectedFloor)
                // The offset is half the list height minus half a 35dp row, which centres the
                // selected row, matching the top and bottom padding added by the item decoration.
                layoutManager.scrollToPositionWithOffset(
                    indexOf,
                    height / 2 - dpToPx(35) / 2
                )
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Forwards dismissal to the wrapper set by FloorSpinner2, which in turn calls
            // hidePopup.
            chooseCallback?.onDismiss()
        }

        /**
         * Float version of computeListHeightInt; the result is truncated by toInt.
         */
        private fun computeListHeight(size: Int): Int {
            val itemHeight = dpToPx(35f)
            val rect = if (size == 2) {
                itemHeight * 3 + dpToPx(10f)
            } else {
                if (size > 5) {
                    itemHeight * 5 + dpToPx(10f)
                } else {
                    itemHeight * size + dpToPx(10f)
                }
            }
            return rect.toInt()
        }

        /**
         * Rows are 35dp plus 10dp of padding, and at most five rows are shown. Two floors still
         * get three rows: 2 gives 3*35+10 = 115dp, 4 gives 150dp, and 7 is capped at 5*35+10 =
         * 185dp. A size of 0 yields only the 10dp.
         */
        private fun computeListHeightInt(size: Int): Int {
            val itemHeight = dpToPx(35)
            return if (size == 2) {
                itemHeight * 3 + dpToPx(10)
            } else {
                if (size > 5) {
                    itemHeight * 5 + dpToPx(10)
                } else {
                    itemHeight * size + dpToPx(10)
                }
            }
        }

        private fun initRecyclerView() {
            findView(R.id.layout_floor_manage).setOnClickListener {
                chooseCallback?.onManageClick()
                dismiss()
            }
            findView(R.id.tv_floor_all).setOnClickListener {
                // The all row reports floor 1000 instead of a real floor.
                chooseCallback?.onFloorSelected(1000)
                dismiss()
            }
            // A tap on the fake view just closes the popup.
            findView(R.id.fake_view).setOnClickListener {
                dismiss()
            }
            recyclerView = findView(R.id.recyclerView) as RecyclerView
            val manager = LinearLayoutManager(context)
            recyclerView.layoutManager = manager
            val linearSnapHelper = LinearSnapHelper()
            // The snap helper settles scrolling on a single row, which the centring padding below
            // relies on.
            linearSnapHelper.attachToRecyclerView(recyclerView)

            val portrait = ScreenUtils.isPortrait()
            val resources: Resources =
                if (portrait) recyclerView.context.resources else recyclerView.context.resources
            // The row-height dimension depends on orientation, and it is used to centre the first
            // and last rows.
            val dimenRes: Int =
                if (portrait) R.dimen.rsdp35 else R.dimen.pd35

            // Adding 0.5 before toInt rounds to the nearest pixel instead of truncating.
            val dimenPx = (resources.getDimension(dimenRes) + 0.5).toInt()
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {

                    // Padding the first and last rows by half the list height minus half a row
                    // lets either end scroll to the vertical centre.
                    val itemPosition = manager.getPosition(view)
                    if (itemPosition == 0) {
                        // 首部（非常顶部）
                        outRect.top = recyclerView.height / 2 - dimenPx / 2
                    } else if (itemPosition == (adapter!!.data.size) - 1) {
                        // 底部非常底部尾部
                        outRect.bottom = recyclerView.height / 2 - dimenPx / 2
                    } else {
                        // 普通地方 为0，否则recyclerView中间接卡的时候看到分隔条
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            })
            adapter =
                RsAdapter(recyclerView) { viewGroup: ViewGroup, _: Int ->
                    FloorCard(viewGroup)
                }
            // Marks only the tapped model as selected, compared with ==, and clears every other
            // FloorModel. It then redraws, reports the floor and closes the popup.
            adapter!!.setItemClickedListener { position, _ ->
                val recyclerViewAdapter = adapter!!
                val model = recyclerViewAdapter.data[position] as FloorModel
                for (i in recyclerViewAdapter.data) {
                    if (i is FloorModel) {
                        i.selected = i == model
                    }
                }
                recyclerViewAdapter.notifyDataSetChanged()
                chooseCallback?.onFloorSelected(model.floor)
                dismiss()
            }
            recyclerView.adapter = adapter
            // Floors passed to setFloors before the first show are only stored, and they are
            // applied here once the adapter exists.
            floors?.let { adapter?.setModels(it) }
        }

        fun getFloors(): List<FloorModel>? {
            return floors
        }

        /**
         * Always stores the list, but pushes it to the adapter only if the popup has been shown at
         * least once.
         */
        fun setFloors(floors: List<FloorModel>) {
            this.floors = floors
            adapter?.setModels(floors)
        }
    }

    class FloorCard(parent: ViewGroup) :
        RsHolder<FloorModel>(parent, R.layout.base_layout_card_floor_spinner2) {
        override fun bindModel(adapter: RsAdapter?, model: FloorModel?, position: Int) {
            if (model != null) {
                itemView.findViewById<TextView>(R.id.tvFloor).text = model.floorName
                // The dot appears only for floors with a positive scanSize, and never for floor
                // 1000.
                itemView.findViewById<View>(R.id.dotView).visibility =
                    if (model.scanSize > 0 && model.floor != 1000) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // The selected state drives the text's selected styling and the highlight
                // background.
                itemView.findViewById<TextView>(R.id.tvFloor).isSelected = model.selected
                itemView.findViewById<View>(R.id.bg_select).visibility =
                    if (model.selected) View.VISIBLE else View.GONE
            }

        }
    }

    interface FloorChooseCallback {
        fun onFloorSelected(floor: Int)

        /**
         * Has an empty default body, so implementers only need to override it if they react to
         * dismissal.
         */
        fun onDismiss() {
        }

        fun onManageClick()
    }
}
