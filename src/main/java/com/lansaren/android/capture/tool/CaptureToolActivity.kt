/*
 * Shows one capture project's summary and enables the scan-cleanup entry only when that project
 * has loaded. onCreate reads the project ID from the Intent and loads the ProjectModel through
 * ProjectDataManager. It then switches between a no-project panel and a project-info panel. The
 * loaded model is the only shared state: updateUi, the clean-scan click handler and the enabled
 * styling all depend on whether it is non-null.
 */
package com.lansaren.android.capture.tool

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager

/**
 * 采集工具主页面：
 * 接收projectId参数，自动打开对应项目并展示项目信息。
 * 当有成功打开的项目时，底部"清理点位"功能入口可点击；否则置灰不可点击。
 */
class CaptureToolActivity : AppCompatActivity() {

    companion object {
        /**
         * 启动采集工具页面
         * @param context 上下文
         * @param projectId 项目 ID，为空时表示无项目
         */
        fun start(context: Context, projectId: String? = null) {
            // The extra is put only for a non-null ID, so a null argument reaches parseIntent as
            // an absent extra and reads back as null. The key must match the one read in
            // parseIntent.
            val intent = Intent(context, CaptureToolActivity::class.java).apply {
                projectId?.let { putExtra("extra_project_id", it) }
            }
            context.startActivity(intent)
        }
    }

    /** 项目 ID */
    private var projectId: String? = null

    /** 项目数据模型 */
    private var projectModel: ProjectModel? = null

    // ==================== View ====================
    private lateinit var layoutTitleBar: ConstraintLayout
    private lateinit var ivBack: ImageView
    private lateinit var layoutNoProject: LinearLayout   // 无项目状态
    private lateinit var layoutProjectInfo: LinearLayout  // 有项目状态
    private lateinit var tvProjectName: TextView
    private lateinit var tvProjectId: TextView
    private lateinit var tvDeviceType: TextView
    private lateinit var tvScanCount: TextView
    private lateinit var itemCleanScan: LinearLayout
    private lateinit var ivCleanScanIcon: ImageView
    private lateinit var tvCleanScanTitle: TextView
    private lateinit var tvCleanScanDesc: TextView
    private lateinit var ivCleanScanArrow: ImageView

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ctool_activity_capture_tool)
        RsLog.I("[CaptureTool] onCreate 页面创建")

        // Order matters. initViews must run before setupTitleBarInsets and updateUi because both
        // touch lateinit views. parseIntent must precede loadProjectInfo, which reads projectId.
        // updateUi runs last so it sees the loaded model.
        setupStatusBar()
        parseIntent()
        initViews()
        setupTitleBarInsets()
        loadProjectInfo()
        updateUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        RsLog.I("[CaptureTool] onDestroy 页面销毁")
    }

    // ==================== 初始化 ====================

    /**
     * 设置状态栏适配
     */
    private fun setupStatusBar() {
        // Below API 21 the window is left as is. From 21 the translucent flag is cleared and the
        // window paints its own white status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = android.graphics.Color.WHITE
            // On API 23+ the light-status-bar flag gives dark status icons on the white bar.
            // Assigning systemUiVisibility replaces any flags already set there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * 标题栏适配
     */
    private fun setupTitleBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(layoutTitleBar) { v, insets ->
            applyStatusBarInsets(v, insets)
        }
    }

    /**
     * 状态栏适配
     */
    private fun applyStatusBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the top padding changes, to the status bar height; left, right and bottom keep
        // their current values. A 24px status bar inset, for example, gives top padding 24
        // whatever the layout declared.
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        v.setPadding(v.paddingLeft, statusBarInsets.top, v.paddingRight, v.paddingBottom)
        // The insets are returned unconsumed so the title bar's children still receive them.
        return insets
    }

    /**
     * 解析 Intent 参数
     */
    private fun parseIntent() {
        // A null here makes loadProjectInfo skip loading and the page show the no-project state.
        projectId = intent.getStringExtra("extra_project_id")
        RsLog.I("[CaptureTool] parseIntent projectId=${projectId}")
    }

    /**
     * 初始化 View
     */
    private fun initViews() {
        layoutTitleBar = findViewById(R.id.layout_title_bar)
        ivBack = findViewById(R.id.iv_back)
        layoutNoProject = findViewById(R.id.layout_no_project)
        layoutProjectInfo = findViewById(R.id.layout_project_info)
        tvProjectName = findViewById(R.id.tv_project_name)
        tvProjectId = findViewById(R.id.tv_project_id)
        tvDeviceType = findViewById(R.id.tv_device_type)
        tvScanCount = findViewById(R.id.tv_scan_count)
        itemCleanScan = findViewById(R.id.item_clean_scan)
        ivCleanScanIcon = findViewById(R.id.iv_clean_scan_icon)
        tvCleanScanTitle = findViewById(R.id.tv_clean_scan_title)
        tvCleanScanDesc = findViewById(R.id.tv_clean_scan_desc)
        ivCleanScanArrow = findViewById(R.id.iv_clean_scan_arrow)

        // 返回按钮
        ivBack.setOnClickListener {
            RsLog.I("[CaptureTool] 点击返回按钮")
            finish()
        }

        // 清理点位入口点击
        itemCleanScan.setOnClickListener {
            // This null check backs up the row's disabled state. projectModel is assigned only
            // inside loadProjectInfo's projectId?.let, so whenever it is non-null projectId is
            // too, and the !! below cannot meet null.
            if (projectModel != null) {
                // 打开点位清理页面，传递 projectId
                RsLog.I("[CaptureTool] 点击清理点位入口 projectId=${projectId}")
                CleanScanActivity.start(this, projectId!!)
            } else {
                // 项目数据为空时不跳转，保持置灰态
                RsLog.I("[CaptureTool] 点击清理点位入口 但projectModel为空，不跳转")
            }
        }
    }

    /**
     * 加载项目信息
     */
    private fun loadProjectInfo() {
        RsLog.I("[CaptureTool] loadProjectInfo 开始加载项目信息 projectId=${projectId}")
        projectId?.let { id ->
            try {
                // Any exception from the lookup, or from the log line that dereferences the result
                // with !!, lands in the catch. The catch resets projectModel to null, so a failed
                // load looks the same as having no project.
                projectModel = ProjectDataManager.getProjectModel(id)
                RsLog.I("[CaptureTool] loadProjectInfo 加载成功 projectName=${projectModel?.projectName} deviceType=${projectModel?.deviceType} scanCount=${countScans(projectModel!!)}")
            } catch (e: Exception) {
                RsLog.I("[CaptureTool] loadProjectInfo 加载失败 error=${e.message}")
                projectModel = null
            }
        } ?: run {
            RsLog.I("[CaptureTool] loadProjectInfo projectId为空，跳过加载")
        }
    }

    /**
     * 根据项目数据更新 UI 展示状态
     */
    private fun updateUi() {
        // hasProject alone drives both panels and the clean-scan entry; the two layouts always get
        // opposite visibilities.
        val hasProject = projectModel != null
        RsLog.I("[CaptureTool] updateUI hasProject=$hasProject")
        if (hasProject) {
            // 有项目：展示项目信息，清理入口可点击
            layoutNoProject.visibility = View.GONE
            layoutProjectInfo.visibility = View.VISIBLE

            projectModel?.let { project ->
                tvProjectName.text = project.projectName.ifEmpty { "未命名项目" }
                tvProjectId.text = project.projectId
                tvDeviceType.text = deviceTypeLabel(project.deviceType)
                // The count comes from countScans, so a POINCARE project with 3 dynamicScanModels
                // shows "3 个点位".
                val count = countScans(project)
                tvScanCount.text = "$count 个点位"
                RsLog.I("[CaptureTool] updateUI 显示项目信息 name=${project.projectName} id=${project.projectId} deviceType=${project.deviceType} scanCount=$count")
            }
        } else {
            // 无项目：展示无项目状态，清理入口置灰
            layoutNoProject.visibility = View.VISIBLE
            layoutProjectInfo.visibility = View.GONE
            RsLog.I("[CaptureTool] updateUI 显示无项目状态")
        }

        // 更新清理入口的可点击状态
        updateCleanScanEnabled(hasProject)
    }

    /**
     * 设置"清理点位"入口的可用/不可用状态。
     * 可用时：正常可点击，标题深色，图标与箭头不透明。
     * 不可用时：置灰不可点击，标题浅灰色，图标与箭头半透明。
     */
    private fun updateCleanScanEnabled(enabled: Boolean) {
        // A disabled row delivers no clicks. The child alphas below stack with this container
        // alpha, so when disabled the icon ends up at 0.5 × 0.4 = 0.2 effective opacity and the
        // arrow at 0.5 × 0.3 = 0.15.
        itemCleanScan.isEnabled = enabled
        itemCleanScan.alpha = if (enabled) 1.0f else 0.5f

        val titleColor = if (enabled) 0xFF333333.toInt() else 0xFF999999.toInt()
        val descColor = if (enabled) 0xFF999999.toInt() else 0xFFBBBBBB.toInt()
        tvCleanScanTitle.setTextColor(titleColor)
        tvCleanScanDesc.setTextColor(descColor)
        ivCleanScanIcon.alpha = if (enabled) 1.0f else 0.4f
        ivCleanScanArrow.alpha = if (enabled) 1.0f else 0.3f
    }

    // ==================== 工具方法 ====================

    /**
     * 设备类型转中文标签
     */
    private fun deviceTypeLabel(type: DeviceType): String {
        // Any DeviceType not listed falls to else and shows "未知".
        return when (type) {
            DeviceType.PHONE -> "手机"
            DeviceType.OSCCAMERA -> "全景相机"
            DeviceType.PAN -> "云台"
            DeviceType.GALOIS -> "伽罗华"
            DeviceType.POINCARE -> "庞加莱"
            else -> "未知"
        }
    }

    /**
     * 统计项目点位数量
     */
    private fun countScans(model: ProjectModel): Int {
        // POINCARE projects keep their scans in dynamicScanModels, while every other type uses
        // scanModels. The loadProjectInfo log and the updateUi label both use this count, so they
        // always agree.
        return when (model.deviceType) {
            DeviceType.POINCARE -> model.dynamicScanModels.size
            else -> model.scanModels.size
        }
    }
}
