/*
 * Shows a bottom sheet of active-space items for one project, lets the user pick one, and hands
 * the pick back through the select listener. Callers must set activeSpaceListInfo and the
 * listeners before the content view is built, because onContentViewCreated reads the list to size
 * the sheet and fill the adapter. Item clicks go through the adapter listener. That listener
 * toggles selectedItem and the items' selected flags, and enables the share button only while
 * something is selected. Tapping the share button stamps the chosen item with the charging
 * identity and passes it on.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.ActiveSpaceCard
import com.lansaren.dimensionplus.cards.ActiveSpaceFreeCard
import com.lansaren.dimensionplus.cards.ActiveSpaceUnVipCard
import com.lansaren.dimensionplus.cards.ActiveSpaceVipUpdateCard
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter

class ActiveSpaceVipSettingDialog(
    context: Context,
    private val model: ProjectModel,
    private val showAddCard: Boolean
) : RsDialog(context) {
    private lateinit var adapter: RsAdapter

    private var closeListener: (() -> Unit)? = null
    private var selectListener: ((ProjectModel, ActiveSpaceListInfo.ActiveItem) -> Unit)? = null
    /**
     * The single chosen item. Null keeps the share button disabled and makes its click do nothing.
     */
    private var selectedItem: ActiveSpaceListInfo.ActiveItem? = null

    /**
     * Lateinit, so it must be assigned before the dialog builds its content, or the first read in
     * onContentViewCreated throws.
     */
    lateinit var activeSpaceListInfo: ActiveSpaceListInfo
    /**
     * Returns the dialog so the setters can be chained.
     */
    fun setOnCloseListener(block: () -> Unit): ActiveSpaceVipSettingDialog {
        this.closeListener = block
        return this;
    }

    fun setOnSelectListener(block: (ProjectModel, ActiveSpaceListInfo.ActiveItem) -> Unit): ActiveSpaceVipSettingDialog {
        this.selectListener = block
        return this;
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_active_space_vip
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectFuncDialogStyle
    }

    override fun onContentViewCreated(view: View) {
        // The optional add card counts as a row.
        val size = if (showAddCard) activeSpaceListInfo.list.size + 1 else activeSpaceListInfo.list.size
        // Up to four rows, the sheet grows 90dp per row on a 275dp base, so four rows give 635dp.
        // From five rows on, it stays at 675dp.
        if (size > 4) {
            view.findViewById<ConstraintLayout>(R.id.content_layout).layoutParams.height = dpToPxInt(675)
        } else {
            view.findViewById<ConstraintLayout>(R.id.content_layout).layoutParams.height =
                dpToPxInt(275) + size * dpToPxInt(90)
        }
        // View type 0 builds ActiveSpaceCard, 1 builds ActiveSpaceFreeCard and 2 builds
        // ActiveSpaceVipUpdateCard. Any other type falls back to ActiveSpaceUnVipCard.
        adapter = RsAdapter(view.findViewById<RecyclerView>(R.id.recyclerView)) { parent, viewType ->
            when (viewType) {
                0 -> {
                    ActiveSpaceCard(parent)
                }

                1 -> {
                    ActiveSpaceFreeCard(parent)
                }

                2->{
                    ActiveSpaceVipUpdateCard(parent)
                }

                else -> {
                    ActiveSpaceUnVipCard(parent)
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(view.context)
        // Overwrites these three fields on every list item with values from the project model
        // before the items reach the adapter.
        activeSpaceListInfo.list.forEach {
            it.vrUrl = model.titlePictureUrl
            it.offlineId = model.projectName
            it.projectName = model.projectCreateTime
        }
        val models = ArrayList<IRsAdapterModel>()
        models.addAll(activeSpaceListInfo.list)
        // The add card is a blank item with chargingAccountType 2, appended after the real items.
        // No resourceCode is set on it here.
        if (showAddCard) {
            val item = ActiveSpaceListInfo.ActiveItem()
            item.chargingAccountType = 2
            models.add(item)
        }
        adapter.models = models
        view.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false

        // Unlike the card-level close handled below, this header close reports the click but does
        // not call closeListener.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                DigHelper.getInstance().reportActiveLimitDialogClick("关闭弹窗", model, activeSpaceListInfo)
                dismiss2()
            }
        })

        adapter.setItemViewClickedListener { rootView, model, position, holder ->
            when (rootView.id) {
                R.id.btn_share -> {
                    // Tapping the already selected item deselects it, leaving nothing selected.
                    if (selectedItem == model) {
                        val item = model
                        item?.selected = false
                        selectedItem = null
                    } else {
                        // Otherwise items are matched by resourceCode: every match is marked
                        // selected and every other item is cleared. If several items share a code,
                        // selectedItem ends up as the last match.
                        adapter.data.forEach {
                            if (it is ActiveSpaceListInfo.ActiveItem && model is ActiveSpaceListInfo.ActiveItem) {
                                if (it.resourceCode == model.resourceCode) {
                                    it.selected = true
                                    selectedItem = it
                                } else {
                                    it.selected = false
                                }
                            }
                        }
                    }
                    // A view tagged inAnimate gets the list refresh after 1000 ms instead of at
                    // once. The selection state above is already updated either way.
                    if (rootView.tag == "inAnimate") {
                        rootView.postDelayed({
                            adapter.notifyDataSetChanged()
                        }, 1000)
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                    // Looks up btn_share in the dialog's root view, not in the card, and mirrors
                    // whether anything is selected.
                    if (selectedItem == null) {
                        view.findViewById<TextView>(R.id.btn_share).alpha = 0.8f
                        view.findViewById<TextView>(R.id.btn_share).isEnabled = false
                    } else {
                        view.findViewById<TextView>(R.id.btn_share).alpha = 1f
                        view.findViewById<TextView>(R.id.btn_share).isEnabled = true
                    }
                }
                // A close view inside a card calls closeListener before dismissing.
                R.id.iv_close -> {
                    closeListener?.invoke()
                    dismiss2()
                }
            }
        }


        // Starts disabled because nothing is selected when the dialog opens.
        view.findViewById<TextView>(R.id.btn_share).alpha = 0.8f
        view.findViewById<TextView>(R.id.btn_share).isEnabled = false
        view.findViewById<TextView>(R.id.btn_share).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (selectedItem == null) {
                    return
                }
                // The selected item is changed in place, with the list's chargingIdentity as its
                // projectId, before the callback receives it.
                selectListener?.invoke(model, selectedItem!!.apply {
                    projectId = this@ActiveSpaceVipSettingDialog.activeSpaceListInfo.chargingIdentity
                })
                dismiss2()
            }
        })

    }
}
