/*
 * Lets the user pick scan points of one local project and delete their raw capture files and
 * recorded upload status. onCreate reads the project id, builds the views and then calls
 * loadProjectData, which loads the ProjectModel on the IO dispatcher and fills ScanAdapter. Each
 * checkbox toggle reported by the adapter updates selectedScanIds, and that set drives the count
 * label and the clean button. The clean button opens a confirm dialog and then performClean, which
 * processes the selected ids one after another through cleanScan while a progress dialog runs, and
 * ends with a summary dialog that closes the activity. All state belongs to the activity, and the
 * coroutine scope is cancelled in onDestroy.
 */
package com.lansaren.android.capture.tool

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CleanScanActivity : AppCompatActivity() {

    /**
     * Assigned in parseIntent before any other code reads it; onCreate returns early when no
     * non-empty value could be assigned.
     */
    private lateinit var projectId: String
    /**
     * Stays null until the load coroutine finishes, and also when loading failed; performClean
     * returns without doing anything while it is null.
     */
    private var projectModel: ProjectModel? = null

    private lateinit var layoutTitleBar: ConstraintLayout
    private lateinit var ivBack: ImageView
    private lateinit var rvScans: RecyclerView
    private lateinit var tvSelectedCount: TextView
    private lateinit var btnClean: Button

    private lateinit var adapter: ScanAdapter

    /**
     * Non-null only between showLoading and hideLoading, so updateLoading does nothing outside
     * that window.
     */
    private var loadingDialog: ProgressDialog? = null

    // 已选中的点位ID集合
    private val selectedScanIds = mutableSetOf<String>()

    /**
     * Uses the Main dispatcher so coroutine bodies can touch views directly. SupervisorJob keeps
     * one failed child from cancelling the others, and onDestroy cancels the scope manually to end
     * its lifetime with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    companion object {
        // The extra key must match the one parseIntent reads, or the activity finishes
        // immediately.
        fun start(context: Context, projectId: String) {
            val intent = Intent(context, CleanScanActivity::class.java).apply {
                putExtra("extra_project_id", projectId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView, so no layout is inflated for a launch without a usable
        // project id.
        if (!parseIntent()) {
            finish()
            return
        }
        setContentView(R.layout.js_activity_clean_scan)
        setupStatusBar()
        // Order matters: initViews assigns layoutTitleBar and adapter, which setupWindowInsets and
        // the load coroutine then use.
        initViews()
        setupWindowInsets()
        loadProjectData()
    }

    /**
     * 解析启动参数
     */
    private fun parseIntent(): Boolean {
        // When the extra is missing, the elvis return leaves the function before projectId is
        // assigned; an empty string is assigned but then rejected by the check below.
        projectId = intent.getStringExtra("extra_project_id") ?: return false
        RsLog.I("[CleanScan] parseIntent projectId=$projectId")
        return projectId.isNotEmpty()
    }

    /**
     * 设置状态栏
     */
    private fun setupStatusBar() {
        // statusBarColor needs API 21 and the light-status-bar flag needs API 23, which makes the
        // icons dark on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The assignment replaces any other systemUiVisibility flags that were set before.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * 标题栏适配状态栏高度
     */
    private fun setupWindowInsets() {
        // Sets the title bar's top padding to the status bar height and keeps its other paddings.
        // The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(layoutTitleBar) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            view.setPadding(view.paddingLeft, insets.top, view.paddingRight, view.paddingBottom)
            windowInsets
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        layoutTitleBar = findViewById(R.id.layout_title_bar)
        ivBack = findViewById(R.id.iv_back)
        rvScans = findViewById(R.id.rv_scans)
        tvSelectedCount = findViewById(R.id.tv_selected_count)
        btnClean = findViewById(R.id.btn_clean)

        ivBack.setOnClickListener { finish() }

        // 设置RecyclerView
        rvScans.layoutManager = LinearLayoutManager(this)
        // The set ignores duplicates, so repeated callbacks for the same id do no harm; for
        // example, selecting A and B and then deselecting A leaves {B} and a count of 1.
        adapter = ScanAdapter { scanId, isSelected ->
            if (isSelected) {
                selectedScanIds.add(scanId)
            } else {
                selectedScanIds.remove(scanId)
            }
            updateSelectionUi()
        }
        rvScans.adapter = adapter

        // 清理按钮点击
        btnClean.setOnClickListener {
            showConfirmDialog()
        }
    }

    /**
     * 加载项目数据
     */
    private fun loadProjectData() {
        RsLog.I("[CleanScan] loadProjectData 开始加载项目数据 projectId=$projectId")
        // The coroutine starts on main. withContext runs the model lookup on IO and resumes on
        // main before the adapter and toasts are touched.
        scope.launch {
            projectModel = withContext(Dispatchers.IO) {
                // An exception becomes null, so a failed load and a missing model both take the
                // finish branch below.
                try {
                    val model = ProjectDataManager.getProjectModel(projectId)
                    RsLog.I("[CleanScan] loadProjectData 加载成功 projectName=${model?.projectName} deviceType=${model?.deviceType}")
                    model
                } catch (e: Exception) {
                    RsLog.I("[CleanScan] loadProjectData 加载失败 error=${e.message}")
                    null
                }
            }

            // 获取点位列表
            val model = projectModel
            // projectModel is a mutable property and cannot be smart-cast, so the local copy is
            // what gets the non-null check.
            if (model != null) {
                val scanInfos = buildScanInfos(model)
                RsLog.I("[CleanScan] loadProjectData 获取点位列表 deviceType=${model.deviceType} scanCount=${scanInfos.size}")
                scanInfos.forEach { info ->
                    RsLog.I("[CleanScan] loadProjectData 点位: scanId=${info.scanId} status=${info.status}")
                }
                // setData is called even for an empty list; the toast below is the only sign that
                // there is nothing to select.
                adapter.setData(scanInfos)

                if (scanInfos.isEmpty()) {
                    RsLog.I("[CleanScan] loadProjectData 点位列表为空")
                    Toast.makeText(this@CleanScanActivity, "暂无点位数据", Toast.LENGTH_SHORT).show()
                }
            } else {
                RsLog.I("[CleanScan] loadProjectData projectModel为空，关闭页面")
                Toast.makeText(this@CleanScanActivity, "加载项目数据失败", Toast.LENGTH_SHORT).show()
                // Closes the page when the model could not be loaded; the toast was shown just
                // before.
                finish()
            }
        }
    }

    /**
     * 构建点位列表
     */
    private fun buildScanInfos(model: ProjectModel): List<ScanInfo> {
        val deviceType = model.deviceType
        // Only POINCARE reads dynamicScanModels; every other device type, including GALOIS, reads
        // scanModels.
        return when (deviceType) {
            DeviceType.POINCARE -> {
                model.dynamicScanModels.map { ScanInfo.fromDynamicScanModel(it) }
            }
            else -> {
                model.scanModels.map { ScanInfo.fromScanModel(it) }
            }
        }
    }

    /**
     * 更新选中状态UI
     */
    private fun updateSelectionUi() {
        tvSelectedCount.text = "已选择 ${selectedScanIds.size} 个点位"
        // The button can be pressed only while at least one id is selected, so showConfirmDialog
        // never lists an empty set after a toggle.
        btnClean.isEnabled = selectedScanIds.isNotEmpty()
    }

    /**
     * 显示确认对话框
     */
    private fun showConfirmDialog() {
        RsLog.I("[CleanScan] showConfirmDialog 显示确认对话框 selectedScans=${selectedScanIds.joinToString(",")}")
        // One bullet line per id, in the set's iteration order (mutableSetOf keeps insertion
        // order); the same order is used later for cleaning.
        val message = selectedScanIds.joinToString("\n") { "• $it" }
        AlertDialog.Builder(this)
            .setTitle("确认清理")
            .setMessage("即将清理以下 ${selectedScanIds.size} 个点位的原始数据和上传状态：\n\n$message\n\n清理后可重新从云端拉取数据，此操作不可恢复！")
            .setPositiveButton("确认清理") { _, _ ->
                RsLog.I("[CleanScan] showConfirmDialog 用户确认清理")
                // The work starts only from the positive button; cancelling leaves files and
                // preferences unchanged.
                performClean()
            }
            .setNegativeButton("取消") { _, _ ->
                RsLog.I("[CleanScan] showConfirmDialog 用户取消清理")
            }
            .show()
    }

    /**
     * 执行清理
     */
    private fun performClean() {
        // A silent return when the model never loaded; the button is not disabled in that case.
        val model = projectModel ?: return
        val deviceType = model.deviceType

        RsLog.I("[CleanScan] performClean 开始清理 projectId=${model.projectId} deviceType=$deviceType scanCount=${selectedScanIds.size}")

        // Disabled to block repeated taps; it is never re-enabled here because the result dialog
        // finishes the activity.
        btnClean.isEnabled = false
        btnClean.text = "清理中..."

        // The progress maximum equals the number of selected ids, and updateLoading moves the
        // progress from 1 up to that number.
        showLoading("正在清理数据...", selectedScanIds.size)

        scope.launch {
            val results = mutableListOf<CleanResult>()
            var current = 0

            // The ids are cleaned one at a time: each cleanScan finishes on IO before the next id
            // starts, so with three ids the progress shows 1/3, 2/3, 3/3.
            selectedScanIds.forEach { scanId ->
                current++
                updateLoading(current, selectedScanIds.size, scanId)
                RsLog.I("[CleanScan] performClean 清理点位 scanId=$scanId ($current/${selectedScanIds.size})")

                // cleanScan catches its own exceptions, so one failed scan is recorded and the
                // loop continues with the rest.
                val result = withContext(Dispatchers.IO) {
                    cleanScan(model, scanId, deviceType)
                }
                results.add(result)
                RsLog.I("[CleanScan] performClean 点位清理结果 scanId=$scanId success=${result.success} filesCleaned=${result.filesCleaned} spCleaned=${result.spCleaned} error=${result.error}")
            }

            // The progress dialog is dismissed before the non-cancelable result dialog opens.
            hideLoading()

            RsLog.I("[CleanScan] performClean 清理完成 总数=${results.size} 成功=${results.count { it.success }} 失败=${results.count { !it.success }}")
            showCleanResult(results)
        }
    }

    /**
     * 清理单个点位
     */
    private fun cleanScan(
        model: ProjectModel,
        scanId: String,
        deviceType: DeviceType
    ): CleanResult {
        // Starts as failed with zero counts; success becomes true only after both steps return
        // without throwing.
        val result = CleanResult(scanId = scanId)

        // Files are removed first and preferences second. If the file step throws, the preference
        // step is skipped; if the preference step throws, the file count already stored is kept in
        // the result.
        try {
            // 1. 删除原始数据文件
            result.filesCleaned = cleanScanFiles(model.projectId, scanId, deviceType)

            // 2. 清理上传状态
            result.spCleaned = cleanUploadStatus(model, scanId, deviceType)

            result.success = true
        } catch (e: Exception) {
            result.success = false
            // Falls back to a fixed text when the exception has no message.
            result.error = e.message ?: "未知错误"
        }

        return result
    }

    /**
     * 清理点位原始数据文件
     */
    private fun cleanScanFiles(projectId: String, scanId: String, deviceType: DeviceType): Int {
        var cleaned = 0
        // A missing project directory or scan directory returns 0 without throwing, so that scan
        // still counts as a success.
        val projectDir = ProjectFileManager.getProjectDir(projectId)
        if (projectDir == null) {
            RsLog.I("[CleanScan] cleanScanFiles 获取项目目录失败 projectId=$projectId")
            return 0
        }
        // The scan's files are expected in a subfolder of the project directory named exactly by
        // scanId.
        val scanDir = projectDir.resolve(scanId)
        RsLog.I("[CleanScan] cleanScanFiles 点位目录 path=${scanDir.absolutePath} exists=${scanDir.exists()}")
        if (!scanDir.exists()) {
            RsLog.I("[CleanScan] cleanScanFiles 点位目录不存在，跳过")
            return 0
        }

        when (deviceType) {
            com.lansaren.android.model.DeviceType.POINCARE -> {
                // POINCARE：清理 productFiles 目录
                val productFilesDir = scanDir.resolve("productFiles")
                RsLog.I("[CleanScan] cleanScanFiles [POINCARE] productFiles目录 path=${productFilesDir.absolutePath} exists=${productFilesDir.exists()}")
                // cleaned grows by the number of direct entries listed before deletion, whatever
                // deleteRecursively returns; for example, two files plus one subfolder add 3.
                if (productFilesDir.exists() && productFilesDir.isDirectory) {
                    val files = productFilesDir.listFiles()
                    val fileCount = files?.size ?: 0
                    RsLog.I("[CleanScan] cleanScanFiles [POINCARE] 准备删除 $fileCount 个文件")
                    files?.forEach { file ->
                        RsLog.I("[CleanScan] cleanScanFiles [POINCARE] 删除文件: ${file.name} size=${file.length()}")
                    }
                    val deleteResult = productFilesDir.deleteRecursively()
                    RsLog.I("[CleanScan] cleanScanFiles [POINCARE] 删除productFiles文件夹 result=$deleteResult")
                    cleaned += fileCount
                }
            }
            com.lansaren.android.model.DeviceType.GALOIS -> {
                // GALOIS：删除 .tar 文件
                val tarFiles = scanDir.listFiles()?.filter { it.name.endsWith(".tar") }
                RsLog.I("[CleanScan] cleanScanFiles [GALOIS] 找到 ${tarFiles?.size ?: 0} 个.tar文件")
                tarFiles?.forEach { file ->
                    val deleteResult = file.delete()
                    RsLog.I("[CleanScan] cleanScanFiles [GALOIS] 删除文件: ${file.name} size=${file.length()} result=$deleteResult")
                    // Only deletions that return true are counted. The else branch below repeats
                    // this logic and differs only in its log tag.
                    if (deleteResult) cleaned++
                }
            }
            else -> {
                // 其他设备：删除 .tar 文件
                val tarFiles = scanDir.listFiles()?.filter { it.name.endsWith(".tar") }
                RsLog.I("[CleanScan] cleanScanFiles [OTHER] 找到 ${tarFiles?.size ?: 0} 个.tar文件")
                tarFiles?.forEach { file ->
                    val deleteResult = file.delete()
                    RsLog.I("[CleanScan] cleanScanFiles [OTHER] 删除文件: ${file.name} size=${file.length()} result=$deleteResult")
                    if (deleteResult) cleaned++
                }
            }
        }

        RsLog.I("[CleanScan] cleanScanFiles 完成 删除文件数=$cleaned")
        return cleaned
    }

    /**
     * 清理上传状态（按设备区分策略）
     * - POINCARE：移除 key 包含 scanId 的 SP 条目
     * - 其他：从 UploadedInfo JSON 中各字段移除 scanId
     */
    private fun cleanUploadStatus(model: ProjectModel, scanId: String, deviceType: DeviceType): Int {
        // For POINCARE the count is the number of removed preference keys; for other devices it is
        // 1 if the stored JSON was rewritten and 0 otherwise.
        var cleaned = 0
        val context = applicationContext
        RsLog.I("[CleanScan] cleanUploadStatus 开始清理上传状态 scanId=$scanId deviceType=$deviceType")

        when (deviceType) {
            DeviceType.POINCARE -> {
                // POINCARE：key 包含 scanId 的 SP 条目全部移除
                val spFileName = "PoincareDeviceFileIsUploaded-${model.projectId}"
                RsLog.I("[CleanScan] cleanUploadStatus [POINCARE] SP文件名=$spFileName")
                val sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
                val editor = sp.edit()
                val keysToRemove = mutableListOf<String>()

                // Keys are collected first and then removed through the editor. Any key whose text
                // contains scanId as a substring is selected.
                sp.all.keys.forEach { storedKey ->
                    if (storedKey.contains(scanId)) {
                        keysToRemove.add(storedKey)
                    }
                }

                RsLog.I("[CleanScan] cleanUploadStatus [POINCARE] 找到 ${keysToRemove.size} 个包含scanId的key")
                keysToRemove.forEach { key ->
                    RsLog.I("[CleanScan] cleanUploadStatus [POINCARE] 删除key: $key")
                    editor.remove(key)
                    cleaned++
                }
                // apply updates the in-memory preferences at once and writes the file
                // asynchronously.
                editor.apply()
            }
            else -> {
                // 其他设备：解析 UploadedInfo 并逐字段移除 scanId
                val serverProjectId = model.serverProjectId
                // With no serverProjectId there is no key to build, so the result stays 0 and
                // nothing else happens.
                if (serverProjectId.isEmpty()) {
                    RsLog.I("[CleanScan] cleanUploadStatus [OTHER] serverProjectId为空，跳过")
                } else {
                    // The key is built from serverProjectId and stored in the shared "share_data"
                    // file, not in a per-project file.
                    val spKey = "uploadedScans-$serverProjectId::PROJECT"
                    RsLog.I("[CleanScan] cleanUploadStatus [OTHER] SP文件名=share_data key=$spKey")
                    val sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
                    val jsonStr = sp.getString(spKey, null)
                    if (jsonStr != null) {
                        RsLog.I("[CleanScan] cleanUploadStatus [OTHER] 原始JSON长度=${jsonStr.length}")
                        val newJson = removeScanFromUploadedInfo(jsonStr, scanId)
                        // The comparison is on the serialized strings. A parse failure returns the
                        // input unchanged, so it also leads to no write and a count of 0.
                        if (newJson != jsonStr) {
                            RsLog.I("[CleanScan] cleanUploadStatus [OTHER] JSON已更新 新长度=${newJson.length}")
                            sp.edit().putString(spKey, newJson).apply()
                            cleaned++
                        } else {
                            RsLog.I("[CleanScan] cleanUploadStatus [OTHER] JSON未变化，scanId可能不存在于UploadedInfo中")
                        }
                    } else {
                        RsLog.I("[CleanScan] cleanUploadStatus [OTHER] SP中没有找到对应的key")
                    }
                }
            }
        }

        RsLog.I("[CleanScan] cleanUploadStatus 完成 清理SP条数=$cleaned")
        return cleaned
    }

    /**
     * 从 UploadedInfo JSON 中各字段移除指定 scanId
     */
    private fun removeScanFromUploadedInfo(json: String, scanId: String): String {
        return try {
            // The four remove calls run inside the log string templates, so they take effect when
            // each message is built; removing one of these log lines would also remove that
            // deletion.
            val gson = Gson()
            val uploadedInfo = gson.fromJson(json, UploadedInfo::class.java)
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 解析UploadedInfo scansInfo=${uploadedInfo.scansInfo.size} scansInfoNew=${uploadedInfo.scansInfoNew.size}")
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 从scansInfo移除 scanId=$scanId result=${(uploadedInfo.scansInfo as MutableList<String>).remove(scanId)}")
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 从scansInfoNew移除 scanId=$scanId result=${uploadedInfo.scansInfoNew.remove(scanId)}")
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 从scansSizeInfo移除 scanId=$scanId result=${uploadedInfo.scansSizeInfo.remove(scanId) != null}")
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 从totalSizeInfo移除 scanId=$scanId result=${uploadedInfo.totalSizeInfo.remove(scanId) != null}")
            // Serializes the modified object back to JSON, and this string replaces the stored
            // value.
            gson.toJson(uploadedInfo)
        } catch (e: Exception) {
            RsLog.I("[CleanScan] removeScanFromUploadedInfo 解析失败 error=${e.message}")
            json
        }
    }

    /**
     * 显示Loading
     */
    private fun showLoading(message: String, total: Int) {
        RsLog.I("[CleanScan] showLoading message=$message total=$total")
        // Neither back nor an outside tap can dismiss the dialog, so it stays until hideLoading
        // runs after the last scan.
        loadingDialog = ProgressDialog(this).apply {
            setTitle("清理中")
            setMessage(message)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = total
            progress = 0
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * 更新Loading
     */
    private fun updateLoading(current: Int, total: Int, currentScanId: String) {
        // Does nothing when no dialog is showing.
        loadingDialog?.apply {
            progress = current
            setMessage("正在清理: $currentScanId\n($current/$total)")
        }
    }

    /**
     * 隐藏Loading
     */
    private fun hideLoading() {
        RsLog.I("[CleanScan] hideLoading")
        // Clearing the field makes a second call, for example from onDestroy after the cleaning
        // finished, do nothing.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * 显示清理结果
     */
    private fun showCleanResult(results: List<CleanResult>) {
        val successCount = results.count { it.success }
        // Failures are derived as the total minus successes; for example, 5 results with 4
        // successes give failCount 1.
        val failCount = results.size - successCount
        val totalFilesCleaned = results.sumOf { it.filesCleaned }
        // The totals add the per-scan counts; for example, scans with 3 and 0 deleted files and 2
        // and 1 preference entries give 3 files and 3 entries.
        val totalSpCleaned = results.sumOf { it.spCleaned }

        val message = buildString {
            append("清理完成！\n\n")
            append("成功: $successCount 个点位\n")
            if (failCount > 0) {
                append("失败: $failCount 个点位\n")
            }
            append("\n清理详情:\n")
            append("• 删除文件: $totalFilesCleaned 个\n")
            append("• 清理SP: $totalSpCleaned 条\n")

            if (failCount > 0) {
                append("\n失败详情:\n")
                results.filter { !it.success }.forEach { result ->
                    append("• ${result.scanId}: ${result.error}\n")
                }
            }
        }

        // The dialog is not cancelable, so its only exit is the button, which finishes the
        // activity; the title shows whether any scan failed.
        AlertDialog.Builder(this)
            .setTitle(if (failCount == 0) "清理成功" else "清理完成")
            .setMessage(message)
            .setPositiveButton("确定") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Dismisses a progress dialog that may still be open. Cancelling the scope stops performClean
     * at its next withContext boundary, so the remaining scans are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        RsLog.I("[CleanScan] onDestroy 页面销毁")
        hideLoading()
        scope.cancel()
    }

    /**
     * 清理结果数据类
     */
    data class CleanResult(
        val scanId: String,
        var success: Boolean = false,
        var filesCleaned: Int = 0,
        var spCleaned: Int = 0,
        var error: String = ""
    )
}
