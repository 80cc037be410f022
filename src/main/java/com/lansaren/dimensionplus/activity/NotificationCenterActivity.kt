/*
 * Shows a notification list built from overview rows (one per message channel), then a divider,
 * then pages of "default" notifications, all loaded through NotificationServiceVModel callbacks.
 * refresh() rebuilds everything: it clears items, loads the overview, then page 1 of default
 * notifications, and only then hands items to the adapter, while loadMore() appends later pages.
 * The view-model callbacks change the shared items list and unreadCount, and the adapter and views
 * are touched inside postWrapped blocks. EventBus pushes and onResume trigger lighter updates that
 * either patch rows in place or start a full refresh through the refresh layout. Row clicks open
 * channel screens, mark rows read, delete rows, or open a web page whose URL comes from a
 * permission payload.
 */
package com.lansaren.dimensionplus.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.setViewEnabled
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.dimensionPx
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.NotificationCenterDivideItem
import com.lansaren.dimensionplus.cards.NotificationListItem
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.model.MessageResultUtil
import com.lansaren.dimensionplus.model.NotificationItemDivideModel
import com.lansaren.dimensionplus.model.NotificationModel
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.NotificationTimeHelper
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationCenterActivity : BaseRsActivity() {
    /**
     * Created in onCreate before refresh() and initListeners() run, because both use it; touching
     * it earlier throws for an uninitialised lateinit.
     */
    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Total unread count: set from the overview's unread_total, lowered by one per single read,
     * zeroed by mark-all-read; it alone decides whether tv_all_read is enabled.
     */
    private var unreadCount = 0
    /**
     * Last page of default notifications shown; loadMore asks for page + 1 and stores the page the
     * server reports, so a failed load leaves it unchanged and the next attempt asks for the same
     * page.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * Stays empty until fetchDataCenterUrl finds key 0 in the permission payload; clicks on
     * default rows only open the web page once it is non-blank.
     */
    private var dataCenterUrl = ""

    /**
     * Mirror of the adapter's models; delete removes the same index from this list and from the
     * adapter, so both must keep the same order.
     */
    private val items: MutableList<IRsAdapterModel> = arrayListOf()

    private val viewModel: NotificationServiceVModel by viewModels()

    /**
     * Asks PermissionManager about the user-center tab permission for the PAN device type, then
     * reads the payload as a map of numeric keys to string values in a posted block; only key 0 is
     * used. A null payload leaves dataCenterUrl as it was, and a key that is not a Number or a
     * value that is not a String makes the cast throw.
     */
    private fun fetchDataCenterUrl() {
        val permissionResult = PermissionManager.checkPermissionFor(
            "lansaren.permission.USER_CENTER_TAB", DeviceType.PAN
        )
        postWrapped {
            permissionResult.payload?.apply {
                (this as HashMap<*, *>).forEach() {
                    // Any Number subtype is accepted, so an Int 0 and a Long 0 both select the URL
                    // case.
                    val key = (it.key as Number).toInt()
                    val value = it.value as String
                    when (key) {
                        0 -> {
                            dataCenterUrl = value
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_notification_center

    private fun initListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })
        // Shows a blocking loading dialog while the server marks "all" as read; the dialog is
        // dismissed on the posted block whether the request succeeded or not.
        findViewById<TextView>(R.id.tv_all_read).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val loadingDialog = LoadingDialog.Builder(this@NotificationCenterActivity).build()
                loadingDialog.show()

                viewModel.setNotificationReadAll("all") { c ->
                    postWrapped {
                        loadingDialog.dismiss()
                        // On success every NotificationModel row gets unreadNumber 0 and the whole
                        // list is redrawn; on failure the rows keep their counts and only a
                        // network toast appears.
                        if (c) {
                            items.forEach {
                                if (it is NotificationModel) {
                                    it.unreadNumber = 0
                                }
                            }
                            adapter.notifyDataSetChanged()
                            unreadCount = 0
                            updateAllReadVisibility()
                        } else {
                            ToastUtil.showShortMessage(getString(R.string.rs_text_net_disconnected))
                        }
                    }
                }
                // Reported on every tap, before the server reply arrives and regardless of its
                // outcome.
                DigHelper.instance.reportMessageAllReadClick()
            }
        })

        // The adapter passes the clicked child view, so handleItemClick tells the delete button
        // apart from the row body by view id.
        adapter.setItemViewClickedListener { view, itemModel, position, holder ->
            handleItemClick(view, itemModel, position, holder)
        }

        // Pull-to-refresh rebuilds the whole list; load-more appends the next page of default
        // notifications.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener({ rl ->
            onRefresh(rl)
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener({ rl ->
            onLoadMore(rl)
        })
    }

    /**
     * Only NotificationModel rows react; divider rows fall through untouched.
     */
    private fun handleItemClick(
        view: View,
        itemModel: IRsAdapterModel,
        position: Int,
        holder: RsHolder<*>
    ) {
        if (itemModel is NotificationModel) {
            when (view.id) {
                // The delete button id comes from another module's R class, so the item layout
                // must use that id.
                com.lansaren.android.capture.base.R.id.tv_delete -> {
                    viewModel.deleteNotification(itemModel.notificationId) {
                        if (it) {
                            postWrapped {
                                // The row is found by id and removed at that index from items and
                                // the adapter, and only after the server confirms the delete.
                                val index = items.indexOfFirst { it is NotificationModel && it.notificationId == itemModel.notificationId }
                                // A negative index means the row is already gone, for example when
                                // a refresh replaced items before the delete reply came back.
                                if (index >= 0) {
                                    items.removeAt(index)
                                    adapter.removeModel(index)
                                }
                            }
                        }
                    }
                }

                R.id.layout_item -> {
                    when (itemModel.notificationType) {
                        NotificationModel.NotificationTypeEnum.PROJECT -> {
                            // 项目状态消息列表
                            startActivity(
                                Intent(
                                    this@NotificationCenterActivity,
                                    ProjectStatusNotificationActivity::class.java
                                )
                            )
                            // Channel codes sent for the click report are 1 for project, 2 for
                            // customer service and 3 for VR messages.
                            DigHelper.instance.reportMessageChannelClick(1)
                        }

                        NotificationModel.NotificationTypeEnum.CUSTOMER -> {
                            // 客服消息列表
                            FeedbackUtils.openFeedback(
                                this@NotificationCenterActivity,
                                source = "NotificationCenterActivity"
                            )
                            DigHelper.instance.reportMessageChannelClick(2)
                        }

                        NotificationModel.NotificationTypeEnum.VR_MESSAGE -> {
                            // VR消息列表
                            startActivity(
                                Intent(
                                    this@NotificationCenterActivity,
                                    ProjectVRMessageNotificationActivity::class.java
                                )
                            )
                            DigHelper.instance.reportMessageChannelClick(3)
                        }

                        NotificationModel.NotificationTypeEnum.DEFAULT -> {
                            // 设置某条通知为已读
                            viewModel.setNotificationReadSingle(itemModel.notificationId) {
                                if (it) {
                                    val find = items.find {
                                        it is NotificationModel && it.notificationId == itemModel.notificationId
                                    } ?: return@setNotificationReadSingle
                                    (find as NotificationModel).apply {
                                        // The total is lowered only when the row still had unread
                                        // messages, so clicking an already-read row several times
                                        // does not push unreadCount down again.
                                        if (unreadNumber > 0) {
                                            unreadCount--
                                        }
                                        unreadNumber = 0
                                    }
                                    postWrapped {
                                        // Redraws by the clicked position, not by the index found
                                        // above.
                                        adapter.notifyItemChanged(position)
                                        updateAllReadVisibility()
                                    }

                                }
                            }
                            // When the URL is not known yet, this click only starts fetching it; a
                            // later click is needed to actually open the page.
                            if (dataCenterUrl.isNotBlank()) {
                                WebViewActivity.startWebViewActivity(
                                    this,
                                    dataCenterUrl,
                                    "", false
                                )
                            } else {
                                fetchDataCenterUrl()
                            }

                            DigHelper.instance.reportMessageCenterClick(itemModel.title)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * The RefreshLayout argument is not used; refresh() finishes the layout's refresh state itself
     * in its callbacks.
     */
    private fun onRefresh(rl: RefreshLayout) {
        refresh()
    }

    private fun onLoadMore(rl: RefreshLayout) {
        loadMore()
    }

    /**
     * Rows whose view type equals NotificationModel's type get a list item holder; every other
     * type, including the divider, gets the divider holder.
     */
    private fun createViewHolder(p: ViewGroup, viewType: Int): RsHolder<*> {
        return if (viewType == NotificationModel.getType()) {
            NotificationListItem(p)
        } else {
            NotificationCenterDivideItem(p)
        }
    }

    private fun onEmptyRetry() {
    }

    /**
     * Each returned entry becomes a NotificationModel with the read flag inverted into an unread
     * count (read 1 gives 0, read 0 gives 1); a missing project id or h5 URL becomes an empty
     * string. The full items list is then set on the adapter.
     */
    private fun loadMore() {
        viewModel.getSingleNotificationList(
            "default",
            page + 1,
            pageSize
        ) { c, info ->
            if (c) {
                info?.list?.forEach {
                    items.add(
                        NotificationModel(
                            it.content.message_scheme.project_id ?: "",
                            it.content.message_scheme.h5_url ?: "",
                            it.content.message_scheme.show_nav,
                            it.message_id,
                            it.content.title,
                            it.content.content_preview, NotificationTimeHelper.formatNotificationTime(it.create_timestamp),
                            it.icon,
                            1 - it.read,
                            MessageResultUtil.toNotificationType(it.message_type)
                        )
                    )
                }
                postWrapped {
                    adapter.setModels(items)
                    if (info != null) {
                        page = info.page
                        // Example: with page 2 of total_page 2 returned, no-more-data is set and
                        // further load-more is blocked; with page 1 of 3 the load-more spinner is
                        // just finished.
                        if (info.page >= info.total_page) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                        }
                    }
                }
            } else {
                // On failure the spinner is finished and page is not advanced, so pulling again
                // retries the same page.
                postWrapped {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    ToastUtil.showShortMessage(getString(R.string.rs_text_net_disconnected))
                }
            }
        }
    }

    /**
     * The default list is requested only after the overview call succeeds. Items are filled under
     * a lock in this order: overview rows, a divider, then default rows, with the last argument
     * true only for the first row of each section. The adapter receives the list once, at the end;
     * if either call fails the adapter gets an empty list, which shows the empty view.
     */
    private fun refresh() {
        synchronized(items) { items.clear() }
        page = 1
        viewModel.getOverviewNotificationList { c, info ->
            if (c) {
                // A null result counts as zero unread.
                unreadCount = info?.unread_total ?: 0
                synchronized(items) {
                info?.list?.forEachIndexed { i, a ->
                    items.add(
                        NotificationModel(
                            "",
                            "",
                            true,
                            a.message_id,
                            a.title,
                            a.content,
                            NotificationTimeHelper.formatNotificationTime(a.create_timestamp),
                            a.icon,
                            a.unread_total,
                            MessageResultUtil.toNotificationType(a.message_type),
                            i == 0
                        )
                    )
                }
                }
                viewModel.getSingleNotificationList(
                    "default",
                    page,
                    pageSize
                ) { c, info ->
                    if (c) {
                        synchronized(items) {
                        // The divider is added even when the default list comes back empty.
                        items.add(NotificationItemDivideModel())
                        info?.list?.forEachIndexed { i, a ->
                            items.add(
                                NotificationModel(
                                    a.content.message_scheme.project_id ?: "",
                                    a.content.message_scheme.h5_url ?: "",
                                    a.content.message_scheme.show_nav,
                                    a.message_id,
                                    a.content.title,
                                    a.content.content_preview,
                                    NotificationTimeHelper.formatNotificationTime(a.create_timestamp),
                                    a.icon,
                                    1 - a.read,
                                    MessageResultUtil.toNotificationType(a.message_type),
                                    i == 0
                                )
                            )
                        }
                        }
                        postWrapped {
                            if (info != null) {
                                // Same paging rule as loadMore: reaching total_page sets
                                // no-more-data.
                                page = info.page
                                if (info.page >= info.total_page) {
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                                } else {
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                                }
                            }
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                            adapter.setModels(items)
                            updateAllReadVisibility()
                        }
                    } else {
                        postWrapped {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                            ToastUtil.showShortMessage(getString(R.string.rs_text_net_disconnected))
                            adapter.setModels(emptyList())
                        }
                    }
                }
            } else {
                postWrapped {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    ToastUtil.showShortMessage(getString(R.string.rs_text_net_disconnected))
                    adapter.setModels(emptyList())
                }
            }
        }
    }

    /**
     * 仅刷新首页
     */
    private fun refreshOverview() {
        viewModel.getOverviewNotificationList { c, info ->
            if (c) {
                // A missing unread_total keeps the previous total instead of zeroing it.
                unreadCount = info?.unread_total ?: unreadCount
                synchronized(items) {
                // Patches rows in place without rebuilding: for each channel returned, the first
                // NotificationModel of the same type gets the new unread count, time and preview;
                // channels with no matching row are skipped and the loop moves on.
                info?.list?.forEach { na ->
                    val find =
                        items.find { it is NotificationModel && it.notificationType == MessageResultUtil.toNotificationType(na.message_type) }
                            ?: return@forEach
                    (find as NotificationModel).unreadNumber = na.unread_total
                    find.time = NotificationTimeHelper.formatNotificationTime(na.create_timestamp)
                    find.subtitle = na.content
                }
                }
                // Failures of this call are ignored, so the list keeps its previous values.
                postWrapped {
                    adapter.notifyDataSetChanged()
                    updateAllReadVisibility()
                }
            }
        }
    }

    /**
     * 最新的默认通知与列表中的不一致时触发刷新布局
     */
    private fun refreshSingle() {
        // Reads page 1 of default notifications and compares its newest message id with the first
        // DEFAULT-type row in items. If there is no such row, or the ids differ, autoRefresh
        // starts the refresh listener and so a full refresh(); an empty list or a failed call
        // changes nothing.
        viewModel.getSingleNotificationList(
            "default",
            1,
            pageSize
        ) { c, info ->
            if (c && info != null) {
                info.list?.apply {
                    if (this.isNotEmpty()) {
                        val find =
                            items.find { it is NotificationModel && it.notificationType == NotificationModel.NotificationTypeEnum.DEFAULT } as NotificationModel?
                                ?: run {
                                    postWrapped {
                                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                                    }
                                    return@getSingleNotificationList
                                }
                        if (find.notificationId != this[0].message_id) {
                            postWrapped {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            }
                        }
                    }
                }
            }
        }
    }


    private fun updateAllReadVisibility() {
        // Enabled only while unreadCount is above zero.
        findViewById<TextView>(R.id.tv_all_read).setViewEnabled(unreadCount > 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first, so pushes that arrive while the list is still loading already reach
        // onPushShowEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        fetchDataCenterUrl()

        updateAllReadVisibility()

        // The adapter must exist before refresh() and initListeners(), since their callbacks and
        // listeners use it.
        adapter = RsAdapter(findViewById(R.id.recyclerView)) { parent, viewType ->
            createViewHolder(parent, viewType)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The empty layout is shown whenever the adapter holds no models, for example after a
        // failed refresh sets an empty list.
        adapter.setEmptyView(R.layout.layout_notification_empty) {
            onEmptyRetry()
        }
        refresh()
        initListeners()

        layoutManager = LinearLayoutManager(this).also {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = it
        }

        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds dimensionPx(2) of top space above the item at adapter position 0 only; all
                // other rows keep zero offsets.
                if (layoutManager.getPosition(view) == 0) {
                    outRect.top = dimensionPx(2)
                }
            }
        })
    }

    /**
     *  收到推送消息时需要做的事情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(event: OnPushShowEvent) {
        // Runs on the main thread; a "default" push checks whether the newest default notification
        // changed, and any other type only patches the overview rows.
        if (event.messageType == "default") {
            refreshSingle()
        } else {
            refreshOverview()
        }
    }

    override fun onResume() {
        super.onResume()
        // Updates overview counts each time the screen returns to the foreground, such as after
        // leaving a channel screen; while items is still empty no row matches and only unreadCount
        // can change.
        refreshOverview()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy() so no further push events reach the finishing
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
