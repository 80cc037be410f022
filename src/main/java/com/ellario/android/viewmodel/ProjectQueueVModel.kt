/*
 * Polls project statuses on a timer and publishes refreshed ProjectModel values through a
 * live-data stream. Callers register both callbacks with setCallbacks before startPolling or
 * startPollingWithDelay, which otherwise refuse to start. addToPolling and removeFromPolling
 * maintain a shared map of project id to status, and the timer stops once that map empties. Each
 * tick sends all tracked ids to the status callback, fetches details for projects whose returned
 * status qualifies, and drops those projects from polling.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectUpdateResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.utils.Timer

class ProjectQueueVModel : ViewModel() {

    /**
     * Batch status lookup for a list of ids; stays null until setCallbacks runs.
     */
    private var statusCallback: ((ids: List<String>) -> ProjectUpdateResult)? = null
    private var infoCallback: ((projectId:String)->Pair<ProjectModel?, RsException?>)? = null

    /**
     * Project id to the status it was added with; a stored 10 changes which returned status
     * triggers a refresh.
     */
    private val projectModels: MutableMap<String, Int> = mutableMapOf()

    private val updateProjectLiveData: RsMutableLiveData<ProjectModel> by lazy { RsMutableLiveData() }
    /**
     * Read-only view of updateProjectLiveData for observers.
     */
    val projectLiveData: RsLiveData<ProjectModel> by lazy { updateProjectLiveData }

    private val timer: Timer by lazy { Timer(15 * 1000L) }

    fun addToPolling(id: String, status: Int) {
        RsLog.logDefault("ProjectQueueVModel 加入轮训 $id")
        // The timer starts before the empty-id check, so an empty id still starts it without
        // adding an entry.
        if (!timer.isRunning) {
            timer.startDelayed(1000)
        }
        if (id == "") return
        // Adding an id again overwrites its previous status.
        projectModels[id] = status
    }

    fun setCallbacks(
        statusCallback: ((ids: List<String>) -> ProjectUpdateResult),
        infoCallback: ((projectId:String)->Pair<ProjectModel?, RsException?>),
    ) {
        this.statusCallback = statusCallback
        this.infoCallback = infoCallback
    }

    private fun queueProjectStatus(
        map: Map<String, Int>,
        statusCallback: ((ids: List<String>) -> ProjectUpdateResult),
        infoCallback: ((projectId:String)->Pair<ProjectModel?,RsException?>),
    ) {
        runLoggedSafely {
            // Every tracked id goes out in a single call.
            val updateResult = statusCallback(map.keys.toList())
            if (updateResult.rsException == null) {
                updateResult.projectQueueTimeModel.forEach { queueTimeModel ->
                    // Status 2 or 5, or status 1 for a project added with status 10, triggers a refresh
                    if (queueTimeModel.status == 2 || queueTimeModel.status == 5 || (queueTimeModel.status== 1 && map[queueTimeModel.projectId]==10)){
                        // Example: a project added with status 10 whose returned status is 1 gets
                        // its details fetched, but one added with 3 and returned as 1 does not.
                        val pair = infoCallback(queueTimeModel.projectId)
                        if (pair.second==null){
                            pair.first?.let { projectModel ->
                                RsLog.logDefault("$projectModel")
                                // The tick passes projectModels itself as map, so this removal
                                // also drops the id from the loop below.
                                removeFromPolling(projectModel.serverProjectId)
                                updateProjectLiveData.setValue(projectModel)
                            }
                        }
                    }
                }
            }
            // Runs even when the status call returned an exception, and publishes any non-null
            // model without checking the paired exception.
            map.entries.forEach { cell ->
                infoCallback(cell.key).first?.let { projectModel ->
                    updateProjectLiveData.setValue(projectModel)
                }
            }
        }
    }

    fun removeFromPolling(id: String) {
        RsLog.logDefault("ProjectQueueVModel 移除轮训 $id")
        projectModels.remove(id)
        // Stopping here means a later addToPolling must restart the timer.
        if (projectModels.isEmpty()) {
            timer.stop()
        }
    }

    fun startPolling(): Boolean {
       return startPollingWithDelay(0)
    }

    fun startPollingWithDelay(delay: Long): Boolean {
        // Returns false without touching the timer when either callback is missing.
        if (statusCallback == null || infoCallback == null) {
            RsLog.logDefault("statusCallback或者infoCallback为null，调用init()失败")
            return false
        }
        if (!timer.isRunning) {
            timer.startDelayed(delay)
        }
        // Replaced on every call, so the most recent handler is the one that runs; it checks for
        // tracked ids on each tick.
        timer.callback = object : Timer.Callback {
            override fun onTick() {
                if (projectModels.isNotEmpty()) {
                    // The non-null assertions rely on the check above, since setCallbacks only
                    // accepts non-null callbacks.
                    queueProjectStatus(projectModels, statusCallback!!, infoCallback!!)
                }
            }
        }
        return true
    }

    fun stopPolling() {
        timer.stop()
    }
}
