/*
 * Base class for shooting screens. It builds the screen's view models through a reflective
 * factory, loads the project from the launching intent, and turns LiveData signals from those
 * models into overlay fragments, render pauses and exits. onCreate runs in a fixed order: layout,
 * project load (finishing early when there is none), guide state, an optional low-storage prompt,
 * then observer registration, so each observer can capture the non-null project. Overlays are
 * added to R.id.content_container under fixed tags. finish() releases DLocal and may toast that
 * the project was saved. onScanDownloadSuccess passes a downloaded scan's floor, files and matrix
 * to the project and render models.
 */
package com.lansaren.android.module.pan

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.basicability.nativelib.localdepth.DLocal
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.fragments.PanoramaPreviewFrag
import com.lansaren.android.capture.base.fragments.PreviewFrag
import com.lansaren.android.capture.base.fragments.ProjectBindFrag
import com.lansaren.android.capture.base.fragments.ProjectCreateFrag
import com.lansaren.android.capture.base.fragments.ProjectOrderFrag
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.fragments.CountDownFrag
import com.lansaren.android.module.pan.fragments.LandToPortToastFrag
import com.lansaren.android.module.pan.fragments.PanoramaErrorPreviewFrag
import com.lansaren.android.module.pan.guide.HighLightGuideFrag
import com.lansaren.android.module.pan.guide.LocationGuideFrag
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.RenderFragment
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.framework.World
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.activity.BaseShootActivity
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.ConfirmDialog
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.CyclopsVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.ellario.android.viewmodel.model.DoGenerateVrResult

abstract class BaseCommonShootActivity : BaseShootActivity() {

    /**
     * Each view model is a pair: a private Lazy built by rsViewModels and a public property
     * delegated to it. The model therefore comes from the reflective factory below when the
     * property is first read through that Lazy.
     */
    private val captureBaseVModelLazy = rsViewModels<CaptureBaseVModel>()
    val captureBaseVModel by captureBaseVModelLazy

    private val commonShootVModelLazy = rsViewModels<CommonShootVModel>()
    val commonShootVModel by commonShootVModelLazy

    private val shootGuideVModelLazy = rsViewModels<ShootGuideVModel>()
    val shootGuideVModel by shootGuideVModelLazy

    private val projectDataModelLazy = rsViewModels<ProjectDataModel>()
    val projectDataModel by projectDataModelLazy

    private val renderViewModelLazy = rsViewModels<RenderViewModel>()
    val renderViewModel by renderViewModelLazy
    /**
     * A second RenderViewModel property, requested through the same factory and the same store;
     * onCreate gives only this one the project directory path.
     */
    private val secondRenderViewModelLazy = rsViewModels<RenderViewModel>()
    val secondRenderViewModel by secondRenderViewModelLazy

    private val baseAlgorithmModelLazy = rsViewModels<BaseAlgorithmModel>()
    val baseAlgorithmModel by baseAlgorithmModelLazy

    private val cyclopsVMGroupLazy = rsViewModels<CyclopsVMGroup>()
    val cyclopsVMGroup: CyclopsVMGroup by cyclopsVMGroupLazy

    /**
     * Layout set first in onCreate. Every overlay fragment is added to R.id.content_container, and
     * render invalidation looks up R.id.frag_render, so a subclass layout needs both ids for those
     * paths to take effect.
     */
    abstract fun getLayoutId(): Int

    // Creates view models scoped to the activity's module and binds them to its store and common view model.
    private inline fun <reified VM : ViewModel> BaseActivity.rsViewModels(): Lazy<VM> {
        val activity = this
        // The store supplier and factory are passed as lambdas, so the activity's viewModelStore
        // and module scope are read only when the Lazy asks for them.
        return ViewModelLazy(VM::class, { activity.viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // Reflection requires each model class to have a public constructor taking
                        // a ModuleScope and public bindStore(ViewModelStore) and
                        // bindCommonViewModel(CommonViewModel) methods. Binding happens before the
                        // model is returned, so callers never see an unbound instance.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(activity.getActivityModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, activity.viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, activity.commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })
    }

    /**
     * Returns null, and initializes nothing, when the "projectModel" extra is missing or is not a
     * ProjectModel. Otherwise the project data model is initialized with it and then entered, in
     * that order, before the project is returned.
     */
    fun loadProjectModel(): ProjectModel? =
        (intent.getSerializableExtra("projectModel") as? ProjectModel)?.also {
            projectDataModel.initProject(it)
            projectDataModel.enterProject()
        }

    override fun finish() {
        // super.finish() runs before the cleanup and toast check below, so they still run when
        // finish is called from onCreate's early return or from a delayed callback.
        super.finish()
        // DLocal is released only when it reports being set up, so finishing without ever using it
        // skips the release.
        if (DLocal.isSetUp()) {
            DLocal.release()
        }
        // The saved-project toast shows if either matrix update succeeded, a snapshot was saved or
        // the deleted-scan value is non-empty.
        val hasUpdateMatrix =
            baseAlgorithmModel.forceUpdateMatrixResult.value?.state == AlgorithmState.Success ||
                baseAlgorithmModel.forceUpdateGroupMatrixResult.value?.state == AlgorithmState.Success
        // Example: with no matrix result, saveSnapshot false and deleteScanLive null or empty,
        // both flags are false and no toast shows; this is the case when onCreate finishes early
        // because no project was loaded.
        val hasSnapshot =
            projectDataModel.saveSnapshot.value == true ||
                !projectDataModel.deleteScanLive.value.isNullOrEmpty()
        if (hasUpdateMatrix || hasSnapshot) {
            ToastUtil.showDialogToast(getString(R.string.rs_project_already_saved))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turned off on every entry to a shooting screen, before the layout and render fragment
        // are created.
        World.edlEnabled = false

        setContentView(getLayoutId())
        val project = loadProjectModel()
        // Without a project nothing below runs, so no observers are registered and no guide or
        // storage check happens.
        if (project == null) {
            finish()
            return
        }
        onProjectInit(project)
        // The page config is optional; when it is absent the name page is left unset.
        val pageConfig = intent.getParcelableExtra<PageConfig?>("pageConfig")

        shootGuideVModel.initGuideState(project)
        pageConfig?.let {
            commonShootVModel.setNamePage(it.toNamePage)
        }
        // The storage prompt needs three things at once: the full-screen guide has been shown or
        // the device is a phone, the server project is not currently downloading, and this is a
        // release build.
        if ((shootGuideVModel.isFullScreenGuideShown() || project.deviceType == DeviceType.PHONE)
            && ProjectDataManager.getProjectDownloadStatus(projectDataModel.serverProjectId2) != DownloadStatus.DOWNLOADING
            && !BuildConfig.DEBUG
        ) {
            val stat = StatFs(Environment.getDataDirectory().path)
            val freeBytes = stat.freeBytes
            // Converts to MiB by integer division, e.g. 314,572,800 free bytes gives 300.
            val freeSize = freeBytes / 1024 / 1024
            val text = RsBase.application.getString(R.string.rs_text_storage_check, freeSize)
            val title = RsBase.application.getString(R.string.rs_text_storage_check_title)
            // Threshold is 500 MiB, i.e. 524,288,000 bytes. With 300 MiB free the dialog shows
            // "300" in its message; with 600 MiB free nothing appears.
            if (stat.freeBytes < 500 * 1024 * 1024) {
                ConfirmDialog(this).build().setTitle(title).setMessage(text)
                    .setRightButton(getString(R.string.rs_text_goto_storage)) {
                        // Hands the current project to CaptureGlobal.handleProjectFinish and
                        // closes this screen in its callback. If projectModelLive has no value,
                        // the button does nothing.
                        projectDataModel.projectModelLive.value?.let {
                            CaptureGlobal.handleProjectFinish(it) {
                                finish()
                            }
                        }
                    }.setLeftButton(getString(R.string.rs_text_ignore), null).show()
            }
        }

        shootGuideVModel.showFullScreenGuideIfNeeded()

        cyclopsVMGroup.observeAlignResult()
        // Re-sends the project directory to the second render model whenever the project LiveData
        // emits, skipping emissions where the path is still null.
        projectDataModel.projectModelLive.observe(this) {
            val value = projectDataModel.projectDirPath
            if (value != null) {
                secondRenderViewModel.setProjectDirPath(value)
            }
        }

        runLoggedSafely {
            baseAlgorithmModel.runSyncCommand(CaptureGlobal.localProjectId)
        }

        // Only a true value adds the create sheet; false does nothing. The device type and the
        // press-callback flag reach the fragment through its arguments.
        captureBaseVModel.createServerProjectLiveData.observe(this) {
            if (it) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    )
                    .add(R.id.content_container, ProjectCreateFrag().apply {
                        arguments = Bundle().also { bundle ->
                            bundle.putInt("DEVICE_TYPE", project.deviceType.value)
                            bundle.putBoolean("ADD_PRESS_CALLBACK", true)
                        }
                    }, "ProjectCreateFrag").commit()
            }
        }

        // True adds the preview and pauses world rendering; false removes the fragment found by
        // the "PreviewFrag" tag and resumes rendering. Both branches pulse a render request so the
        // scene reflects the new pause state. When no tagged fragment exists, false only resumes
        // rendering.
        captureBaseVModel.previewLiveData.observe(this) {
            if (it) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    )
                    .add(R.id.content_container, PreviewFrag(), "PreviewFrag")
                    .commit()
                World.renderPaused = true
                captureBaseVModel.pulseRequestRender()
            } else {
                supportFragmentManager.findFragmentByTag("PreviewFrag")?.let { fragment ->
                    supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    ).remove(fragment).commit()
                }
                World.renderPaused = false
                captureBaseVModel.pulseRequestRender()
            }
        }

        // A true value asks the render fragment to redraw point editing. Nothing happens if
        // R.id.frag_render is not a RenderFragment.
        captureBaseVModel.requestRenderLiveData.observe(this) {
            if (it) {
                (supportFragmentManager.findFragmentById(R.id.frag_render) as? RenderFragment)
                    ?.invalidatePointEdit()
            }
        }

        // The emitted string is used as SCAN_ID for the preview; an empty string is ignored.
        commonShootVModel.panoramaPreviewAction.observe(this) {
            if (it.isNotEmpty()) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.content_container, PanoramaPreviewFrag().apply {
                        arguments = Bundle().also { bundle ->
                            bundle.putInt("DEVICE_TYPE", project.deviceType.value)
                            bundle.putString("SCAN_ID", it)
                        }
                    }, "PanoramaPreviewFrag").commit()
            }
        }

        commonShootVModel.panoramaErrorPreviewAction.observe(this) {
            if (it.isNotEmpty()) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.content_container, PanoramaErrorPreviewFrag().apply {
                        arguments = Bundle().also { bundle ->
                            bundle.putInt("DEVICE_TYPE", project.deviceType.value)
                        }
                    }, "PanoramaErrorPreviewFrag").commit()
            }
        }

        // The emitted action carries both the show flag and whether the countdown is for install
        // inspection, which is passed to CountDownFrag.newInstance.
        commonShootVModel.countdownAction.observe(this) {
            if (it.action) {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.content_container,
                        CountDownFrag.newInstance(it.isForInstallInspection),
                        "CountDownFrag"
                    ).commit()
            }
        }

        shootGuideVModel.getScanGuideActionLive().observe(this) {
            if (it.isNotEmpty()) {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.content_container, HighLightGuideFrag(),
                        "HighLightGuideFrag"
                    ).commit()
            }
        }

        // On success in portrait, the screen closes at once, then CaptureGlobal has its default
        // disabled and is given the updated project. In landscape, a rotate-to-portrait toast
        // fragment is added and the same three steps run 1500 ms later. Any other state, including
        // null, is ignored.
        captureBaseVModel.generateVrLiveData.observe(this) {
            if (it?.state == DoGenerateVrResult.State.SUCCESS) {
                if (ScreenUtils.isPortrait()) {
                    finish()
                    CaptureGlobal.setDefaultEnabled(false)
                    CaptureGlobal.onProjectUpdated(it.projectModel)
                } else {
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.content_container,
                            LandToPortToastFrag(),
                            "LandToPortToastFrag"
                        ).commit()
                    window.decorView.postDelayed({
                        finish()
                        CaptureGlobal.setDefaultEnabled(false)
                        CaptureGlobal.onProjectUpdated(it.projectModel)
                    }, 1500L)
                }
            }
        }

        shootGuideVModel.getShootLocationGuideShowLive().observe(this) {
            if (it) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    )
                    .add(
                        R.id.content_container, LocationGuideFrag(),
                        "LocationGuideFrag"
                    ).commit()
            }
        }

        // Same portrait-versus-landscape exit as VR generation: immediate finish in portrait, or
        // the toast fragment and a 1500 ms delayed finish in landscape. No project update is sent
        // to CaptureGlobal.
        captureBaseVModel.exitShootingResultLiveData.observe(this) {
            if (it) {
                if (ScreenUtils.isPortrait()) {
                    finish()
                } else {
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.content_container,
                            LandToPortToastFrag(),
                            "LandToPortToastFrag"
                        ).commit()
                    window.decorView.postDelayed({
                        finish()
                    }, 1500L)
                }
            }
        }

        captureBaseVModel.bindProjectLiveData.observe(this) {
            if (it) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    )
                    .add(
                        R.id.content_container, ProjectBindFrag(),
                        "ProjectBindFrag"
                    )
                    .commit()
            }
        }
        // The order sheet gets only the device type in its arguments, captured from the project
        // loaded in onCreate.
        captureBaseVModel.bindOrderLiveData.observe(this) {
            if (it) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    ).add(
                        R.id.content_container,
                        ProjectOrderFrag().apply {
                            arguments = Bundle().also { bundle ->
                                bundle.putInt("DEVICE_TYPE", project.deviceType.value)
                            }
                        },
                        "ProjectOrderFrag"
                    ).commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        projectDataModel.startGpsRecording("", true)
    }

    /**
     * The base handling runs first, then the project switches to the scan's floor.
     */
    override fun onScanDownloadSuccess(scanModel: ScanModel) {
        super.onScanDownloadSuccess(scanModel)
        projectDataModel.changeFloorTo(scanModel.floorIndex)
        renderViewModel.findPointCloudObject(scanModel.scanId)?.apply {
            // Paths are set only when the render model already holds a point cloud object for this
            // scan. A file that resolves to null becomes an empty path. The filtered file is
            // always looked up for DeviceType.GALOIS, whatever the project's device type.
            val local10MPly = ProjectFileManager.getLocal10MPlyFile(
                projectDataModel.projectId2, scanModel.scanId
            )
            val filtered = ProjectFileManager.getOutputFilterPlyFile(
                projectDataModel.projectId2, scanModel.scanId, DeviceType.GALOIS
            )
            setPaths(local10MPly?.absolutePath ?: "", filtered?.absolutePath ?: "")
        }
        // Applied whether or not a point cloud object was found above.
        renderViewModel.setCenterMatrix(scanModel.matrixArray)
    }
}
