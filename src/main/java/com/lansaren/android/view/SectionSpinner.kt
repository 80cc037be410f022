/*
 * Shows the currently selected section as a clickable header and, on click, opens a popup list
 * where the user picks a section, picks the 1000 value from a separate row, or opens a manage
 * action. updateData sorts the models and passes them to the popup. showPopup and hidePopup keep
 * the expanded flag and the arrow icon in step with the popup. The chooseCallback setter wraps the
 * caller's callback before handing it to the popup, so that a dismissal also runs hidePopup. The
 * popup builds its list each time it is shown, then sizes it and scrolls to the selected row.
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
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.lansaren.android.base.R
import com.lansaren.android.model.SectionModel
import com.lansaren.android.utils.LinearSnapHelper
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.dpToPx
import com.lansaren.android.widget.RsPopupWindow2
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class SectionSpinner @JvmOverloads constructor(
    context: Context,
    mAttrSet: AttributeSet? = null,
    mDefStyleAttr: Int = 0
) :
    FrameLayout(context, mAttrSet, mDefStyleAttr) {

    private var arrowView: ImageView
    private var floorPop: FloorPop? = null
    /**
     * Tracks whether the popup is open, so togglePopup knows which way to go and hidePopup returns
     * early when already closed.
     */
    private var expanded = false
    /**
     * Copied into the popup on each showPopup, so a change here takes effect the next time the
     * popup opens.
     */
    var manageEnable = true


    var chooseCallback: SectionChooseCallback? = null
        set(value) {
            field = value
            // floorPop is created in init, so the popup receives this wrapper whenever a callback
            // is assigned after construction.
            floorPop?.callback = object : SectionChooseCallback {
                override fun onManageClicked() {
                    value?.onManageClicked()
                }

                override fun onSectionSelected(section: Int) {
                    value?.onSectionSelected(section)
                }

                override fun onPopupDismissed() {
                    super.onPopupDismissed()
                    value?.onPopupDismissed()
                    // Resets the expanded flag and the arrow after the popup reports it was
                    // dismissed, including when it closes after an item click or a manage click.
                    hidePopup()
                }
            }

        }

    interface SectionChooseCallback {
        fun onSectionSelected(section: Int)
        fun onManageClicked()
        fun onPopupDismissed() {
        }

        fun onPopupShown() {
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.base_layout_view_section_spinner, this)
        arrowView = findViewById(R.id.iv_top_button_arrow)
        findViewById<View>(R.id.ll_top_button).setOnClickListener { v ->
            if (isEnabled) {
                togglePopup()
            }
        }
        floorPop = FloorPop(context)

    }

    private fun hidePopup() {
        if (!expanded) {
            return
        }
        expanded = false
        arrowView.setImageResource(R.drawable.base_ic_arrow_bottom2)
        floorPop?.dismiss()
    }

    private fun showPopup() {
        // manageEnabled must be copied before the popup is shown, because the popup's onShown
        // reads it when it builds its rows.
        expanded = true
        floorPop?.run {
            manageEnabled = manageEnable
        }

        arrowView.setImageResource(R.drawable.base_ic_arrow_up)
        if (ScreenUtils.isPortrait()) {
            // The negative y offset equals the header's height, which moves the popup up so that
            // it starts level with the header.
            floorPop?.showAsDropDown(
                findViewById(R.id.ll_top_button),
                0,
                -findViewById<View>(R.id.ll_top_button).height
            )
        } else {
            // In landscape the popup is shifted right by the header width minus the pd78
            // dimension; for example a 300px header and a 78px dimension give x = 222.
            val x =
                findViewById<View>(R.id.ll_top_button).width - arrowView.context.resources.getDimension(
                    R.dimen.pd78
                ).toInt()
            floorPop?.showAsDropDown(
                findViewById(R.id.ll_top_button), x,
                -findViewById<View>(R.id.ll_top_button).height
            )

        }
        chooseCallback?.onPopupShown()
    }

    private fun togglePopup() {
        if (expanded) {
            hidePopup()
        } else {
            showPopup()
        }
    }

    fun updateData(sectionModels: List<SectionModel>) {
        // Works on a copy, so the caller's list is never reordered.
        val floors = ArrayList<SectionModel>()
        floors.addAll(sectionModels)
        if (floors.size > 1) {
            // Descending order puts the highest section first; sections 1, 3, 2 become 3, 2, 1.
            floors.sortByDescending { floor -> floor.section }
        }

        // Only the first model flagged as selected is used for the header; the others are ignored.
        val select = floors.find { it.selected }

        if (select != null) {
            findViewById<TextView>(R.id.tv_floor_index).text =
                SectionModel.sectionFormatText(select.section)
        } else {
            // With no selected model, the header shows the formatted 1000, which is the same value
            // the all row reports.
            findViewById<TextView>(R.id.tv_floor_index).text =
                SectionModel.sectionFormatText(1000)
        }
        floorPop?.sections = floors
    }


    private class FloorPop(context: Context) : RsPopupWindow2(context) {
        private var adapter: RsAdapter? = null
        private lateinit var recyclerView: RecyclerView
        var callback: SectionChooseCallback? = null
        var manageEnabled: Boolean = true
        var sections: List<SectionModel>? = null
            set(value) {
                field = value
                value?.also {
                    adapter?.setModels(it)
                }
            }

        /**
         * The height fits 35dp per row plus 10dp. Two sections are sized as three rows, and more
         * than five are capped at five; for example four sections give 35*4+10 = 150dp, converted
         * to px. Zero sections leave only the 10dp.
         */
        private fun computeHeightPx(sectionSize: Int): Int {
            val cardHeight = dpToPx(35)
            return when {
                sectionSize == 2 -> {
                    cardHeight * 3 + dpToPx(10)
                }
                sectionSize > 5 -> {
                    cardHeight * 5 + dpToPx(10)
                }
                else -> {
                    val offset = dpToPx(10)
                    cardHeight * sectionSize + offset
                }
            }
        }

        /**
         * Uses the same row counts as computeHeightPx, but with the float dpToPx overload, and
         * truncates to Int only once at the end.
         */
        private fun computeHeightDp(sectionSize: Int): Int {
            val cardHeight = dpToPx(35f)
            return when {
                sectionSize == 2 -> {
                    cardHeight * 3 + dpToPx(10f)
                }
                sectionSize > 5 -> {
                    cardHeight * 5 + dpToPx(10f)
                }
                else -> {
                    val offset = dpToPx(10f)
                    cardHeight * sectionSize + offset
                }
            }.toInt()
        }

        private fun initRecyclerView() {
            findViewById(R.id.layout_floor_manage).run {
                // When manage is off, the row is disabled and its label is dimmed to 30% alpha
                // instead of being hidden.
                isEnabled = manageEnabled
                setOnClickListener {
                    callback?.onManageClicked()
                    dismiss()
                }
            }

            getView<View>(R.id.tv_floor_manager).alpha =
                if (manageEnabled) 1f else 0.3f
            findViewById(R.id.tv_floor_all).setOnClickListener {
                callback?.onSectionSelected(1000)
                dismiss()
            }

            // A tap on fake_view closes the popup without making a selection.
            findViewById(R.id.fake_view).setOnClickListener {
                dismiss()
            }
            recyclerView = findViewById(R.id.recyclerView) as RecyclerView

            val layoutManager =
                LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            val snapHelper: SnapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)

            val res = recyclerView.context.resources
            val dimension = res.getDimension(if (ScreenUtils.isPortrait()) R.dimen.rsdp35 else R.dimen.pd35)

            // Rounds the row height to the nearest pixel by adding 0.5 before truncation.
            val dimension_15 = (dimension + 0.5).toInt()
            // Pads the first and last items so that they can be scrolled to the middle of the list.
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Position 0 is checked first, so a single-item list gets only the top
                    // padding. For example, a 400px list with 70px rows gives 400/2 - 70/2 =
                    // 165px.
                    when (layoutManager.getPosition(view)) {
                        0 -> {
                            outRect.top = recyclerView.height / 2 - dimension_15 / 2
                        }
                        adapter!!.data.size - 1 -> {
                            outRect.bottom = recyclerView.height / 2 - dimension_15 / 2
                        }
                        else -> {
                            outRect.top = 0
                            outRect.bottom = 0
                        }
                    }
                }
            })
            adapter = RsAdapter(
                recyclerView,
                IRsHolderFactory { parent, viewType ->
                    return@IRsHolderFactory SectionCard(
                        parent
                    )
                }
            )
            // Marks only the clicked model as selected and redraws the list, then reports its
            // section and closes the popup. The next open then scrolls to this row.
            adapter!!.setItemClickedListener { position, _ ->
                val selectFloor = adapter!!.data.get(position) as SectionModel
                for (model in adapter!!.data) {
                    if (model is SectionModel) {
                        model.selected = model == selectFloor
                    }
                }
                adapter!!.notifyDataSetChanged()
                callback?.onSectionSelected(selectFloor.section)
                dismiss()
            }
            recyclerView.adapter = adapter
            // Loads any sections that were stored before the adapter existed.
            sections?.run {
                adapter?.setModels(this)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.base_layout_view_section_spinner_pop
        }

        /**
         * Runs initRecyclerView on every show, so the rows reflect the current manageEnabled and
         * sections. The list is then sized and scrolled.
         */
        override fun onShown(view: View) {
            initRecyclerView()
            val recyclerHeight = if (ScreenUtils.isPortrait()) {
                // A null sections list is sized as three rows.
                computeHeightPx(sections?.size ?: 3)
            } else {
                computeHeightDp(sections?.size ?: 3)
            }
            (getView<View>(R.id.recyclerView_container).layoutParams.apply {
                height = recyclerHeight
            })
            getView<View>(R.id.group_cover).visibility =
                if (sections?.size == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            contentView.requestLayout()

            // The offset of half the list height minus half a 35dp row puts the selected row in
            // the middle. Together with the first and last padding, this also works for the end
            // rows.
            for (model in adapter!!.data) {
                if (model is SectionModel) {
                    if (model.selected) {
                        val index = adapter!!.data.indexOf(model)
                        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            index,
                            recyclerHeight / 2 - dpToPx(35) / 2
                        )
                        break
                    }
                }
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Notifies the wrapped callback, which also runs hidePopup in the spinner.
            callback?.onPopupDismissed()
        }
    }

    /**
     * Binds one section row: the formatted section label, a dot, and the selected state.
     */
    class SectionCard(viewGroup: ViewGroup) : RsHolder<SectionModel>(
        viewGroup,
        R.layout.base_layout_card_section_spinner
    ) {
        override fun bindModel(adapter: RsAdapter?, data: SectionModel?, position: Int) {
            data?.run {
                itemView.findViewById<TextView>(R.id.tvFloor).text =
                    SectionModel.sectionFormatText(section)

                // The dot is shown when the model has scans, unless its floor value is 1000. This
                // check reads floor, not section.
                if (scanSize > 0 && floor != 1000) {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                }
                // The selected flag sets the label's selected state and shows bg_select only on
                // the chosen row.
                itemView.findViewById<TextView>(R.id.tvFloor).isSelected = selected

                itemView.findViewById<View>(R.id.bg_select).run {
                    if (selected) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

}
