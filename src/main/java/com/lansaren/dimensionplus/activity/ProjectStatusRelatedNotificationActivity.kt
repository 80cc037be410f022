/*
 * Shows a paged list of notifications for one message type, with the newest entries at the bottom;
 * each pull-to-refresh loads an older page and adds it above the current rows. onCreate wires the
 * adapter, layout, listeners and project service, then starts the first load. loadMoreUp asks
 * NotificationServiceVModel for the next page, converts each MessageResult through
 * toNotificationModel, prepends it to items, keeps one unread divider above the unread entries,
 * and then rebinds and scrolls on the main thread. Clicking a notification fetches its project
 * behind a loading dialog and passes the result to openProject. Subclasses can change sourceType,
 * toNotificationModel and openProject.
 */
package com.lansaren.dimensionplus.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.dpToPxInt
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.NewProjectNotificationDivideItem
import com.lansaren.dimensionplus.cards.ProjectNotificationListItem
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.model.MessageResult
import com.lansaren.dimensionplus.model.NotificationItemDivideModel
import com.lansaren.dimensionplus.model.ProjectNotificationModel
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.NotificationTimeHelper
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectStatusRelatedNotificationActivity : BaseRsActivity() {

    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Last page number the server confirmed; 0 means nothing is loaded yet, so the first request
     * asks for page 1.
     */
    private var page: Int = 0
    /**
     * One shared divider instance, so the remove-then-add in loadMoreUp keeps at most one divider
     * in items.
     */
    private val divideModel = NotificationItemDivideModel()
    private val pageSize = 10
    /**
     * Rows in display order, oldest first; loads only insert at index 0.
     */
    private val items = mutableListOf<IRsAdapterModel>()

    val notificationVModel: NotificationServiceVModel by viewModels()
    private val projectManageVModel: ProjectManageVModel by viewModels()

    fun initListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh(it)
        }
        // Uses adapter, so this must run after onCreate assigns it.
        adapter.setItemClickedListener { position, holder ->
            onItemClick(position, holder)
        }
    }

    /**
     * 刷新
     */
    private fun onRefresh(it: RefreshLayout) {
        loadMoreUp()
    }

    /**
     * 点击消息展开项目
     */
    private fun onItemClick(
        position: Int,
        holder: RsHolder<*>
    ) {
        // Guards against a position that no longer matches items.
        if (position >= items.size) {
            return
        }
        val notificationModel = items[position]
        // Only notification rows open a project; clicks on the divider are ignored.
        if (notificationModel is ProjectNotificationModel) {
            val loadingDialog = LoadingDialog.Builder(this).build()
            loadingDialog.show()
            runLoggedSafely {
                try {
                    val fetchProjectInfoPair = projectManageVModel.fetchProject(notificationModel.projectId)
                    // The dialog is dismissed before openProject runs, and it is also dismissed on
                    // failure, so it never stays open.
                    postWrapped {
                        loadingDialog.dismiss()
                    }
                    openProject(
                        notificationModel = notificationModel,
                        fetchProjectInfoPair = fetchProjectInfoPair
                    )
                } catch (e: Exception) {
                    // A failed fetch is only logged; the user sees no message.
                    postWrapped {
                        loadingDialog.dismiss()
                        RsLog.logDefault("点击项目通知消息跳转发生异常，e=" + e.message)
                    }
                }
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMoreUp() {
        notificationVModel.getSingleNotificationList(
            messageType = sourceType,
            page = page + 1,
            pageSize = pageSize
        ) { success, data ->
            if (success) {
                // A null payload counts as an empty page.
                val list = data?.list ?: emptyList()
                // This counts raw server entries, including any that toNotificationModel drops,
                // and it does not count the divider.
                val originItemCount = list.size
                list.forEach {
                    toNotificationModel(it)?.let {
                        items.add(0, it)
                    }
                    // Each unread entry moves the divider directly above itself. For a page [A
                    // unread, B read], items becomes [A], then [D, A], then [B, D, A]. The divider
                    // ends up above the last unread entry in server order.
                    if (it.read == 0) {
                        items.remove(divideModel)
                        items.add(0, divideModel)
                    }
                }
                postWrapped {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    adapter.setModels(items)
                    data?.run {
                        // page is only advanced after a successful load, so a failed refresh asks
                        // for the same page again.
                        this@ProjectStatusRelatedNotificationActivity.page = data.page
                        // Inside run, page resolves on data, which holds the same value just
                        // assigned.
                        if (page == 1) {
                            // The first page jumps to the newest row at the bottom, and every
                            // entry of this type is marked read on the server.
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
                            notificationVModel.setNotificationReadAll(
                                messageType = sourceType,
                                callback = {})
                        } else {
                            (findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).run {
                                // Puts row originItemCount at the top. With no dropped entries and
                                // no new divider, this is the row that was first before the
                                // prepend.
                                scrollToPositionWithOffset(originItemCount, 0)
                            }
                        }
                    }
                }
            } else {
                postWrapped {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    // Rebinds the unchanged items, so the list and empty view stay consistent
                    // after a failure.
                    adapter.setModels(items)
                    ToastUtil.showShortMessage(getString(R.string.rs_text_net_disconnected))
                }
            }
        }
    }

    /**
     * 转换接口获取的通知数据样式
     */
    open fun toNotificationModel(notificationMessage: MessageResult): ProjectNotificationModel? {
        // A missing project id or web URL becomes an empty string instead of null.
        val notificationModel = ProjectNotificationModel(
            notificationId = notificationMessage.message_id,
            projectId = notificationMessage.content.message_scheme.project_id ?: "",
            url = notificationMessage.content.message_scheme.h5_url ?: "",
            webHasNav = notificationMessage.content.message_scheme.show_nav,
            projectName = notificationMessage.content.project_name,
            title = notificationMessage.content.title,
            subtitle = notificationMessage.content.content_preview,
            deviceType = notificationMessage.content.device_name,
            time = NotificationTimeHelper.formatNotificationTime(
                notificationMessage.create_timestamp
            )
        )
        // Never null here; the nullable return lets overrides skip a message. The unread divider
        // still follows the message's read flag either way.
        return notificationModel
    }

    open fun openProject(
        notificationModel: ProjectNotificationModel,
        fetchProjectInfoPair: Pair<ProjectModel?, RsException?>
    ) {
        // The click is reported before the view model handles navigation.
        DigHelper.getInstance().reportProjectNotificationClick(
            notificationModel.projectId,
            notificationModel.title
        )
        notificationVModel.onProjectNotificationClicked(
            context = this,
            projectId = notificationModel.projectId,
            fromNotification = notificationModel.webHasNav,
            fetchProjectInfo = fetchProjectInfoPair
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        // View-type factory: ProjectNotificationModel.type gets a notification row, and any other
        // type gets the divider row.
        adapter = RsAdapter(findViewById(R.id.recyclerView)) { group, i ->
            if (i == ProjectNotificationModel.type) {
                return@RsAdapter ProjectNotificationListItem(group)
            } else {
                return@RsAdapter NewProjectNotificationDivideItem(group)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setEmptyView(R.layout.layout_notification_empty) {
            onEmptyPlaceholder()
        }

        initListeners()

        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Starts with page 1, because page is 0 at this point.
        loadMoreUp()

        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Both branches give every row the same 20dp top gap.
                when (layoutManager.getPosition(view)) {
                    0 -> outRect.top = dpToPxInt(20)
                    else -> outRect.top = dpToPxInt(20)
                }
            }

        })

        // Supplies the server that projectManageVModel.fetchProject uses in onItemClick.
        projectManageVModel.setService(object : ServerFactory() {
            override fun createServer(): IServer {
                return ProjectSearchServer()
            }
        })
    }


    private fun onEmptyPlaceholder() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_notification
    }

    /**
     * Sent as messageType both when loading pages and when marking all as read.
     */
    open val sourceType: String
        get() = "project"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(onPushShowEvent: OnPushShowEvent) {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
