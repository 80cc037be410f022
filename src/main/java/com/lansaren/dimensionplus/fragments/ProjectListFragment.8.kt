package com.lansaren.dimensionplus.fragments

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.LocationXY
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.GPSUtils
import com.lansaren.android.postWrapped
import com.lansaren.android.runDelayed
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.dp
import com.lansaren.android.structure.observeInFragment
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.event.OnDeleteProjectEvent
import com.lansaren.dimensionplus.event.OnPushClickedEvent
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.fragments.viewmodel.ProjectListViewModel
import com.lansaren.dimensionplus.gyroscope.GyroscopeManager
import com.lansaren.dimensionplus.init.PushInit
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.push.PushManager
import com.lansaren.dimensionplus.search.SearchProjectResultActivity
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.Gps2LocationUtil
import com.lansaren.dimensionplus.view.DialogController
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.lansaren.dimensionplus.widget.ConnectSpecificPoincarePopWindow
import com.lansaren.dimensionplus.widget.ProjectFuncDialog
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.calroto.android.permission.RsPermission
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.android.synthetic.main.layout_fragment_project_list.refreshLayout
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists the user's projects. It shows a cached list first, then server results, and reacts to push
 * clicks, uploads, downloads, identity changes and device messages.
 */
class ProjectListFragment : BaseFragment() {

    var mixResult: ProjectMixResult? = null

    // recyclerView的适配器
    private lateinit var adapter: RsAdapter


    private lateinit var layoutManager: LinearLayoutManager

    // 获取状态
    var isLoading = false
    var funcDialog: ProjectFuncDialog? = null
    var poincarePopWindow: ConnectSpecificPoincarePopWindow? = null

    private var isPaused = false

    private var isLoadingMore = false
    private var loadJob: Job? = null

    private val tag: String = "ProjectListFragment"

    var autoRefresh = false

    var isFiltered = false
    var currentKeyword: String = ""

    var currentKeyword2: String = ""

    private val dialogController by lazy {
        DialogController(this)
    }

    val projectManageVModel: ProjectManageVModel by lazy {
        ViewModelProvider(this)[ProjectManageVModel::class.java]
    }

    val projectQueueVModel: ProjectQueueVModel by lazy {
        ViewModelProvider(this)[ProjectQueueVModel::class.java]
    }

    private val notificationServiceVModel by lazy {
        NotificationServiceVModel.getInstance(requireActivity())
    }
    private val poincareDeviceVModel by lazy {
        ViewModelProvider(this)[PoincareDeviceVModel::class.java]
    }

    private val projectListViewModel by lazy {
        ViewModelProvider(this)[ProjectListViewModel::class.java]
    }

    var bannerResult: BannerResult = BannerResult()

    private val apiService by lazy {
        ApiService.getDefaultInstance()
    }

    private val apiServiceNew by lazy {
        ApiService.getNewInstance()
    }

    private val captureCallback = CaptureCallback(this)

    /**
     * EventBus delivers these on the main thread, so the dialogs and activity starts below run on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushClicked(onPushClickedEvent: OnPushClickedEvent) {
        PushInit.clearAlias()
        // A push click that arrives while more items are loading is dropped, not queued.
        if (isLoadingMore) return
        if (activity is MainActivity) {
            // 避免压入相同Activity上
            val intent = Intent(requireContext(), MainActivity::class.java)
            // CLEAR_TOP finishes any activities stacked above the existing MainActivity, so the
            // push lands on the list screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            // Push content is opened only when it was addressed to the identity currently in use;
            // otherwise the app is just brought to the list.
            if (onPushClickedEvent.isCurrentUserIdentity) {
                if (onPushClickedEvent.messageType == "project") {
                    val loadingDialog = LoadingDialog.Builder(requireContext()).build()
                    loadingDialog.show()
                    runLoggedSafely {
                        try {
                            val cloudProjectModel = projectManageVModel.fetchProject(onPushClickedEvent.projectId)
                            // The loading dialog is dismissed before the notification is handed
                            // off, and also in the catch branch, so it never stays on screen
                            // whichever way the fetch ends.
                            postWrapped { loadingDialog.dismiss() }
                            notificationServiceVModel.onProjectNotificationClicked(
                                    requireContext(),
                                    onPushClickedEvent.projectId,
                                    onPushClickedEvent.webHasNav,
                                    cloudProjectModel)
                        } catch (e: Exception) {
                            // On failure the exception message is shown as a toast; a null message
                            // gives an empty toast.
                            postWrapped {
                                loadingDialog.dismiss()
                                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else if (onPushClickedEvent.messageType == "comment") {
                    val loadingDialog = LoadingDialog.Builder(requireContext()).build()
                    loadingDialog.show()
                    runLoggedSafely {
                        try {
                            val cloudProjectModel = projectManageVModel.fetchProject(onPushClickedEvent.projectId)
                            postWrapped { loadingDialog.dismiss() }
                            notificationServiceVModel.onVRMessageNotificationClicked(
                                    requireContext(),
                                    onPushClickedEvent.projectId,
                                    onPushClickedEvent.url,
                                    onPushClickedEvent.webHasNav,
                                    cloudProjectModel)
                        } catch (e: Exception) {
                            postWrapped {
                                loadingDialog.dismiss()
                                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else if (onPushClickedEvent.messageType == "default") {
                    // 默认点击行为是打开获取到的网页
                    WebViewActivity.startWebViewActivity(requireContext(), onPushClickedEvent.url, "", onPushClickedEvent.webHasNav)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(onPushShowEvent: OnPushShowEvent) {
    }

    override fun onViewModelAvailable(view: View) {
        GyroscopeManager.getInstance().registerActivity(activity)
        checkPhoneShootForbid()
        // 列表初始化
        val recyclerView = findViewById(com.calroto.android.R.id.recyclerView) as RecyclerView
        // 设置列表的adapter
        adapter = ProjectAdapter(recyclerView, this) { viewGroup, viewType -> createHolder(viewGroup, viewType) }
        adapter.setHasStableIds(false)
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only the last row gets extra bottom space: 120dp while online, none offline, so
                // the final item can scroll clear of anything overlaying the list's bottom edge.
                if (layoutManager.getPosition(view) == adapter.data!!.size - 1) {
                    if (isOnline) {
                        outRect.bottom = 120.dp
                    } else {
                        outRect.bottom = 0.dp
                    }
                }
            }
        })
        // Only the search results screen gets this empty view; other hosts keep the adapter's
        // default.
        if (activity !is MainActivity) {
            if (activity is SearchProjectResultActivity) {
                adapter.setEmptyView(R.layout.layout_project_empty_2) {
                    // 屏蔽点击事件
                }
            }
        }
        adapter.setItemViewClickedListener { view, model, position, holder ->
            handleItemAction(view, model, position, holder)
        }
        refreshLayout.H(true)
        // J receives the load-more callback and K the refresh callback.
        refreshLayout.J { onLoadMore(it) }
        refreshLayout.K { onRefresh(it) }
        val loadLocalHomeListData = loadLocalHomeList()
        if (loadLocalHomeListData.isNotEmpty()) {
            // The cached list is shown after a 200 ms delay; an empty cache leaves the adapter
            // untouched until the network result arrives.
            runDelayed(200L) {
                adapter.setModels(loadLocalHomeListData)
            }
        }
        // A refresh replaces the list, while load-more results arrive separately and go through
        // onListLoaded.
        projectManageVModel.refreshResult.observe(this) {
            onProjectListLoaded(it)
        }
        projectManageVModel.loadMoreMixResult.observe(this) {
            onListLoaded(it)
        }
        // 监听创建项目
        projectManageVModel.createLocalProjectResult.observe(viewLifecycleOwner) {
            onProjectCreated(it)
        }
        // 监听删除项目
        projectManageVModel.deleteProjectResult.observe(this) {
            onProjectDeleted(it)
        }

        projectManageVModel.sortOptionResult.observe(this) {
            onSortOptionChanged(it)
        }
        projectQueueVModel.projectLiveData.observe(this) {
            updateProjectItem(it)
        }
        // 监测用户状态
        val userVModel = AccountVModel
        // 监听修改用户信息
        userVModel.userModel2.observe(this) {
            onUserChanged(it)
        }
        // 监听身份切换
        userVModel.currentIdentity.observe(this) {
            onIdentityChanged(it)
        }
        // 监听VR项目上传相关状态
        ProjectUploadVModel.projectData.observeForever {
            onUploadStateChanged(it)
        }
        ProjectUploadVModel.shootBZipResult.observeForever {
            reportShootResult(it)
        }
        poincareDeviceVModel.connectionMessageView.observe(this) {
            onPoincareMessage(it)
        }
        projectManageVModel.modifyProjectResult.observe(this) {
            onProjectClicked(it)
        }
        // Replays a push click that PushManager recorded before this fragment started observing,
        // so a cold start from a notification still opens its target.
        if (null != PushManager.pushClickedEvent) {
            onPushClicked(PushManager.pushClickedEvent!!)
        }
        ProjectDownloadManager.downloadResult.observe(this) {
            onDownloadResult(it)
        }
        observeInFragment(this, projectListViewModel.activeResultLiveData) { activeResultModel ->
            onActiveResourceChanged(activeResultModel)
        }
    }

    override fun layoutRes() = R.layout.layout_fragment_project_list

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(event: OnDeleteProjectEvent) {
        refreshLayout.l()
    }

    private fun getBannerList() {
        DataRepository.request(
                apiServiceNew.getBannerList(UserCenter.getInstance().userId)
        ) {
            postWrapped { bannerListLoaded(it) }
        }
    }

    private fun getSearchType(): String {
        // Whitespace-only counts as blank, so "  " still yields "project".
        if (currentKeyword2.isBlank()) {
            return "project"
        }
        return "search"
    }

    /**
     * Returns the first row whose serverId matches, or -1. Rows that are not ProjectMixResult, or
     * that have a null or empty serverId, are skipped, so an empty serverId argument never
     * matches.
     */
    private fun indexOfProject(serverId: String): Int {
        val list = adapter.data
        list.forEachIndexed { index, rsAdapterModel ->
            val projectServerId = (rsAdapterModel as? ProjectMixResult)?.serverId
            if (!projectServerId.isNullOrEmpty() && projectServerId == serverId) {
                return index
            }
        }
        return -1
    }

    /**
     * Returns "" when coarse location is not granted, location is unavailable, or no current fix
     * exists. Otherwise it returns street and street number joined with no separator, e.g. "Main
     * Road" and "12" give "Main Road12".
     */
    private fun getDefaultProjectName(): String {
        if (!RsPermission.getRuntime(requireActivity()).permission("android.permission.ACCESS_COARSE_LOCATION").isGranted()) {
            // 权限丢失，不处理
            return ""
        }
        if (GPSUtils.getInstance(context).isLocationAvailable) {
            val currentLocation = GPSUtils.getInstance(context).currentLocation
            if (null != currentLocation) {
                // LocationXY takes longitude first, then latitude.
                val gcjLatLng = LocationXY(currentLocation.longitude, currentLocation.latitude)
                DataRepository.prepare()
                val locationName = Gps2LocationUtil.getLocationName(gcjLatLng)
                RsLog.logDefault("获取地址作为默认项目名称:$locationName")
                return locationName.street + locationName.street_number
            }
        }
        return ""
    }
}
