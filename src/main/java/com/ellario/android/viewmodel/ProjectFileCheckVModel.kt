/*
 * Checks a project's files and publishes the ids of broken scans. checkFiles hands the project to
 * the shared checker; its callback goes through runDelayed(1000) and then posts the broken ids,
 * marks each scan as ERROR in the render view model and asks for a render. collectBrokenScanIds
 * later matches the project's scans against the posted list. The two companion view models are
 * created lazily on first access. onDestroy removes the checker callback registered for this
 * project.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.RSProjectFileChecker
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.DisplayStatus
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.runDelayed
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy

class ProjectFileCheckVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    val projectDataModel by ViewModelLazy(ProjectDataModel::class, { storeByLazy().value }, {
        // Builds the view model with this module scope and binds it to the shared store
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // Reflection needs a public constructor taking ModuleScope and a public
                    // bindStore(ViewModelStore). Only InstantiationException and
                    // IllegalAccessException are wrapped here; any other reflection exception
                    // propagates as thrown.
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@ProjectFileCheckVModel.moduleScope)
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(model, storeByLazy().value)
                    return model
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })

    val renderViewModel by ViewModelLazy(RenderViewModel::class, { storeByLazy().value }, {
        // Builds the view model with this module scope and binds it to the shared store
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@ProjectFileCheckVModel.moduleScope)
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(model, storeByLazy().value)
                    return model
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    })

    val brokenScans by lazy {
        RsMutableLiveData<List<String>>()
    }

    /**
     * Read-only view of the same object as brokenScans, so observers see every value checkFiles
     * posts.
     */
    val brokenScansLiveData: RsLiveData<List<String>> by lazy {
        brokenScans
    }

    private val generateLiveData by lazy {
        MutableLiveData<List<String>>()
    }

    /**
     * Read-only view of generateLiveData, which receives the ids found by collectBrokenScanIds.
     */
    val generateExceptionLiveData: LiveData<List<String>> by lazy {
        generateLiveData
    }

    fun checkFiles() {
        RsLog.logDefault("checkFiles init")
        RSProjectFileChecker.instance.checkFiles(projectDataModel.projectModel) {
            RsLog.logDefault("checkFiles result $it")
            runDelayed(1000) {
                // An empty result posts nothing, so observers keep whatever list they last
                // received.
                if (it.brokenScans.isNotEmpty()) {
                    brokenScans.postValue(it.brokenScans)
                    it.brokenScans.forEach { scanId ->
                        renderViewModel.updateDisplayStatus(scanId, DisplayStatus.ERROR, false)
                    }
                    // Posted after all statuses are updated, so one render covers every scan
                    // marked as ERROR.
                    renderViewModel.requestRender.postValue(true)
                }
            }

        }
    }

    fun collectBrokenScanIds(): Boolean {
        val array = arrayListOf<String>()
        projectDataModel.projectModel.scanModels.forEach {
            // Skips scans with empty ids. If no list has been delivered yet, the value is null and
            // nothing matches. postValue delivers later, so a check posted just before this call
            // may not be visible yet.
            if (it.scanId.isNotEmpty() && brokenScansLiveData.value?.contains(it.scanId) == true) {
                array.add(it.scanId)
            }
        }
        // Example: scans A, B, C with broken list [B, X] posts [B] and returns true. With no match
        // nothing is posted and the result is false.
        if (array.isNotEmpty()) {
            generateLiveData.postValue(array)
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        RsLog.logDefault("checkFiles onDestroy")
        // Unregisters by projectId2, so this must be the id the checker stored the callback under.
        RSProjectFileChecker.instance.removeCallback(offlineId = projectDataModel.projectId2)
    }
}
