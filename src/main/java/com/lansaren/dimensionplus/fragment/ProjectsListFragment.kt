/*
 * Shows the user's projects as a paged list that is fetched from the server through Retrofit and
 * fed into a RecyclerView adapter. Pull-to-refresh and load-more both call searchProjects, which
 * reads and updates the shared paging fields currentPage and totalPages. Callers can chain
 * resetPaging, filterByName and filterByTime before calling loadNextPage. Tapping a row or its
 * controls branches on the project's numeric status to open a local project, a web page or a VR
 * view, or to show an action sheet whose entries depend on PermissionUtil.hasPermission. Delete,
 * rename, cache clearing and upload change server or local state and then patch the adapter in
 * place, while EventBus events and ZipUploader's uploading map feed upload state back into the
 * list.
 */
package com.lansaren.dimensionplus.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cydetec.common.utils.text.TextUtil
import com.cydetec.common.vr.view.gyroscope.GyroscopeManager
import com.cydetec.common.vr.webview.VrWebviewActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.ProjectActivity
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.adapter.ProjectItemAdapter
import com.lansaren.dimensionplus.data.ProjectInfoStore
import com.lansaren.dimensionplus.eventmessage.ProjectEvent
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.ProjectListModel
import com.lansaren.dimensionplus.model.ProjectModel
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.RetrofitClient
import com.lansaren.dimensionplus.network.ZipUploader
import com.lansaren.dimensionplus.uitls.PermissionUtil
import com.lansaren.dimensionplus.uitls.PreferenceStore
import com.lansaren.dimensionplus.uitls.ToastUtils
import com.lansaren.dimensionplus.uitls.KeyboardUtil
import com.lansaren.dimensionplus.uitls.StorageManager2
import com.lansaren.dimensionplus.uitls.FileUtil
import com.lansaren.dimensionplus.uitls.ProjectUploader
import com.lansaren.dimensionplus.view.ActionSheetDialog
import com.lansaren.dimensionplus.view.ConfirmDialog
import com.lansaren.dimensionplus.view.CustomDialog
import com.lansaren.dimensionplus.view.InputDialog
import com.lansaren.dimensionplus.view.MessageDialog
import com.lansaren.dimensionplus.view.ProjectInfoDialog
import com.lansaren.dimensionplus.view.ShareDialog
import kotlinx.android.synthetic.main.fragment_project_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response
import java.io.File

class ProjectsListFragment : BaseFragment() {
    private val fileManager: StorageManager2
    /**
     * Passed as the status argument of every search request and never changed in this class.
     */
    private var searchStatus = 2

    private val projectItemAdapter: ProjectItemAdapter by lazy {
        ProjectItemAdapter(context)
    }

    private var name = ""
    private var startTime = ""
    private var endTime = ""
    /**
     * Starts at 100 so that early requests pass the page > totalPages guard before the server
     * reports its real page count; resetPaging restores this value.
     */
    private var totalPages = 100
    /**
     * Holds the last page the server confirmed, and loadNextPage requests currentPage + 1, so 0
     * means the next request fetches page 1.
     */
    private var currentPage = 0
    /**
     * Set through setRefreshListener and notified on pull-to-refresh before the list reloads.
     */
    var refreshListener: RefreshListener? = null
        private set
    /**
     * resetAndLoad restarts paging and fetches data only when this is true; it is set from outside
     * through setNeedsReload.
     */
    private var needsReload = false
    /**
     * Decides which empty layout is inflated when a search returns zero results.
     */
    private var searching = false
    /**
     * Kept so that setupViews, which runs on every resetAndLoad, can remove the previous scroll
     * listener before adding a new one instead of stacking duplicates.
     */
    private var footerScrollListener: RecyclerView.OnScrollListener? = null

    companion object {

        private val TAG = ProjectsListFragment::class.java.simpleName
        /**
         * Number of projects requested per page.
         */
        private var PAGE_SIZE = 10
    }

    init {
        fileManager = StorageManager2.getInstance()
    }

    override fun onCreate(bundle: Bundle?) {
        // The fragment stays subscribed until onDestroy, and onReceiveMsg receives the events.
        EventBus.getDefault().register(this)
        super.onCreate(bundle)
    }

    override fun onResume() {
        super.onResume()
        // Gyroscope registration is paired with unregister in onPause, so it is held only while
        // the fragment is resumed.
        GyroscopeManager.getInstance().register(activity)
    }

    override fun onPause() {
        super.onPause()
        GyroscopeManager.getInstance().unregister(activity)
    }

    override fun loadData() {
        resetAndLoad()
    }

    /**
     * Runs the base loadData, rewires the list, adapter and listeners, and fetches page 1 only
     * when needsReload is set; otherwise the adapter keeps its current rows.
     */
    fun resetAndLoad() {
        super.loadData()
        setupViews()
        if (needsReload) {
            resetPaging().loadNextPage()
        }
    }

    fun setNeedsReload(value: Boolean) {
        needsReload = value
    }
    
    fun isSearching() = searching
    
    fun setSearching(value: Boolean) {
        searching = value
    }

    private fun setupViews() {

        rv_project.run {
            layoutManager = LinearLayoutManager(this@ProjectsListFragment.context)
        }

        rv_project.adapter = projectItemAdapter
        // Dispatches on the id of the tapped child view; positions whose item is not a
        // ProjectModel are ignored.
        projectItemAdapter.setOnItemChildClickListener { adapter, view, position ->
            val o = adapter.getItem(position)
            if (o is ProjectModel) {
                val model = o as ProjectModel
                when (view.id) {
                    R.id.card_display_photo -> handleItemClick(model, view)

                    R.id.layout_more -> showOperationMenu(model, position)

                    R.id.iv_project_state -> {
                        val status = model.getStatus()
                        // Status 2 shows the server's error message, or a fixed fallback text when
                        // that message is empty, and status 1031 shows a fixed upload-failure
                        // dialog; a tap on the state icon does nothing for any other status.
                        if (status == 2) {
                            var error_message = model.getError_message()
                            if (TextUtil.isEmpty(error_message)) {
                                error_message = "项目处理发生了错误 \n 请反馈项目编号至“示例客服”公众号"
                            }

                            MessageDialog(context)!!.setTitleText("处理失败信息")
                                .setMessageText(error_message)
                                .setButtonText("确定")!!
                                .show()
                        } else if (status == 1031) {
                            MessageDialog(context)!!.setTitleText("上传失败")
                                .setMessageText("失败")
                                .setButtonText("确定")!!
                                .show()
                        }
                    }

                    R.id.layout_share -> showInfoDialog(model)

                    R.id.layout_upload -> uploadProject(model)

                    else -> {
                        ToastUtils.show("点歪了")
                    }
                }
            }
        }

        // Refresh clears the time filters but keeps the name filter, notifies the listener and
        // then reloads from page 1.
        layout_refresh.setOnRefreshListener { refreshLayout ->
            startTime = ""
            endTime = ""
            refreshListener?.refresh()
            resetPaging().loadNextPage()
        }
        // Load-more continues from currentPage, so it depends on the previous response having
        // updated that field.
        layout_refresh.setOnLoadMoreListener { refreshLayout ->
            loadNextPage()
        }

        footerScrollListener?.let { rv_project.removeOnScrollListener(it) }
        footerScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 滑动到最后一项时添加底部留白
                val layoutManager = recyclerView.layoutManager ?: return
                // Takes the last child that is currently laid out, which is not necessarily the
                // adapter's last item, so the adapter position is checked separately below.
                val childCount = layoutManager.childCount
                val childAt = layoutManager.getChildAt(childCount - 1) ?: return
                val bottom = childAt.bottom
                val padding = recyclerView.bottom - recyclerView.paddingBottom
                val position = layoutManager.getPosition(childAt)

                // The footer is added only when the last visible child's bottom equals the list's
                // bottom minus its bottom padding, that child is the adapter's final item, and the
                // data is non-empty, which keeps an empty list without a footer.
                if (bottom == padding && position == layoutManager.itemCount - 1 && projectItemAdapter.data.size != 0) {
                    val view = View(context)
                    // The footer is a blank view of 70dp converted to pixels, for example 210px at
                    // a density of 3.
                    view.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, KeyboardUtil.dpToPx(
                            context,
                            70f
                        ).toInt()
                    )
                    projectItemAdapter.setFooterView(view)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        }
        rv_project.addOnScrollListener(footerScrollListener!!)

    }

    /**
     * Builds one of two tables keyed by project status: users with permission get publish and
     * VR-related entries, and others get rename and info entries. An unlisted status returns null,
     * and showOperationMenu then shows nothing. For example, status 4 without permission gives six
     * entries, starting with the capture-edit entry.
     */
    private fun buildMenuItems(projectModel: ProjectModel): Array<String>? {
        val menuArray: Array<String>?
        if (PermissionUtil.hasPermission()) {
            when (projectModel.getStatus()) {
                1, 5 -> menuArray = arrayOf("发布项目", "删除项目", "清除缓存")
                2 -> menuArray = arrayOf("发布项目", "删除项目", "清除缓存", "生成VR")
                4 -> menuArray = arrayOf("发布项目", "修改拍摄", "项目反馈", "删除项目", "清除缓存", "生成VR")
                0, 1020, 1031 -> menuArray = arrayOf("发布项目", "删除项目", "清除缓存", "生成VR")
                else -> menuArray = null
            }
        } else {
            when (projectModel.getStatus()) {
                0, 1, 2 -> menuArray = arrayOf("编辑名称", "项目信息", "清除缓存", "删除项目")
                4, 5 -> menuArray = arrayOf("修改拍摄", "项目反馈", "编辑名称", "项目信息", "清除缓存", "删除项目")
                1020, 1031 -> menuArray = arrayOf("编辑名称", "项目信息", "清除缓存", "删除项目")
                else -> menuArray = null
            }
        }

        return menuArray
    }

    private fun openFeedback(projectFeedBackUrl: String){
        // A null or empty feedback URL opens nothing.
        if (!TextUtil.isEmpty(projectFeedBackUrl)) {
            WebViewActivity.start(context, projectFeedBackUrl, "项目反馈")
        }
    }

    /**
     * 重命名
     * @param projectId
     * @param content
     */
    private fun renameProject2(projectId: String, content: String){
        // On code 0, searches the adapter data in a straight line for the first row whose
        // project_id matches, renames that row, refreshes only it and then shows the server's
        // status text. A null response or a non-zero code changes nothing and shows nothing.
        val apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())!!.create(ApiService::class.java)
        apiService.renameProject(projectId, content, "")
            .subscribe(object : ApiCallback<BaseResultModel<Any>>(){
                override fun onResponse(t: BaseResultModel<Any>?, response: Response<BaseResultModel<Any>>, throwable: Throwable?) {
                    super.onResponse(t, response, throwable)
                    // The response can arrive after the fragment has detached, and in that case
                    // the UI is left alone.
                    if (context == null) return
                    if (t != null) {
                        if (t.code == 0) {
                            val data = projectItemAdapter!!.data
                            var size = data.size
                            val itemCount = size
                            var i = 0
                            while (i < itemCount) {
                                val temp = data[i]
                                val tempId = temp.getProject_id()
                                if (tempId == projectId) {
                                    data[i].setName(content)
                                    projectItemAdapter!!.refreshNotifyItemChanged(i)
                                    break
                                }
                                i++
                            }
                            ToastUtils.show(t.status)
                        }
                    }
                }
            })
    }

    private fun showInfoDialog(model: ProjectModel) {
        // Returns silently when the fragment is not attached to an activity.
        val activity = activity ?: return
        var shareDialog = ShareDialog(activity, model)
        shareDialog.showAt(view)
    }

    private fun uploadProject(projectModel: ProjectModel){
        // Guards run in order: local project info must exist, it must have at least one scan, and
        // the uploader must find its files. Each failure shows a toast and stops.
        val projectInfoModel = ProjectInfoStore.getProjectInfo(projectModel.getProject_id()) ?: run {
            ToastUtils.show("本地项目不存在")
            return
        }

        if (projectInfoModel.getScansArray().size == 0) {
            ToastUtils.show("项目无点云")
            return
        }
        projectInfoModel.updateSP()
        val uploader = ProjectUploader()
        if (!uploader.checkFiles(projectInfoModel)) {
            ToastUtils.show("上传失败,文件不存在")
            return
        }

        // Unchanged content is offered a re-upload only when the status is 2; for any other status
        // it is rejected with a toast. Changed content always gets the standard confirmation text.
        val reUpload = uploader.hasChanged(projectInfoModel)
        var confirmText = "即将开始项目上传，期间不能对项目进行操作是否确认上传?"
        if (!reUpload) {
            if (projectModel.getStatus() == 2) {
                confirmText = "处理失败，是否重新上传"
            } else {
                ToastUtils.show("内容未做变更，请勿重复上传")
                return
            }
        }

        var dialog = ConfirmDialog(context!!)
        dialog
            .builder()
            .setTitleText("生成VR")
            .setMessageText(confirmText)!!
            .setNegativeButton("取消", null)!!
            .setPositiveButton("确定", UploadClickListener(uploader))!!
            .show()
    }

    /**
     * Nested class with no reference to the fragment; it only carries the uploader whose project
     * id it sends.
     */
    internal class UploadClickListener(var uploader : ProjectUploader) : View.OnClickListener {

        override fun onClick(v: View) {
            // 通知上传服务开始上传该项目
            val message = Message.obtain(
                ZipUploader.getInstance(),
                ZipUploader.UPLOAD_MSG_INIT,
                uploader.projectInfoModel.getProjectId()
            )
            message.sendToTarget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's own bus registration is released together with the fragment's.
        projectItemAdapter!!.unregisterBus()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sets currentPage to 0 so the next load fetches page 1, and turns refresh and load-more back
     * on after an empty result or a no-more-data state disabled them. Safe calls cover the case
     * where the view is not created yet. It returns this for chains such as
     * resetPaging().loadNextPage().
     */
    fun resetPaging(): ProjectsListFragment {
        currentPage = 0
        totalPages = 100
        layout_refresh?.setEnableRefresh(true)
        layout_refresh?.setEnableLoadMore(true)
        return this
    }

    /**
     * Only stores the name filter; it takes effect on the next loadNextPage.
     */
    fun filterByName(name: String): ProjectsListFragment {
        this.name = name
        return this
    }

    fun filterByTime(start_time: String, end_time: String): ProjectsListFragment {
        startTime = start_time
        endTime = end_time
        return this
    }

    /**
     * Always sorts by create_time descending. For example, after page 3 has loaded, this requests
     * page 4 with 10 items.
     */
    fun loadNextPage() = searchProjects(
        searchStatus,
        currentPage + 1,
        PAGE_SIZE,
        "create_time",
        "desc",
        name,
        startTime,
        endTime
    )

    private fun searchProjects(
        status: Int,
        page: Int,
        pageSize: Int,
        sort_field: String,
        sort_type: String,
        name: String,
        start_time: String,
        end_time: String
    ) {
        // With totalPages 3 and currentPage 3, the requested page 4 is greater than 3, so the
        // footer shows no more data and a toast appears without any network request.
        if (page > totalPages) {
            layout_refresh.finishLoadMoreWithNoMoreData()
            ToastUtils.show("全部数据加载完毕")
            return
        }
        val apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())!!.create(ApiService::class.java)
        apiService.searchProjec(
            status, page, pageSize, sort_field, sort_type,
            name, start_time, end_time
        ).subscribe(object : ApiCallback<BaseResultModel<ProjectListModel>>() {

            override fun onResponse(
                t: BaseResultModel<ProjectListModel>?,
                response: Response<BaseResultModel<ProjectListModel>>,
                throwable: Throwable?
            ) {
                // The view or context may be gone by the time the response arrives, and the
                // callback then does nothing.
                if (layout_refresh == null || context == null) return
                if (t != null && t.code == 0 && t.data != null) {
                    val projectListModel = t.data!!
                    // Rows for projects that ZipUploader is currently uploading get status 1030
                    // and the locally tracked progress, replacing what the server returned.
                    val uploadingMap = ZipUploader.getInstance().uploadingMap
                    for (projectModel in projectListModel.getResult()) {
                        if (uploadingMap.containsKey(projectModel.getProject_id())) {
                            projectModel.setStatus(1030)
                            val progress = uploadingMap[projectModel.getProject_id()]
                            if (progress != null) projectModel.setUploadProgress(progress)
                        }
                    }
                    // A total of 0 clears the data, shows an empty view, ends both loading states
                    // and disables refresh. It returns before the paging fields are touched.
                    if (projectListModel.getTotal() == 0) {
                        val layoutId =if (searching) R.layout.layout_project_search_empty else R.layout.layout_project_empty
                        val emptyView = LayoutInflater.from(context).inflate(layoutId, null) as ViewGroup
                        projectItemAdapter!!.setNewData(null)
                        projectItemAdapter!!.setEmptyView(emptyView as View?)
                        layout_refresh.finishRefresh()
                        layout_refresh.finishLoadMore()
                        layout_refresh.setEnableRefresh(false)
                        return
                    } else if (projectListModel.getPage() == 1) {
                        projectItemAdapter!!.setNewData(projectListModel.getResult())
                        layout_refresh.finishRefresh()
                    } else {
                        projectItemAdapter!!.addData(projectListModel.getResult())
                        layout_refresh.finishLoadMore(true)
                    }
                    totalPages = projectListModel.getTotal_pages()
                    currentPage = projectListModel.getPage()
                } else {
                    // On failure or a non-zero code, both indicators end as failed and paging
                    // stays unchanged, so the next load asks for the same page again.
                    layout_refresh.finishRefresh(false)
                    layout_refresh.finishLoadMore(false)
                }
            }

        })
    }

    private fun openDetailPage(projectModel: ProjectModel) {
        // Opens only when the project has a non-empty detail URL.
        if (!TextUtil.isEmpty(projectModel.getProject_detail_url())) {
            Log.d(TAG + "detail数据为：", projectModel.getProject_detail_url())
            WebViewActivity.start(
                activity, projectModel.getProject_detail_url(),
                "发布项目"
            )
        }
    }

    //进入项目
    fun enterProject(projectModel: ProjectModel){

        // Status 1 is blocked. If the local files are missing, a dialog asks first and on confirm
        // still loads the project and opens ProjectActivity; otherwise the project loads and opens
        // directly. The 0, 2 and 1020 branch of handleItemClick follows the same steps.
        if (projectModel.getStatus() == 1) {
            ToastUtils.show("项目正在处理中，无法进入")
            return
        }
        val fileManager = fileManager
        if (!fileManager.isProjectExist(projectModel)) {
            CustomDialog.Builder(context, 0)
                .setMessageText("项目在本地不存在")
                .setCancelListener(CustomDialog.Builder.CancelListener { })
                .setButtonListener(
                    object : CustomDialog.Builder.ButtonListener {
                        override fun btnClicked(view: View) {
                            fileManager.loadProject(projectModel)
                            Log.d(TAG, "project:" + projectModel!!.toString())
                            if (activity != null) {
                                val activity = activity as FragmentActivity
                                ProjectActivity.start(activity, projectModel)
                            }
                        }
                    }
                )
                .create()
                .show()
        } else {
            fileManager.loadProject(projectModel)
            if (activity != null) {
                val activity = activity as FragmentActivity
                ProjectActivity.start(activity, projectModel)
            }
        }


    }

    //删除项目
    protected fun deleteProject(position: Int, projectModel: ProjectModel) {
        // The row and local files are removed only after the server reports code 0 and the
        // position is still inside the adapter data. If the position is out of range, nothing
        // happens and no toast is shown.
        Log.d(TAG, "delete in position $position")
        val apiService = RetrofitClient
            .getRetrofit(ApiConfig.getBaseUrl())!!.create(ApiService::class.java)
        apiService.removeProject(projectModel!!.getProject_id())
            .subscribe(object : ApiCallback<BaseResultModel<Any>>() {
                override fun onResponse(
                    t: BaseResultModel<Any>?,
                    response: Response<BaseResultModel<Any>>,
                    throwable: Throwable?
                ) {
                    if (context == null) return
                    if (t != null && t.code == 0) {
                        if (position < projectItemAdapter!!.data.size) {
                            projectItemAdapter!!.remove(position)
                            val fileManager = fileManager

                            // Local project data lives in a folder named "." plus the project id
                            // under the project directory; that folder and the matching preference
                            // entry are deleted together.
                            val file = File(
                                fileManager.getProjectDir(),
                                "." + projectModel!!.getProject_id()
                            )
                            Log.d(
                                TAG,
                                "projectFolder " + file.absolutePath + "," + file.exists()
                            )
                            FileUtil.deleteFile(file.absolutePath)
                            PreferenceStore.remove(projectModel!!.getProject_id())
                            ToastUtils.show("删除成功")
                        }
                    } else {
                        // Shown for a null response or any non-zero code.
                        ToastUtils.show("删除时，服务器错误")
                    }
                }
            })
    }

    //清除缓存
    private fun clearProjectCache(position: Int, projectModel: ProjectModel) {
        val manager = fileManager
        // Returns quietly when there is no project directory. The row stays in the list and is
        // only refreshed afterwards.
        if (manager.getProjectDir() == null) return

        val file = File(manager!!.getProjectDir(), "." + projectModel!!.getProject_id())
        Log.d(
            TAG, "projectFolder " + file.absolutePath + "," +
                    file.exists()
        )
        FileUtil.deleteFile(file.absolutePath)
        PreferenceStore.remove(projectModel.getProject_id())
        ToastUtils.show("清除缓存成功")
        projectItemAdapter.refreshNotifyItemChanged(position)
    }

    //处理点击事件
    private fun handleItemClick( projectModel: ProjectModel,  view: View) {
        // Status 4 opens the preview page only for users with permission and a non-empty preview
        // URL. Statuses 0, 2 and 1020 open the local project, status 1 only shows a toast, and
        // status 5 opens the VR view when its URL is non-empty. Any other status is ignored.
        when (projectModel.getStatus()) {
            4 -> if (PermissionUtil.hasPermission() && !TextUtil.isEmpty(
                    projectModel.getProject_preview_url()
                )
            ) {
                WebViewActivity.start(
                    context, projectModel.getProject_preview_url(), projectModel.getName()
                )
            }
            0, 2, 1020 -> {
                val manager = fileManager

                if (!manager.isProjectExist(projectModel)) {
                    CustomDialog.Builder(context, 0)
                        .setMessageText("项目在本地不存在")
                        .setCancelListener(CustomDialog.Builder.CancelListener { })
                        .setButtonListener(
                            object : CustomDialog.Builder.ButtonListener {
                                override fun btnClicked(view: View) {
                                    fileManager.loadProject(projectModel)
                                    Log.d(TAG, "project:" + projectModel!!.toString())
                                    if (activity != null) {
                                        val activity = activity as FragmentActivity
                                        ProjectActivity.start(activity, projectModel)
                                    }
                                }
                            }
                        )
                        .create()
                        .show()
                } else {
                    manager.loadProject(projectModel)
                    if (activity != null) {
                        val activity = activity as FragmentActivity
                        ProjectActivity.start(activity, projectModel)
                    }
                }

            }

            1 -> ToastUtils.show("项目正在处理中，无法进入")

            5 -> if (!TextUtil.isEmpty(projectModel.getVr_url())) {
                // Without work info, only the VR URL is passed; with it, the title picture URL and
                // the tapped view are passed as well.
                if (projectModel.getWork_info() == null) {
                    VrWebviewActivity.start(activity, projectModel.getVr_url())
                } else {
                    val workInfo = projectModel.getWork_info()
                    VrWebviewActivity.start(
                        activity as Activity?, projectModel.getVr_url(), workInfo!!.getTitle_picture_url(), view
                    )
                }
            }

            else -> {
            }
        }
    }

    fun setRefreshListener(listener: RefreshListener) {
        this.refreshListener = listener
    }

    /**
     * Runs on the main thread. Type 3 loads the event's project and opens ProjectActivity, the two
     * other listed types only show upload success or failure toasts, and unlisted types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(eventMessage_p: ProjectEvent) {
        when (eventMessage_p.getType()) {
            3 -> {
                val projectModel = eventMessage_p.projectModel
                fileManager.loadProject(projectModel)
                if (activity != null) {
                    ProjectActivity.start(activity as Activity, projectModel)
                }
            }
            26626050 -> ToastUtils.show("上传成功")
            26626051 -> ToastUtils.show("上传失败")
        }
    }

    /**
     * Implemented by the host and called on pull-to-refresh before the list reloads.
     */
    interface RefreshListener {
        fun refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_list
    }

    private fun showOperationMenu(model: ProjectModel, position: Int) {
        val menuArray = buildMenuItems(model)
        // A null or empty menu, or a detached fragment, shows no sheet.
        if (menuArray == null || menuArray.isEmpty()) return

        val context = context ?: return

        ActionSheetDialog(context)
            .builder()
            .setItems(menuArray, {
                // Dispatches on the tapped item's tag compared with the label text, so these
                // strings must match buildMenuItems exactly or the tap falls to the empty else
                // branch.
                when (it.tag as String) {
                    "删除项目" -> {
                        // Deletion goes through a confirmation dialog, and only its positive
                        // button calls deleteProject with the row position captured when the menu
                        // was opened.
                        ConfirmDialog(context)
                            .builder()
                            .setTitleText("删除项目")
                            .setMessageText("项目删除后，VR链接将失效，且不可恢复，请谨慎操作。")!!
                            .setPositiveButton("确认删除",{
                                deleteProject(position, model)
                            })
                            .setNegativeButton("取消",null)!!
                            .show()
                    }
                    "清除缓存" -> {
                        ConfirmDialog(context)
                            .builder()
                            .setTitleText("清除缓存")
                            .setMessageText("清除缓存后，该项目的本地文件将被全部清除且无法恢复")!!
                            .setPositiveButton("确认清除"
                            ,{
                                clearProjectCache(position, model)
                            })
                            .setNegativeButton("取消",null)
                            .show()
                    }
                    "发布项目" -> {
                        openDetailPage(model)
                    }
                    "修改拍摄" -> {
                        enterProject(model)
                    }
                    "项目反馈" -> {
                        openFeedback(model.getFeedback_url())
                    }
                    "生成VR" -> {
                        uploadProject(model)
                    }
                    "编辑名称" -> {
                        // The text entered in the dialog is passed unchanged to renameProject2
                        // along with this row's project id.
                        InputDialog(context)
                            .builder()
                            .setTitleText("编辑项目名称")
                            .setCallback(object : InputDialog.Callback {
                                override fun onConfirm(content: String) {
                                    val projectId = model.getProject_id()
                                    renameProject2(projectId, content)
                                }
                            }).show()
                    }
                    "项目信息" -> {
                        ProjectInfoDialog(context).builder()
                            .setTitleText("项目信息").setProject(model).show()

                    }
                    else -> {
                    }
                }
            })
            ?.show()
    }
}
