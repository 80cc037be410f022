/*
 * Shows the project screen's title bar. It displays the project name, shows or hides the generate
 * and finish buttons according to the activity's page config, and enables those buttons only when
 * the project has scans and no shoot is running. Three view models are pulled lazily through a
 * reflective factory. onViewCreated applies the config first. onViewModelAvailable then wires the
 * clicks and the observers, and each project or shoot change it observes ends in updateButtons,
 * which recomputes the shared button state.
 */
package com.lansaren.android.module.galois.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PageConfig
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.device.ShootResult
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.CommonDialogWhite
import com.ellario.android.viewmodel.ExtUtilsVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectDataModel
import kotlin.reflect.KClass

class TitleFrag : BaseFragment() {

    private val extUtilsViewModel by lazyViewModel(ExtUtilsVModel::class)
    private val galoisDeviceViewModel by lazyViewModel(GaloisDeviceModel::class)
    private val projectDataViewModel by lazyViewModel(ProjectDataModel::class)

    private val projectDataModel get() = projectDataViewModel

    // View models live in the activity's store; they are built reflectively with the
    // fragment's module scope and then bound to the store and the common view model.
    private fun <VM : ViewModel> lazyViewModel(viewModelClass: KClass<VM>): Lazy<VM> {
        return ViewModelLazy(viewModelClass, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // The factory needs each model class to have a public constructor taking a
                        // ModuleScope, plus public bindStore and bindCommonViewModel methods. If
                        // any of these is missing, a NoSuchMethodException surfaces instead of the
                        // wrapped RuntimeException.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@TitleFrag.getFragmentModuleScope())
                        // Both bindings run before the model is returned, so whoever first reads
                        // the lazy property gets a model that already has its store and common
                        // view model.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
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

    override fun layoutRes(): Int {
        return R.layout.galois_layout_frag_title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The config comes from the hosting activity's intent under "pageConfig". When it is
        // absent, both buttons keep whatever visibility the layout gives them.
        val currentConfig = (activity?.intent?.getParcelableExtra<PageConfig>("pageConfig"))
        if (currentConfig != null) {
            // This sets visibility only. Whether the buttons are enabled is decided separately by
            // updateButtons.
            findViewById<View>(R.id.tvGenerateVr).setVisibleOrGoneByFlag(currentConfig.showUploadProjectButton)
            findViewById<View>(R.id.tvFinish).setVisibleOrGoneByFlag(currentConfig.showFinishButton)
        }
    }

    override fun onViewModelAvailable(view: View) {
        findViewById<View>(R.id.tvGenerateVr).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Processing needs explicit confirmation. Only the confirm button calls
                // checkProjectFile for the GALOIS device type, and cancel just closes the dialog.
                CommonDialogWhite(requireContext()).setTitle("是否确定处理项目")
                    .setContent("请您断开伽罗华，连接有效网络，处理过程中无法对项目进行修改")
                    .setBtn2("取消") {

                    }.setBtn1("确认") {
                        projectDataModel.checkProjectFile(DeviceType.GALOIS)
                    }.show2()
            }
        })

        findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
            }
        })

        findViewById<View>(R.id.tvFinish).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().finish()
            }
        })

        findViewById<View>(R.id.tv_title).setOnLongClickListener {
            // If getProjectDir returns null, an empty path is passed on rather than skipping the
            // call.
            extUtilsViewModel.openFileInFileManager(ProjectFileManager.getProjectDir(projectDataModel.projectId)?.absolutePath ?: "")
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            true
        }

        // Each emission of the project model rewrites the title from the format string and the
        // project name, then refreshes the buttons so they match the loaded project.
        projectDataModel.projectModelLive.observe(this) {
            findViewById<TextView>(R.id.tv_title).text = String.format(
                requireContext().resources.getString(R.string.galois_text_project_title), it.projectName
            )
            updateButtons()
        }

        projectDataModel.deleteScanLive.observe(this) {
            updateButtons()
        }

        projectDataModel.updateScan.observe(this) {
            updateButtons()
        }

        galoisDeviceViewModel.shootResultLive.observe(this) {
            // Buttons are refreshed on the started, done, canceled and failed stages, because
            // those are where isShootingInProgress is read again. Any other stage leaves the
            // buttons as they are.
            when (it.stage) {
                ShootResult.Stage.DONE,
                ShootResult.Stage.STARTED,
                ShootResult.Stage.CANCELED,
                ShootResult.Stage.FAILED,
                -> {
                    updateButtons()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Both buttons always share one state. They are enabled at full opacity only when at least one
     * scan exists and no shoot is in progress, and otherwise they are disabled at 0.2 alpha. For
     * example, two scans while shooting gives disabled at 0.2, and zero scans gives disabled
     * whatever the device state.
     */
    private fun updateButtons() {
        val scansExist = projectDataModel.scanModels.isNotEmpty()
        val enabled = scansExist && !galoisDeviceViewModel.isShootingInProgress
        val alpha = if (enabled) 1.0f else 0.2f
        findViewById<View>(R.id.tvGenerateVr).apply {
            this.alpha = alpha
            isEnabled = enabled
        }
        findViewById<View>(R.id.tvFinish).apply {
            this.alpha = alpha
            isEnabled = enabled
        }
    }
}
