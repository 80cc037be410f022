/*
 * Holds recycle-bin state for local projects as a singleton ViewModel with three LiveData lists
 * and a loader. loadRecycledProjects reads the same project_file_data preferences as the manage
 * view model. It adds a status filter and a server-id filter on top of the identity, uid and
 * directory checks. LocalProjectRecycleVModelInitRecycle calls the loader and pushes expired
 * projects into _recycledProjects.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import java.text.SimpleDateFormat

object LocalProjectRecycleVModel:ViewModel() {

    // 删除项目列表
    private val _deletedProjects by lazy {
        MutableLiveData<List<ProjectModel>>()
    }

    // 回收中项目定时
    val _recycledProjects by lazy {
        // Left public so LocalProjectRecycleVModelInitRecycle can set it. recycledProjects exposes
        // this same instance.
        MutableLiveData<List<ProjectModel>>()
    }

    // 未回收的项目列表
    private val _unRecycledProjects by lazy {
        MutableLiveData<List<ProjectModel>>()
    }

    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    val deletedProjects by lazy {
        _deletedProjects
    }

    val recycledProjects by lazy {
        _recycledProjects
    }

    val unRecycledProjects by lazy {
        _unRecycledProjects
    }

    /**
     * 31 days in ms is 3600 × 24 × 31 × 1000 = 2,678,400,000, which is beyond Int range. The
     * trailing 1000L makes the product a Long.
     */
    const val RECYCLE_PERIOD_MS = 60 * 60  * 24 * 31 * 1000L  // 回收无效项目时长 31 天

    // 加载到回收站中的项目列表
    @WorkerThread
    fun loadRecycledProjects():MutableList<ProjectModel>{
        val list = mutableListOf<ProjectModel>()
        for (any in SPUtils.getAll(RsBase.getApplication(), "project_file_data").values) {
            if (any == null) {
                continue
            }
            val item = JsonUtil.fromJson(any.toString(), ProjectModel::class.java) ?: continue
            // 只保留状态为 1020 的项目
            if (item.status != 1020) {
                continue
            }
            val localProjectDir = ProjectFileManager.hasProject(item.projectId)
            val identity = item.identity
            // Records with a non-empty serverProjectId are excluded, so only local-only projects
            // reach the recycle list.
            if (identity == UserCenter.getIdentity() && localProjectDir && item.uid == UserCenter.getUid() && item.serverProjectId.isEmpty()) {
                list.add(item)
            }
        }
        list.reverse()
        return list
    }

}
