/*
 * Runs the Galois shoot screen. onCreate leaves at once when no project is attached. Otherwise it
 * loads the project into the project and shoot view models, applies an optional page config, wires
 * the observers and then inflates the layout. Six view models resolve lazily through
 * ViewModelLazy, each with its own store producer and factory supplier, and each step is carried
 * out by a small action object built with this activity.
 */
package com.lansaren.android.module.galois

import android.os.Bundle
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.runOnBackground
import com.lansaren.android.structure.activity.BaseShootActivity
import com.lansaren.android.structure.viewmodel.ViewModelLazy

/**
 * Galois 拍摄页。The page's fragments (Flutter capture UI, shoot panel) are declared in
 * galois_layout_activity_shoot; the activity holds the view models they share.
 */
open class GaloisShootActivity : BaseShootActivity() {

    /**
     * Each model is resolved on first access through its own store producer and factory supplier,
     * so none exists until something reads it.
     */
    val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class, GaloisShootProjectDataStoreProducer(this), GaloisShootProjectDataFactorySupplier(this)
    )
    internal val shootVModel: ShootVModel by ViewModelLazy(
        ShootVModel::class, GaloisShootShootVModelStoreProducer(this), GaloisShootShootVModelFactorySupplier(this)
    )
    val galoisDeviceModel: GaloisDeviceModel by ViewModelLazy(
        GaloisDeviceModel::class, GaloisShootDeviceModelStoreProducer(this), GaloisShootDeviceModelFactorySupplier(this)
    )
    val shootController: GaloisShootVModel by ViewModelLazy(
        GaloisShootVModel::class, GaloisShootControllerStoreProducer(this), GaloisShootControllerFactorySupplier(this)
    )
    val renderController: RenderControllerMethodChannelVModel by ViewModelLazy(
        RenderControllerMethodChannelVModel::class, GaloisShootRenderControllerStoreProducer(this), GaloisShootRenderControllerFactorySupplier(this)
    )
    val renderFlutter: RenderViewModelForFlutter by ViewModelLazy(
        RenderViewModelForFlutter::class, GaloisShootRenderFlutterStoreProducer(this), GaloisShootRenderFlutterFactorySupplier(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val project = projectModel
        // Without a project nothing is initialised or inflated; the return keeps the rest of
        // onCreate from running.
        if (project == null) {
            NoProjectFinishAction(this).invoke()
            return
        }
        // The project is initialised, entered and handed to shootVModel before setContentView, so
        // fragments created from the layout see a prepared project.
        projectDataModel.initProject(project)
        projectDataModel.enterProject()
        shootVModel.projectModel = project
        (intent.getParcelableExtra<PageConfig>("pageConfig"))?.let { shootVModel.applyPageConfig(it) }
        initViewModel()
        setContentView(R.layout.galois_layout_activity_shoot)
        onProjectInit(project)
        // This task runs off the main thread, after the layout and project setup are done.
        runOnBackground(CmosInfoUpdateTask(this))
    }

    private fun initViewModel() {
        shootController.initVM()
        // Only a true value closes the page; false or null is ignored.
        shootController.closePage.observe(this) { close ->
            if (close == true) {
                ClosePageFinishAction(this).invoke()
            }
        }
        renderFlutter.selectPointLiveData.observe(this) { scanId ->
            SelectPointScanIdAction(this).invoke(scanId)
        }
    }

    override fun onBackPressed() {
        CancelTasksThenExitAction(this, OnBackPressedDoExit(this)).invoke()
    }

    /**
     * Exposes the default back handling, which the onBackPressed override above replaces, to code
     * outside this class.
     */
    fun callSuperOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * In both hooks the base class handling runs first, then the Galois-specific action for the
     * dialog or the downloaded scan.
     */
    override fun onDownloadDialogDismiss() {
        super.onDownloadDialogDismiss()
        GaloisProjectFileCheckAction(this).invoke()
    }

    override fun onScanDownloadSuccess(scanModel: ScanModel) {
        super.onScanDownloadSuccess(scanModel)
        ScanDownloadedRefreshAction(this, scanModel).invoke()
    }
}
