/*
 * Shows how much local storage project data uses and lets the user free it. On each resume the
 * activity scans every entry under the project root twice. The first pass splits usage by whether
 * the project's identity matches the current user. The second pass runs after asking the server
 * for a clear list, and sorts the current user's bytes into cleanable, deletable and cache
 * figures. The fetched ClearListModel is kept in a field that updateStorageViews, the list
 * launchers and clearCache all read, so the manage buttons stay disabled until a fetch succeeds.
 * Every clean action deletes project directories and records, then calls onResume again to rebuild
 * all figures.
 */
package com.lansaren.dimensionplus.mine.storage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import com.lansaren.android.disableView
import com.lansaren.android.enableView
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.toDimensionPx
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ClearListModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.CleanCacheDialog
import com.ellario.android.viewmodel.ProjectManageVModel
import com.calroto.android.commonutils.SafeClickListener
import org.json.JSONObject

class StorageManageActivity : BaseRsActivity() {

    /**
     * Sent as the CLEAR_TYPE extra to StorageProjectListActivity. CLEAN goes with the server's
     * cleanable ids; DELETE goes with its deletable ids plus the user's local-only projects.
     */
    enum class ClearType(val value: Int) {
        CLEAN(0),
        DELETE(1)
    }

    private val viewModelLazy = ViewModelLazy(ProjectManageVModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    /**
     * Holds the result of the latest clear-list fetch and is replaced on every onResume. After a
     * failed fetch it is a freshly built ClearListModel, which is what the buttons and clearCache
     * then read.
     */
    private var clearListModel: ClearListModel = ClearListModel()

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_manage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //自定义标题显示格式
        val tvInfo: TextView = findViewById(R.id.tv_storage_status_content)
        // Placeholder text only; onResume rebuilds this line from the same two strings with the
        // real sizes.
        tvInfo.text = "${getString(R.string.rs_text_storage_status_content_rsvr)} | ${getString(R.string.rs_text_storage_status_content_phone)}"
        findViewById<ImageView>(com.calroto.android.R.id.iv_back).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    finish()
                }
            })
        }
        //一键清理
        findViewById<TextView>(R.id.tv_process_finish_project_storage_all_clear).apply {
            setOnClickListener(object:SafeClickListener(){
                override fun onSafeClick(v: View) {
                    DigHelper.getInstance().reportStoragePageClick(1)
                    // Each option hands a time window to clearFinishedProjects, which sends it to
                    // the server as the clear-list filter: 1 month, 3 months, or 0 with an empty
                    // unit for all. The report codes are 1, 2 and 3 for those choices and 0 for
                    // cancel.
                    CleanCacheDialog(this@StorageManageActivity)
                        .setClearOneMonthCallback {
                            clearFinishedProjects(1, "month")
                            DigHelper.getInstance().reportOneKeyCleanPageClick(1)
                        }
                        .setClearThreeMonthCallback {
                            clearFinishedProjects(3, "month")
                            DigHelper.getInstance().reportOneKeyCleanPageClick(2)
                        }
                        .setClearAllCallback {
                            clearFinishedProjects(0, "")
                            DigHelper.getInstance().reportOneKeyCleanPageClick(3)
                        }
                        .setCancelCallback {
                            DigHelper.getInstance().reportOneKeyCleanPageClick(0)
                        }.show()
                }
            })
        }
        //已完成管理
        findViewById<TextView>(R.id.tv_process_finish_project_storage_manage).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The view is re-enabled only in the posted block that starts the list screen,
                    // so repeated taps cannot launch it twice while sizes are summed.
                    v.disableView()
                    DigHelper.getInstance().reportStoragePageClick(2)
                    runLoggedSafely {
                        // Sizes come from the canClean ids of the clear list that onResume stored
                        // last.
                        val (all, need) = collectCleanableSizes()
                        postWrapped {
                            val intent = Intent(this@StorageManageActivity, StorageProjectListActivity::class.java)
                            intent.putExtra("CLEAR_TYPE", ClearType.CLEAN.value)
                            intent.putExtra("SERVER_PROJECTS", all.toString())
                            intent.putExtra("NATIVE_PROJECTS", need.toString())
                            this@StorageManageActivity.startActivity(intent)
                            v.enableView()
                        }
                    }
                }
            })
        }
        //其他工程管理
        findViewById<TextView>(R.id.tv_other_project_storage_manage).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    v.disableView()
                    DigHelper.getInstance().reportStoragePageClick(3)
                    runLoggedSafely {
                        // SERVER_PROJECTS gets the canDelete server ids with their sizes, and
                        // NATIVE_PROJECTS gets the current user's local-only projects keyed by
                        // local project id.
                        val (all, need) = collectLocalOnlySizes()
                        postWrapped {
                            val intent = Intent(this@StorageManageActivity, StorageProjectListActivity::class.java)
                            intent.putExtra("CLEAR_TYPE", ClearType.DELETE.value)
                            intent.putExtra("SERVER_PROJECTS", all.toString())
                            intent.putExtra("NATIVE_PROJECTS", need.toString())
                            this@StorageManageActivity.startActivity(intent)
                            v.enableView()
                        }
                    }
                }
            })
        }
        //清理缓存
        findViewById<TextView>(R.id.tv_cache_project_storage_all_clear).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    DigHelper.getInstance().reportStoragePageClick(4)
                    clearCache()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        var myIdentityTotalBytes = 0L
        var otherIdentityTotalBytes = 0L
        var totalUsedBytes = 0L
        var needClearProjectBytes = 0L // 可以清理的工程
        var cleanedClearProjectBytes = 0L // 纯本地或可删除的工程
        var cacheBytes = 0L
        // Free bytes on the data partition, used for the remaining-space text and for the
        // low-space colour check.
        val totalAvailableBytes = StatFs(Environment.getDataDirectory().path).freeBytes
        //隐藏进度条
        findViewById<ProgressBar>(R.id.pb_storage_detail).apply {
            visibility = View.INVISIBLE
        }
        // 请求1. 获取本地总用量、以及本人、他人的本地用量
        runLoggedSafely {
            // Entries with no project model count toward neither identity. The rest are split by
            // comparing their identity with the current user's.
            ProjectFileManager.getRootDir()?.listFiles()?.forEach { projectDir ->
                val projectId = projectDir.name
                val project = ProjectDataManager.getProjectModel(projectId)
                project?.apply {
                    if(project.identity == UserCenter.getIdentity()) {
                        myIdentityTotalBytes += FileUtils2.getDirectorySize(projectDir)
                    } else {
                        otherIdentityTotalBytes+=FileUtils2.getDirectorySize(projectDir)
                    }
                }
            }
            postWrapped {
                findViewById<TextView>(R.id.tv_current_id_storage).apply {
                    text = FileSizeUtils.formatSize(myIdentityTotalBytes)
                }
                findViewById<TextView>(R.id.tv_other_id_storage).apply {
                    text = FileSizeUtils.formatSize(otherIdentityTotalBytes)
                }
                // Set only inside this posted callback, for the on-screen total.
                totalUsedBytes = myIdentityTotalBytes + otherIdentityTotalBytes

                //总占用
                findViewById<TextView>(R.id.tv_storage_status).apply {
                    val textContent = FileSizeUtils.formatSize(totalUsedBytes)
                    val ss = SpannableString(textContent)
                    // Assumes the formatted size has a space between number and unit. For example,
                    // a text of 1.5 GB draws 1.5 at size 47 and the unit part at size 18.
                    ss.setSpan(AbsoluteSizeSpan(47.toDimensionPx()), 0, ss.indexOf(" "), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    ss.setSpan(AbsoluteSizeSpan(18.toDimensionPx()), ss.indexOf(" "), ss.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    text = ss
                }
                //总量底部展示
                findViewById<TextView>(R.id.tv_storage_status_content).apply {
                    // The regex swaps a whitespace followed by digits, dots, dashes, pipes or
                    // spaces and then GB for a space plus the measured size. The resource's sample
                    // figure is thus replaced while its surrounding words are kept.
                    val myTotalText = getText(R.string.rs_text_storage_status_content_rsvr).replace("\\s[0-9|\\.|\\-|\\s]+GB".toRegex(), " ${FileSizeUtils.formatSize(totalUsedBytes)}")
                    val remainingText =
                        getText(R.string.rs_text_storage_status_content_phone).replace("\\s[0-9|\\.|\\-|\\s]+GB".toRegex(), " ${FileSizeUtils.formatSize(totalAvailableBytes)}")
                    val mSpannableString = SpannableString("$myTotalText | $remainingText")
                    // Greys only the first pipe character, the separator added between the two
                    // halves.
                    mSpannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#D8D8D8")),
                        mSpannableString.indexOf("|"),
                        mSpannableString.indexOf("|") + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                    )
                    // 小于500M 显示橙色
                    if (totalAvailableBytes < 500 * 1024 * 1024) {
                        // 500 * 1024 * 1024 is 524,288,000 bytes. With 400 MiB free, the whole
                        // remaining-space half turns orange.
                        mSpannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#FF8426")),
                            mSpannableString.indexOf(remainingText),
                            mSpannableString.indexOf(remainingText) + remainingText.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                        )
                    }
                    text = mSpannableString
                }
            }
        }
        //请求获取所有已完成工程
        updateStorageViews(isFetchingClearList = true, "- GB", "- GB", "- GB")
        runLoggedSafely {
            // On failure clearList is a fresh model and exception is set. The scan below still
            // runs, but only its cache figure is shown.
            val (clearList,exception) = fetchClearListModel(0, "")
            var reportMyBytes = 0L
            var reportOtherBytes = 0L
            // Stored before the scan so the button handlers and updateStorageViews use this
            // fetch's lists.
            this@StorageManageActivity.clearListModel = clearList
            ProjectFileManager.getRootDir()?.listFiles()?.forEach { projectDir ->
                val projectId = projectDir.name
                val project = ProjectDataManager.getProjectModel(projectId)
                project?.apply {
                    val dirBytes = FileUtils2.getDirectorySize(projectDir)
                    if(project.identity == UserCenter.getIdentity()) {
                        reportMyBytes += dirBytes
                        // Projects without a server id are local-only and count as deletable,
                        // along with the server's canDelete ids. The checks run in order, so an id
                        // present in canClean is counted only as cleanable.
                        if(project.serverProjectId.isEmpty()){
                            cleanedClearProjectBytes+=dirBytes
                        } else {
                            val serverProjectId = project.serverProjectId
                            if(clearList.canClean.contains(serverProjectId)) {
                                needClearProjectBytes += dirBytes
                            } else if (clearList.canDelete.contains(serverProjectId)) {
                                cleanedClearProjectBytes+=dirBytes
                            } else if(clearList.notFound.contains(serverProjectId)) {
                                // Ids the server did not find count as cache, and clearCache
                                // deletes them. A current-user project that was downloading is not
                                // sent to the server and matches no list, so it adds to
                                // reportMyBytes but to no figure.
                                cacheBytes += dirBytes
                            }
                        }
                    } else {
                        reportOtherBytes += dirBytes
                    }
                }

            }
            // trash也算缓存
            val trashDir = ProjectFileManager.getTrashDir()
            if(trashDir!=null){
                cacheBytes+=FileUtils2.getDirectorySize(trashDir)
            }
            postWrapped {
                // 获取清理列表失败
                if (exception != null) {
                    // Passing true keeps the manage and one-key clean buttons disabled after a
                    // failed fetch, and no exposure event is reported.
                    updateStorageViews(true, "- GB", "- GB", FileSizeUtils.formatSize(cacheBytes))
                } else {
                    // The reported total is summed from this second scan, not from the on-screen
                    // totalUsedBytes.
                    updateStorageViews(false, FileSizeUtils.formatSize(needClearProjectBytes), FileSizeUtils.formatSize(cleanedClearProjectBytes), FileSizeUtils.formatSize(cacheBytes))
                    // 上报埋点
                    DigHelper.getInstance().reportStoragePageExpose(
                        reportMyBytes + reportOtherBytes, totalAvailableBytes, reportMyBytes, reportOtherBytes,
                        needClearProjectBytes, cleanedClearProjectBytes, cacheBytes)
                }
            }
        }
    }

    /**
     * Maps each canClean server id to getServerProjectDiskUsage. The result reflects whatever
     * clearListModel onResume last stored, so it can lag behind files changed since then.
     */
    private fun collectCleanableSizes(): Pair<JSONObject, JSONObject> {
        val allDirs = JSONObject()
        val needDownloadDirs = JSONObject()
        clearListModel.canClean.forEach { projectId ->
            val size = ProjectFileManager.getServerProjectDiskUsage(projectId)
            allDirs.put(projectId, size)
        }
        return Pair(allDirs, needDownloadDirs)
    }

    /**
     * Returns the pair as (server sizes, local sizes) to match the SERVER_PROJECTS and
     * NATIVE_PROJECTS extras. A failure while scanning is only logged, and the ids found before it
     * are still sized. Local-only means no server id and the current user's identity.
     */
    private fun collectLocalOnlySizes(): Pair<JSONObject, JSONObject> {
        val allProjectList = ArrayList<String>()
        val localProjects = JSONObject()
        val serverProjects = JSONObject()
        try{
            ProjectFileManager.getRootDir()?.listFiles()?.forEach { projectDir ->
                RsLog.logDefault("查找纯本地项目${projectDir.absolutePath}")
                val project = ProjectDataManager.getProjectModel(projectDir.name)
                project?.apply {
                    if (project.serverProjectId.isEmpty() && project.identity == UserCenter.getIdentity()) {
                        RsLog.logDefault("找到查找纯本地项目 ${project.projectId}")
                        allProjectList.add(project.projectId)
                    }
                }
            }
        }
        catch (ex : Exception){
            RsLog.logDefault("查找纯本地项目失败 ${ex.message}")
        }
        // 计算项目大小
        clearListModel.canDelete.forEach { projectId ->
            val size = ProjectFileManager.getServerProjectDiskUsage(projectId)
            serverProjects.put(projectId, size)
        }

        allProjectList.forEach { projectId ->
            val size = ProjectFileManager.getNativeProjectDiskUsage(projectId)
            localProjects.put(projectId, size)
        }
        return  Pair(serverProjects, localProjects)
    }

    /**
     * The three strings fill the finished, other and cache figures in that order. Disabled buttons
     * are drawn at 0.3 alpha and enabled ones at full alpha.
     */
    private fun updateStorageViews(isFetchingClearList:Boolean,finishedProjectStorage:String?,unfinishedProjectStorage:String?,cacheProjectStorage:String?){
        findViewById<TextView>(R.id.tv_process_finish_project_storage).apply { text = finishedProjectStorage }
        findViewById<TextView>(R.id.tv_other_project_storage).apply { text = unfinishedProjectStorage }
        findViewById<TextView>(R.id.tv_cache_project_storage).apply { text = cacheProjectStorage }

        //一键清理
        val cleanButton = findViewById<TextView>(R.id.tv_process_finish_project_storage_all_clear)
        cleanButton.apply {

            // One-key clean needs a finished fetch and at least one cleanable id in the stored
            // clear list.
            isEnabled = isFetchingClearList == false && clearListModel.canClean.isNotEmpty()
            alpha = if(isEnabled) 1.0f else 0.3f
        }
        //已完成管理
        val processButton = findViewById<TextView>(R.id.tv_process_finish_project_storage_manage)
        processButton.apply {
            isEnabled = isFetchingClearList==false
            alpha = if(isEnabled) 1.0f else 0.3f
        }
        // 其他的删除按钮
        val otherButton = findViewById<TextView>(R.id.tv_other_project_storage_manage)
        otherButton.apply {
            isEnabled = isFetchingClearList==false
            alpha = if(isEnabled) 1.0f else 0.3f
        }
        val cacheButton = findViewById<TextView>(R.id.tv_cache_project_storage_all_clear)
        cacheButton.apply {
            // Enabled whenever the cache text is not blank, so both placeholders and formatted
            // sizes enable it.
            isEnabled = !cacheProjectStorage.isNullOrBlank()
            alpha = if(isEnabled) 1.0f else 0.3f
        }
    }

    /**
     * Sends the current user's server project ids with the time window and returns the server's
     * lists paired with null. Any failure is logged, shows a network-error toast through
     * postWrapped, and returns a freshly built model paired with the exception. When there is no
     * root dir, no request is made and the fresh model comes back with null.
     */
    private fun fetchClearListModel(clearTimeValue: Int, clearTimeUnit: String): Pair<ClearListModel,Exception?> {
        var clearListModel = ClearListModel()
        try {
            ProjectFileManager.getRootDir()?.let { rootDir ->
                val allProjectList = ArrayList<String>()
                rootDir.listFiles()?.forEach { file ->
                    RsLog.logDefault("getClearListModel find file ${file.absolutePath}")
                    val project = ProjectDataManager.getProjectModel(file.name)
                    project?.apply {
                        if (project.serverProjectId.isNotEmpty() && this.identity == UserCenter.getIdentity()) {
                            RsLog.logDefault("getCacheListModel加入请求 ${project.serverProjectId}")
                            // Projects still downloading are left out of the request, so the
                            // server never marks them for cleaning or deletion.
                            if(ProjectDataManager.getProjectDownloadStatus(project.serverProjectId) != DownloadStatus.DOWNLOADING) {
                                allProjectList.add(project.serverProjectId)
                            } else {
                                RsLog.logDefault("getCacheListModel ${project.serverProjectId} 正在下载中，忽略")
                            }
                        }
                    }
                }
                // An empty id list sends a lone comma instead of an empty parameter. For example,
                // ids a and b are sent as a,b.
                val param = if (allProjectList.isNullOrEmpty()) "," else allProjectList.joinToString(",")
                RsLog.logDefault("getClearListModel return ids $param")
                val res = DataRepository.fetchImmediate(DataRepository.api().getClearList(param, clearTimeValue, clearTimeUnit))
                // An error or missing data is thrown into the catch below, so callers see a single
                // failure path.
                if (res.data == null || res.error != null) {
                    RsLog.logDefault("getClearListModel failed error=${res.error} data=${res.data} ")
                    throw Exception("接口异常error=${res.error} data=${res.data}")
                }

                clearListModel = res.data
            }
        } catch (ex: Exception) {
            RsLog.logDefault("getClearListModel failed ${ex.message}")
            postWrapped {
                ToastUtil.showDialogToast(getString(R.string.network_error))
            }
            return Pair(clearListModel,ex)
        }
        return Pair(clearListModel,null)
    }


    /**
     * Deletes the trash dir, then each notFound project's mapped local directory and its record,
     * then logs older than two hours. It toasts success or failure, and always dismisses the
     * dialog and calls onResume to recompute every figure. The notFound ids come from the clear
     * list stored at the last onResume.
     */
    private fun clearCache() {
        val dialog = CommonLoadingDialog(this).apply {
            setDesc(getString(R.string.rs_text_storage_clearing))
            setCancelable(false)
        }
        postWrapped { dialog.show2() }
        runLoggedSafely {
            try {
                ProjectFileManager.getTrashDir()?.deleteRecursively()
                clearListModel.notFound.forEach { mSN->
                    val localProjectId = ProjectDataManager.getMappedProjectId(mSN)
                    FileUtils2.deleteDirectory(ProjectFileManager.getProjectDir(localProjectId))
                    ProjectDataManager.deleteProject(localProjectId, mSN)
                }
                // 1000 * 3600 * 2 is 7,200,000 ms, so logs older than two hours before now are
                // removed.
                RsLog.deleteLogsBefore(System.currentTimeMillis() - 1000 * 3600 * 2)
                postWrapped {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_detail_clear_success))
                }
            } catch (ex: Exception) {
                postWrapped {
                    RsLog.logDefault("toClear failed2 ${ex.message}")
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_clear_failed))
                }
            } finally {
                postWrapped {
                    dialog.dismiss2()
                    onResume()
                }
            }
        }

    }

    /**
     * Fetches a fresh clear list for the chosen window instead of using the stored field. A failed
     * fetch returns silently, because fetchClearListModel already showed the network toast. An
     * empty canClean shows a nothing-to-clear toast. Otherwise each cleanable project's local
     * directory and record are deleted, and the screen is refreshed.
     */
    private fun clearFinishedProjects(clearTimeValue:Int,clearTimeUnit:String){
        runLoggedSafely {
            val (clearList,ex) = fetchClearListModel(clearTimeValue,clearTimeUnit)
            if(ex != null) return@runLoggedSafely
            if(clearList.canClean.isNullOrEmpty()){
                postWrapped {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_no_project_to_be_cleared))
                }
                return@runLoggedSafely
            }
            val dialog = CommonLoadingDialog(this).apply {
                setDesc(getString(R.string.rs_text_storage_clearing))
                setCancelable(false)
            }
            postWrapped { dialog.show2() }
            try {
                // An exception stops the loop. Projects deleted before it stay deleted, and the
                // failure toast is shown.
                clearList.canClean.forEach { mSN->
                    val localProjectId = ProjectDataManager.getMappedProjectId(mSN)
                    FileUtils2.deleteDirectory(ProjectFileManager.getProjectDir(localProjectId))
                    ProjectDataManager.deleteProject(localProjectId, mSN)
                }
                postWrapped {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_detail_clear_success))
                }
            } catch (ex: Exception) {
                postWrapped {
                    RsLog.logDefault("toClear failed2 ${ex.message}")
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_clear_failed))
                }
            } finally {
                postWrapped {
                    dialog.dismiss2()
                    // The refresh is skipped once the activity is destroyed, since the dialog may
                    // finish after the user has left.
                    if(!isDestroyed)onResume()
                }
            }
        }
    }
}
