/*
 * Shows a bottom sheet, or a right-side panel on large screens, with a vertical snapping list of
 * choices; it keeps one choice selected and enables confirm only when that choice is selectable.
 * The builder setters only store values, and onContentViewCreated reads them once, so they must be
 * called before the content view is created. initRecyclerView wires the adapter, the padding that
 * lets the end items reach the centre, the snap-driven selection and the first scroll. selectItem
 * rewrites every item's selected flag and hands the list back to the adapter so the cards restyle.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.dpN
import com.lansaren.android.ui.model.StyleMode
import com.lansaren.android.ui.utils.Utils
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class RsUiChooseDialog(context: Context) : RsDialogComponent(context) {
    private var helperVisible: Boolean = true
    private var helperCallback: ((RsUiChooseDialog) -> Unit)? = null
    private var cancelCallback: ((RsUiChooseDialog) -> Unit)? = null
    private var confirmCallback: ((RsUiChooseDialog) -> Unit)? = null
    /**
     * Stays null until an item is flagged selected in the list or the user snaps or taps one;
     * until then updateConfirmEnabled is never called.
     */
    var selectedItem: ChooseItem? = null
        private set
    /**
     * The caller's ChooseItem objects are kept by reference, and selectItem changes their selected
     * flags in place.
     */
    private var items: List<ChooseItem> = emptyList()
    private var title: String = ""
    private var cancelText = context.getString(R.string.rs_text_cancel)
    private var confirmText = context.getString(R.string.rs_text_confirm)
    private var adapter: RsAdapter? = null
    private var styleMode = StyleMode.DARK

    override fun onContentViewCreated(contentView: View) {
        // Runs before the button texts and colours are set, so updateConfirmEnabled may already
        // have changed tv_right's enabled state and alpha here.
        initRecyclerView(styleMode.isDark())
        contentView.findViewById<View>(R.id.tv_left).setOnClickListener {
            cancelCallback?.invoke(this@RsUiChooseDialog)
        }
        contentView.findViewById<View>(R.id.tv_right).setOnClickListener {
            confirmCallback?.invoke(this@RsUiChooseDialog)
        }
        contentView.findViewById<TextView>(R.id.tv_right).text = confirmText
        contentView.findViewById<View>(R.id.iv_helper).setOnClickListener {
            helperCallback?.invoke(this@RsUiChooseDialog)
        }
        // With an empty title, tv_title keeps whatever text the layout gives it.
        if (title.isNotEmpty()) {
            contentView.findViewById<TextView>(R.id.tv_title).text = title
        }
        contentView.findViewById<TextView>(R.id.tv_left).apply {
            setTextColor(this@RsUiChooseDialog.context.getColor(if (styleMode.isDark()) R.color.White_a60 else R.color.sys_color_font_white_vs_black_medium_light))
            text = cancelText
        }
        contentView.findViewById<TextView>(R.id.tv_title).apply {
            setTextColor(this@RsUiChooseDialog.context.getColor(if (styleMode.isDark()) R.color.White_a85 else R.color.sys_color_font_white_vs_black_highest_light))
        }
        contentView.findViewById<ImageView>(R.id.iv_helper).apply {
            visibility = if (helperVisible) View.VISIBLE else View.GONE
            imageTintList = ColorStateList.valueOf(this@RsUiChooseDialog.context.getColor(if (styleMode.isDark()) R.color.White_a40 else R.color.sys_color_font_white_vs_black_highest_light))
        }
        contentView.findViewById<TextView>(R.id.tv_right).apply {
            setTextColor(this@RsUiChooseDialog.context.getColor(if (styleMode.isDark()) R.color.Blue_6 else R.color.sys_color_font_brand_high_light))
        }
        contentView.findViewById<View>(R.id.root_background).apply {
            setBackgroundResource(if (styleMode.isDark()) R.color.Gray_9 else R.color.sys_color_layer_pri_light)
        }
    }

    override fun getGravity(): Int = if (!Utils.isLargeScreen(context)) Gravity.BOTTOM else Gravity.RIGHT

    /**
     * Outside taps never dismiss the dialog. The buttons only run their callbacks, so a callback
     * must close the dialog itself.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    @LayoutRes
    override fun getContentLayoutRes() = R.layout.rs_layout_dialog_choose

    /**
     * The callback is stored as a plain function and is invoked with the dialog as its argument.
     * Passing null leaves the button with no action.
     */
    fun setConfirmButton(name: String, callback: (RsUiChooseDialog.() -> Unit)?): RsUiChooseDialog {
        confirmText = name
        confirmCallback = callback
        return this
    }

    fun setCancelButton(name: String, callback: (RsUiChooseDialog.() -> Unit)?): RsUiChooseDialog {
        cancelText = name
        cancelCallback = callback
        return this
    }

    fun setHelperVisible(visibility: Boolean): RsUiChooseDialog {
        helperVisible = visibility
        return this
    }

    fun setStyleMode(styleMode: StyleMode): RsUiChooseDialog {
        this.styleMode = styleMode
        return this
    }

    fun setTitle(title: String): RsUiChooseDialog {
        this.title = title
        return this
    }

    /**
     * The dark flag is captured into every ChooseCard that this adapter creates.
     */
    private fun initRecyclerView(dark: Boolean) {
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = RsAdapter(recyclerView) { viewGroup, _ ->
            ChooseCard(viewGroup, dark)
        }.also {
            adapter = it
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter?.models = items
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // For example, with a height of 400 px and a bias of 38 px, the first item's top offset is
        // 400/2 − 38/2 = 181 px. An item about bias tall then sits centred when scrolled to the
        // start.
        val bias = 38.dpN
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = recyclerView.layoutManager?.getPosition(view)
                if (position == null || position != 0) {
                    // Reads the adapter's models, not items, and throws if they are null. Every
                    // other position gets 6dp above and below.
                    val lastPosition = this@RsUiChooseDialog.adapter!!.models!!.size - 1
                    if (position == null || position != lastPosition) {
                        outRect.top = 6.dpN
                        outRect.bottom = 6.dpN
                    } else {
                        //选中最后一个的设置方式
                        outRect.bottom = (recyclerView.height / 2 - bias / 2)
                        outRect.top = 6.dpN
                    }
                } else {
                    //选中第一个的设置方式
                    outRect.top = (recyclerView.height / 2 - bias / 2)
                    outRect.bottom = 6.dpN
                }
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // SETTLING fires at the start of a fling, so the selection can update before the
                // scroll stops and again when it becomes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    snapHelper.findSnapView(recyclerView.layoutManager)?.let {
                        // The layout position indexes items directly, which assumes the adapter's
                        // models are the same list.
                        selectItem(items[linearLayoutManager.getPosition(it)])
                    }
                }
            }
        })
        // The first flagged item wins, giving −1 when none is flagged.
        val toSelectedIndex = items.indexOfFirst { it.selected }
        // deltaIndex counts the items from the selected one to the end. With 5 items, index 3
        // gives 2, index 4 gives 1 and index 1 gives 4.
        val deltaIndex = items.size - toSelectedIndex
        if (toSelectedIndex >= 0) {
            selectedItem = items[toSelectedIndex]
            updateConfirmEnabled()
            recyclerView.scrollToPosition(toSelectedIndex)
            // Items near the end get a special case because their large bottom padding changes the
            // distance to the centre. For the last item (delta 1), no extra scroll is posted.
            if (deltaIndex == 2) {
                recyclerView.postDelayed({
                    // For the second-to-last item, this shifts back by one bias plus the two 6dp
                    // gaps around it.
                    recyclerView.scrollBy(0, -bias - 12.dpN)
                }, 100)
            } else if (deltaIndex >= 3) {
                recyclerView.postDelayed({
                    // Runs after the 100 ms delay, when recyclerView.height is read. It shifts by
                    // half the height less half the bias, minus 6dp.
                    recyclerView.scrollBy(0, -(recyclerView.height / 2 - bias / 2) + 6.dpN)
                }, 100)
            }
        }
        // A tap selects at once, then smooth-scrolls so the tapped card lands where the snap
        // helper would settle. The snapped-view listener then sees the same item and returns
        // early.
        adapter?.setItemViewClickedListener { itemView, model, position, holder ->
            if (itemView.id == R.id.view_root) {
                selectItem(model as ChooseItem)
                val needScrollDistance = snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, itemView)!!
                recyclerView.smoothScrollBy(needScrollDistance[0], needScrollDistance[1])
            }
        }
    }

    private fun selectItem(item: ChooseItem) {
        // Uses data-class equality over the constructor fields, so tag plays no part in it.
        if (selectedItem == item) return
        selectedItem = item
        updateConfirmEnabled()
        items.forEach {
            it.selected = it == item
        }
        // The same list is reassigned so the cards rebind with the new bold or colour styling.
        adapter?.models = items
    }

    private fun updateConfirmEnabled() {
        val button = contentView.findViewById<View>(R.id.tv_right)
        // No selection or an unselectable one disables confirm and fades it to 0.3 alpha.
        if (selectedItem?.selectable == true) {
            button.isEnabled = true
            button.alpha = 1F
        } else {
            button.isEnabled = false
            button.alpha = 0.3F
        }
    }

    /**
     * Returns the same value as the selectedItem getter.
     */
    fun currentSelection() = selectedItem

    /**
     * Only takes effect if called before the content view is created, because later calls never
     * reach the adapter.
     */
    fun setItems(list: List<ChooseItem>): RsUiChooseDialog {
        items = list
        return this
    }

    fun setOnHelperClicked(callback: (RsUiChooseDialog.() -> Unit)?): RsUiChooseDialog {
        helperCallback = callback
        return this
    }

    data class ChooseItem(
        val name: String,
        val type: String,
        var selected: Boolean,
        val desc: String = "",
        val selectable: Boolean = true,
    ) : IRsAdapterModel {
        /**
         * An extra slot for caller data. Being outside the constructor, it is not part of equals
         * or copy.
         */
        var tag: Any? = null
        /**
         * Every item uses the single view style 0.
         */
        override fun getDataStyle(): Int = 0
    }

    class ChooseCard(
        val viewGroup: ViewGroup,
        val isDark: Boolean,
    ) : RsHolder<ChooseItem>(viewGroup, R.layout.rs_layout_card_choose) {
        override fun bindModel(adapter: RsAdapter?, model: ChooseItem?, relativePosition: Int) {
            // A null model leaves the recycled view unchanged.
            val item = model ?: return
            itemView.findViewById<TextView>(R.id.tv_name).apply {
                this.text = item.name
                if (item.selected) {
                    // Large screens use the 18 text styles instead of 16; the selected item gets
                    // the bold variant and the brand colour.
                    setTextAppearance(if (!Utils.isLargeScreen(viewGroup.context)) R.style.T16_Bold else R.style.T18_Bold)
                    setTextColor(context.getColor(if (isDark) R.color.Blue_6 else R.color.sys_color_font_brand_highest_light))
                } else {
                    setTextAppearance(if (!Utils.isLargeScreen(viewGroup.context)) R.style.T16 else R.style.T18)
                    setTextColor(context.getColor(if (isDark) R.color.White_a40 else R.color.sys_color_font_white_vs_black_low_light))
                }
            }
            // The description row is hidden when desc is empty. Its colours follow isDark.
            itemView.findViewById<TextView>(R.id.tv_desc).apply {
                this.text = item.desc
                visibility = if (item.desc.isEmpty()) View.GONE else View.VISIBLE
                if (item.selected) {
                    setTextAppearance(R.style.T14_Bold)
                    setTextColor(context.getColor(if (isDark) R.color.Blue_6 else R.color.sys_color_font_brand_highest_light))
                } else {
                    setTextAppearance(R.style.T14)
                    setTextColor(context.getColor(if (isDark) R.color.White_a40 else R.color.sys_color_font_white_vs_black_low_light))
                }
            }
            // The listener is attached again on each bind. Its view_root id is what the dialog's
            // item click listener checks before selecting.
            itemView.findViewById<View>(R.id.view_root).setOnClickListener {
                dispatchItemClick(item, it)
            }
        }
    }
}
