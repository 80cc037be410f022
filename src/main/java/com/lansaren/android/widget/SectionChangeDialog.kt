/*
 * Shows a bottom or side dialog for picking one section of a scan. setData keeps a filtered,
 * sorted copy of the sections and a private ScanModel that holds only the scan id and the current
 * section. onContentViewCreated binds those sections to a grid in portrait or a list in landscape.
 * Tapping a card moves the selection, and the finish button hands the working ScanModel to the
 * callback.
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
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.dpDimension
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

@Suppress("unused")
class SectionChangeDialog(context: Context) : RsDialog(context) {
    private var floorChangeCallback: FloorChangeCallback? = null

    interface FloorChangeCallback {
        fun onFloorChanged(scanModel: ScanModel)
    }

    /**
     * The style and the gravity are both chosen by orientation: bottom in portrait, right in
     * landscape.
     */
    override fun getThemeStyle(): Int {
        return if (ScreenUtils.isPortrait()) {
            R.style.BottomInDialogStyle
        } else {
            R.style.RightInDialogStyle
        }
    }

    override fun getGravity(): Int {
        return if (ScreenUtils.isPortrait()) {
            Gravity.BOTTOM
        } else {
            Gravity.RIGHT
        }
    }

    fun setFloorChangeCallback(floorChangeCallback: FloorChangeCallback): SectionChangeDialog {
        this.floorChangeCallback = floorChangeCallback
        return this
    }

    private val spacing = dpDimension(10)
    val floors by lazy { mutableListOf<SectionModel>() }
    var adapter: RsAdapter? = null
    /**
     * This is the working selection, and every Card receives this same instance, so writing
     * sectionIndex here changes what each card shows as selected on rebind.
     */
    private var scanModel = ScanModel()
    /**
     * Sections equal to 1000 are dropped and the rest are sorted ascending, so sections [3, 1000,
     * 1] become [1, 3]; only scanId and sectionIndex are copied, so the caller's object is never
     * changed.
     */
    fun setData(scanModel: ScanModel, floorModels: List<SectionModel>): SectionChangeDialog {
        this.floors.clear()
        this.floors.addAll(floorModels.filter { it.section != 1000 })
        if (this.floors.size > 1) {
            this.floors.sortBy { it.section }
        }
        this.scanModel.scanId = scanModel.scanId
        this.scanModel.sectionIndex = scanModel.sectionIndex
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_section_change
    }

    override fun onContentViewCreated(view: View) {
        val recyclerView = findRequiredViewOf<RecyclerView>(R.id.recyclerView)
        adapter = RsAdapter(recyclerView, {p, _ -> Card(p, scanModel)})
        // Portrait uses a five-column grid; landscape uses a single vertical list.
        recyclerView.layoutManager = if (ScreenUtils.isPortrait()) GridLayoutManager(context, 5) else LinearLayoutManager(context)
        recyclerView.adapter = adapter
        if (!ScreenUtils.isPortrait()) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = context.resources.getDimension(R.dimen.pd20).toInt()
                }
            })
        } else {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets half the spacing on both sides, so two neighbouring columns
                    // are a full 10 dp apart and the outer edges get 5 dp.
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                    outRect.bottom = spacing
                }
            })
        }
        adapter?.models = floors
        // The section number, not the position, is stored, and every card is rebound so the
        // checkmark moves to the tapped card.
        adapter?.setItemClickedListener { position, _ ->
            scanModel.sectionIndex = floors[position].section
            adapter?.notifyDataSetChanged()
        }
        // Finish reports the working model, while close dismisses without calling the callback, so
        // the selection is discarded.
        findRequiredView(R.id.tvFinish).setOnClickListener {
            floorChangeCallback?.onFloorChanged(scanModel)
            dismiss2()
        }
        findRequiredView(R.id.icClose).setOnClickListener {
            dismiss2()
        }
    }

    class Card(viewGroup: ViewGroup, val scanModel: ScanModel) :
        RsHolder<SectionModel>(viewGroup, R.layout.base_layout_card_section_change) {
        override fun initView(view: View?) {
            super.initView(view)
        }

        /**
         * Selection is decided by comparing this card's section with the shared scanModel, and the
         * dot shows only when the section has at least one scan.
         */
        override fun bindModel(adapter: RsAdapter?, sectionModel: SectionModel?, position: Int) {
            if (sectionModel == null) return
            this.itemView.findViewById<TextView>(R.id.tvFloor).text = SectionModel.sectionFormatText(sectionModel.section)
            if (adapter != null) {
                val model = adapter.models[position] as SectionModel
                if (model.section == scanModel.sectionIndex) {
                    itemView.findViewById<ImageView>(R.id.tvSelect).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.root_layout).isSelected = true
                } else {
                    itemView.findViewById<ImageView>(R.id.tvSelect).visibility = View.GONE
                    itemView.findViewById<View>(R.id.root_layout).isSelected = false
                }
                if (model.scanSize > 0) {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dotView).visibility = View.GONE
                }
            }
        }
    }
}
