/*
 * Drives the closeup shooting screen. Once the view model is available, it copies the project id
 * and device type from a ProjectDataModel into the view data. ShootReady resets the state's
 * position to 0. ShootFinish renames the shot to its source name and forwards the result to
 * ProjectDataModel. DigIntent builds a JSON status payload and sends it through DigVModel.
 * BindScanId has to arrive before DigIntent, or the payload carries no scan id. Both helper models
 * are built lazily on first access and bound to the store that storeByLazy() yields.
 */
package com.ellario.android.viewmodel2.closeup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.Material
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import org.json.JSONObject
import java.io.File

class CloseupViewModel(moduleScope: ModuleScope) :
    BaseViewModel<CloseupViewState, CloseupViewData, CloseupViewEvent, CloseupViewIntent>
        (moduleScope) {

    /**
     * Nothing is created here: ViewModelLazy builds or fetches the ProjectDataModel only when
     * projectDataModel is first read.
     */
    private val projectDataLazy: Lazy<ProjectDataModel> = storeByLazy().let { storeLazy ->
        ViewModelLazy(ProjectDataModel::class,
            { storeLazy.value },
            {
                object : ViewModelProvider.Factory {
                    // Builds the model with the module scope and binds it to the shared store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            // Reflection needs a constructor taking ModuleScope and a
                            // bindStore(ViewModelStore) method. Only InstantiationException and
                            // IllegalAccessException are wrapped in RuntimeException here; other
                            // reflection errors propagate as thrown.
                            return modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(moduleScope).also {
                                modelClass.getMethod(
                                    "bindStore", ViewModelStore::class.java
                                ).invoke(it, storeLazy.value)
                            }
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            })
    }

    val projectDataModel: ProjectDataModel get() = projectDataLazy.value

    /**
     * This follows the same lazy, store-bound construction as projectDataLazy, but for DigVModel.
     */
    private val digVModelLazy: Lazy<DigVModel> = storeByLazy().let { storeLazy ->
        ViewModelLazy(DigVModel::class,
            { storeLazy.value },
            {
                object : ViewModelProvider.Factory {
                    // Builds the model with the module scope and binds it to the shared store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            return modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(moduleScope).also {
                                modelClass.getMethod(
                                    "bindStore", ViewModelStore::class.java
                                ).invoke(it, storeLazy.value)
                            }
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            })
    }

    val digVModel: DigVModel get() = digVModelLazy.value

    /**
     * Example: scanId "s1", result null and digFlag 0 give project_id, offline_id, scanID "s1" and
     * status 0, with no pic_id. With org.json, putting a null scanId removes the scanID key
     * instead of storing null.
     */
    fun sendShootFinish(scanId: String?, result: String?, digFlag: Int) {
        val jsonObj = JSONObject()
        jsonObj.put("project_id", projectDataModel.serverProjectId2)
        jsonObj.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        jsonObj.put("scanID", scanId)
        // pic_id is omitted for both null and empty results, so the payload never carries an empty
        // picture id.
        if (!result.isNullOrEmpty()) {
            jsonObj.put("pic_id", result)
        }
        jsonObj.put("status", digFlag)
        // The same "onCloseupShootFinish" string fills the first and third DigRequest arguments.
        digVModel.dig(
            digRequest = DigRequest("onCloseupShootFinish", jsonObj.toString(), "onCloseupShootFinish")
        )
    }

    override fun createData(): CloseupViewData {
        return CloseupViewData()
    }

    override fun createState(): CloseupViewState {
        return CloseupViewState()
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // This is the first read of projectDataModel here, so it triggers lazy creation. The path
        // setter then calls update() only if the project id changed.
        currentData.path = projectDataModel.projectId2
        currentData.deviceType = projectDataModel.deviceType
    }

    override fun handleIntent(intent: CloseupViewIntent) {
        when (intent) {
            is CloseupViewIntent.ShootReady -> {
                RsLog.logCamera("onHandleIntent ShootReady")
                // Position starts at -1 in CloseupViewState, so the first ShootReady always
                // triggers an update, and later ones do not while it stays 0.
                currentState.position = 0
            }
            is CloseupViewIntent.ShootFinish -> {
                // A null result skips renaming but is still passed to notifyCloseupShootResult
                // below.
                intent.result?.let {
                    it.closeupModel.apply {
                        val source = Material.getSourcePath(
                            projectDataModel.projectId2,
                            this.name
                        )
                        // The closeupModel's name is changed in place before the notification, so
                        // the receiver sees the renamed source name rather than the original.
                        this.name = Material.renameToSourceName(File(source))
                    }
                }
                projectDataModel.notifyCloseupShootResult(intent.result)
            }
            is CloseupViewIntent.DigIntent -> {
                // Status is 1 when a model is present and 0 otherwise. The model's name becomes
                // pic_id, and scanId comes from an earlier BindScanId.
                sendShootFinish(
                    currentData.scanId,
                    intent.result?.name,
                    if (null != intent.result) 1 else 0
                )
            }
            is CloseupViewIntent.BindScanId -> {
                currentData.scanId = intent.scanId
            }
        }
    }
}
