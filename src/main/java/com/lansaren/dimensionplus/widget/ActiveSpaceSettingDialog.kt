/*
 * Shows a bottom-anchored, non-cancelable sheet listing active-space items, where the user picks
 * at most one item and confirms it with the share button. Callers must set projectModel,
 * activeSpaceListInfo and activeItems before the content view is built, because
 * onContentViewCreated reads all three to size the layout, copy project fields onto each item and
 * fill two lists. Clicks on an item's right button go through onItemSelected, which keeps a single
 * selection keyed by resourceCode and enables or disables the share button to match. Confirming
 * stamps the charging identity on the chosen item and hands it to onItemChosenListener, while the
 * close and mall buttons report through DigHelper before dismissing.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.calroto.android.rsadapter.RsHolder

class ActiveSpaceSettingDialog(context: Context) : RsDialog(context) {
    lateinit var projectModel: ProjectModel
    var isVip: Boolean = false

    /**
     * Called from onItemChosen after the confirm click is reported, with the project and the
     * confirmed item.
     */
    var onItemChosenListener: ((ProjectModel, ActiveSpaceListInfo.ActiveItem) -> Unit)? = null
    /**
     * Fired only by onJumpToMall, so it runs on the paths that lead to the mall, not on the plain
     * close button.
     */
    var onDismissListener: (() -> Unit)? = null

    /**
     * View types 0, 1 and 2 pick the plain, free and VIP-upgrade cards; any other value, negatives
     * included, falls back to the non-VIP card.
     */
    private fun createHolder(viewGroup: ViewGroup, type: Int): RsHolder<*> {
        return when (type) {
            0 -> {
                ActiveSpaceCard(viewGroup)
            }
            1 -> {
                ActiveSpaceFreeCard(viewGroup)
            }
            2 -> {
                ActiveSpaceVipUpdateCard(viewGroup)
            }
            else -> {
                ActiveSpaceUnVipCard(viewGroup)
            }
        }
    }

    /**
     * The single chosen item or null; after each selection click the share button is enabled
     * exactly when this is non-null.
     */
    private var selectedItem: ActiveSpaceListInfo.ActiveItem? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_active_space
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectFuncDialogStyle
    }

    override fun isCancelable(): Boolean {
        return false
    }

    private lateinit var adapter: RsAdapter
    lateinit var activeSpaceListInfo: ActiveSpaceListInfo

    /**
     * Acts only on clicks of btn_right. Clicking the already selected item clears the selection;
     * clicking another walks all adapter data, selecting the entry with the same resourceCode and
     * unselecting every other one. For example, with items A, B and C and A selected, clicking B
     * leaves only B selected, and clicking B again leaves none.
     */
    private fun onItemSelected(rootView: View, view: View, model: IRsAdapterModel, position: Int, holder: RsHolder<*>) {
        if (view.id == R.id.btn_right) {
            // Uses ==, so the check follows the item's equals rather than identity.
            val unchecked = selectedItem == model
            if (unchecked) {
                (model as ActiveSpaceListInfo.ActiveItem?)?.selected = false
                selectedItem = null
            } else {
                adapter.data.forEach {
                    if (it is ActiveSpaceListInfo.ActiveItem && model is ActiveSpaceListInfo.ActiveItem) {
                        // Matching by resourceCode means selectedItem ends up as the entry held in
                        // the adapter data, not necessarily the clicked model object.
                        if (it.resourceCode == model.resourceCode) {
                            it.selected = true
                            selectedItem = it
                        } else {
                            it.selected = false
                        }
                    }
                }
            }
            // A view tagged inAnimate has its list refresh deferred by 1000 ms instead of
            // rebinding at once.
            if (view.tag == "inAnimate") {
                view.postDelayed({
                    notifyAdapterChanged()
                }, 1000)
            } else {
                adapter.notifyDataSetChanged()
            }
            // With no selection the button is dimmed to 0.8 alpha and disabled; with one it is
            // fully opaque and enabled.
            if (selectedItem == null) {
                rootView.findViewById<TextView>(R.id.btn_share).alpha = 0.8f
                rootView.findViewById<TextView>(R.id.btn_share).isEnabled = false
            } else {
                rootView.findViewById<TextView>(R.id.btn_share).alpha = 1f
                rootView.findViewById<TextView>(R.id.btn_share).isEnabled = true
            }
        }
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    }


    private fun createUnVipHolder(viewGroup: ViewGroup, type: Int): RsHolder<*> {
        return ActiveSpaceUnVipCard(viewGroup)
    }

    /**
     * Position and holder are ignored: every click in the second list sends the same fixed report
     * label.
     */
    private fun reportSlotLock(position: Int, holder: RsHolder<*>) {
        DigHelper.instance.reportActiveLimitDialogClick("锁定槽位", projectModel, activeSpaceListInfo)
    }

    private fun onNoAdsClicked(view: View) {
        onJumpToMall()
        dismiss2()
    }

    /**
     * Does not close the dialog; callers that should close follow it with dismiss2, while
     * CloseVipDialogAction calls it on its own.
     */
    fun onJumpToMall() {
        DigHelper.instance.reportJumpToMallClick(projectModel, activeSpaceListInfo)
        onDismissListener?.invoke()
    }

    /**
     * Reports the confirm click before notifying onItemChosenListener; ChooseItemAction also
     * routes here from the VIP dialog.
     */
    fun onItemChosen(item: ActiveSpaceListInfo.ActiveItem) {
        DigHelper.instance.reportActiveLimitDialogClick("继续分享", projectModel, activeSpaceListInfo)
        onItemChosenListener?.invoke(projectModel, item)
    }

    private lateinit var activeItems: List<ActiveSpaceListInfo.ActiveItem>

    /**
     * All three lateinit inputs must already be set or this throws. The VIP minimum height is 560
     * dp plus 90 dp for each item after the first, so three items give 560 + 2 × 90 = 740 dp; five
     * or more items give 675 dp.
     */
    override fun onContentViewCreated(view: View) {
        if (isVip) {
            if (activeSpaceListInfo.list.size <= 4) {
                view.findViewById<ConstraintLayout>(R.id.content_layout).minHeight = dpToPxInt(560) + (activeSpaceListInfo.list.size - 1) * dpToPxInt(90)
            } else {
                view.findViewById<ConstraintLayout>(R.id.content_layout).minHeight = dpToPxInt(675)
            }
        } else {
            // Non-VIP hides group_0 and adds 90 dp for every item, so three items give 235 + 270 =
            // 505 dp.
            view.findViewById<ConstraintLayout>(R.id.group_0).visibility = View.GONE
            if (activeSpaceListInfo.list.size <= 4) { // 当项目数小于等于4时，增高235 dp，else 固定高度为675dp
                view.findViewById<ConstraintLayout>(R.id.content_layout).minHeight = dpToPxInt(235) + activeSpaceListInfo.list.size * dpToPxInt(90)
            } else {
                view.findViewById<ConstraintLayout>(R.id.content_layout).minHeight = dpToPxInt(675)
            }
        }
        adapter = RsAdapter(view.findViewById(R.id.recyclerView)) { parent, viewType ->
            createHolder(parent, viewType)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view.context)
        // Mutates the shared list objects before they go to the adapter, so the same instances are
        // later flagged by onItemSelected and passed to the listener.
        activeSpaceListInfo.list.forEach {
            it.vrUrl = projectModel.titlePictureUrl
            it.offlineId = projectModel.projectName
            it.projectName = projectModel.projectCreateTime
        }
        adapter.models = activeSpaceListInfo.list

        view.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        val unVip = RsAdapter(view.findViewById(R.id.recyclerView)) { parent, viewType ->
            createUnVipHolder(parent, viewType)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView2).adapter = unVip
        view.findViewById<RecyclerView>(R.id.recyclerView2).layoutManager = LinearLayoutManager(view.context)
        // Numbers the second list after the first: with 3 main items, activeItems at indices 0 and
        // 1 get status 3 and 4.
        activeItems.forEachIndexed { index, activeItem ->
            activeItem.status = index + activeSpaceListInfo.list.size
        }
        unVip.models = activeItems
        unVip.setItemClickedListener { position, holder -> reportSlotLock(position, holder) }

        // 设置监听器
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as ImageView
                DigHelper.instance.reportActiveLimitDialogClick("关闭弹窗", projectModel, activeSpaceListInfo)
                dismiss2()
            }
        })
        view.findViewById<TextView>(R.id.tv_vip_open).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as TextView
                onJumpToMall()
                dismiss2()
            }
        })

        view.findViewById<TextView>(R.id.tv_no_ads).setOnClickListener {
            onNoAdsClicked(it)
        }

        view.findViewById<ImageView>(R.id.ic_vip_open).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as ImageView
                onJumpToMall()
                dismiss2()
            }
        })
        // Passes the dialog's root view so onItemSelected can look up btn_share when the selection
        // changes.
        adapter.setItemViewClickedListener { clickedView, model, position, holder ->
            onItemSelected(view, clickedView, model, position, holder)
        }

        // Share starts disabled because nothing is selected until the first item click.
        view.findViewById<TextView>(R.id.btn_share).alpha = 0.8f
        view.findViewById<TextView>(R.id.btn_share).isEnabled = false
        view.findViewById<TextView>(R.id.btn_share).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as TextView
                // Without a selection the click does nothing; otherwise chargingIdentity is
                // written into the item's projectId before the item is reported, handed on and the
                // dialog dismissed.
                if (selectedItem != null) {
                    selectedItem!!.projectId = activeSpaceListInfo.chargingIdentity
                    onItemChosen(selectedItem!!)
                    dismiss2()
                }
            }
        })
    }

}
