/*
 * Runs project activation on a coroutine through ActiveRepository and publishes the result as
 * LiveData. It also decides which status the project list's "more" action continues with. The
 * read-only and mutable accessors lazily return the same MutableLiveData, so every observer sees
 * each posted model. processMixResult reports the click through DigHelper, then calls endProcess
 * exactly once, unless resolvedProject is null.
 */
package com.lansaren.dimensionplus.fragments.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.lazyInstance
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.dimensionplus.active.ActiveRepository
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.android.model.ProjectStatus

class ProjectListViewModel(moduleScope:ModuleScope): RsViewModel(moduleScope){
    private val activeResultData = lazy { MutableLiveData<ActiveResourceModel>() }
    /**
     * Wraps getActiveResultData, so the LiveData exposed to observers is the same object that
     * activateProject posts to.
     */
    private val activeResultLiveData = lazy { getActiveResultData() }
    private val apiService by lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost()).create(
            ApiService::class.java
        )
    }
    fun getActiveResultLiveData(): LiveData<ActiveResourceModel> {
        return activeResultLiveData.value
    }

    fun getActiveResultData(): MutableLiveData<ActiveResourceModel> {
        return activeResultData.value
    }

    fun activateProject(context: Activity, resourceCode: String, from: ActiveFrom, serviceProjectId: String){
        launchInViewModel {
            val model: ActiveResourceModel? = ActiveRepository.projectActive(context, resourceCode, from, serviceProjectId)
            // postValue is used because this runs inside the launched coroutine; a null result is
            // posted too, so observers must handle null.
            getActiveResultData().postValue(model)
        }
    }

    fun processMixResult(mixResult: ProjectMixResult, endProcess: (ProjectMixResult, Int) -> Unit) {
        // Without a resolved project, nothing is reported and endProcess is never called.
        val resolvedProject = mixResult.resolvedProject ?: return
        DigHelper.getInstance().reportProjectMoreClick(
            resolvedProject.offLineId,
            resolvedProject.serverProjectId,
            resolvedProject.status
        )
        if (resolvedProject.serverProjectId.isNotEmpty()) {
            val serverProject =
                ProjectDataManager.getProjectModel(resolvedProject.projectId)
            // The && binds first, so this is (cached model is UPLOADING) or (a second lookup is
            // UPLOADING_FAIL). In either case the existing serverProject status is kept, or -1 if
            // there is none.
            if (serverProject != null && serverProject.status == ProjectStatus.UPLOADING || ProjectDataManager.getProjectModel(
                    resolvedProject.projectId
                )?.status == ProjectStatus.UPLOADING_FAIL
            ) {
                endProcess.invoke(mixResult, mixResult.serverProject?.status?:-1)
            } else {
                // Otherwise mixResult is changed before the callback: the resolved project becomes
                // the server project. For example, a resolved status of 2 reaches endProcess as 2.
                mixResult.serverId = resolvedProject.serverProjectId
                mixResult.serverProject = resolvedProject
                endProcess.invoke(mixResult, resolvedProject.status)
            }
        } else {
            // A project with an empty serverProjectId falls back to the current serverProject
            // status, or -1.
            endProcess.invoke(mixResult, mixResult.serverProject?.status?:-1)
        }
    }
}
