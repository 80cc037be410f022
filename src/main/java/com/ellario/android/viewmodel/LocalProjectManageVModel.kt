/*
 * Builds the list of local projects for the current UserCenter identity and uid. Every JSON record
 * in the project_file_data preferences is parsed, and it is kept only when its project directory
 * also exists on disk. The list comes back in reversed map-iteration order.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import java.text.SimpleDateFormat

/**
 * description：本地项目manage模块vm
 */
object LocalProjectManageVModel {

    private val dataFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
    }

    /**
     * 获取所有本地数据
     */
    @WorkerThread
    fun getLocalProjects(): List<ProjectModel> {
        RsLog.logDefault("获取所有本地数据")
        val list = mutableListOf<ProjectModel>()
        for (any in SPUtils.getAll(RsBase.getApplication(), "project_file_data").values) {
            if (any == null) {
                continue
            }
            // Null or unparsable entries are skipped, so one bad record does not fail the whole
            // list.
            val item = JsonUtil.fromJson(any.toString(), ProjectModel::class.java) ?: continue
            val localProjectDir = ProjectFileManager.hasProject(item.projectId)
            val identity = item.identity
            if (identity == UserCenter.getIdentity() && localProjectDir && item.uid == UserCenter.getUid()) {
                list.add(item)
            }
        }

        // This reverses only the order in which the preference map yielded its entries.
        list.reverse()

        return list
    }


}
