/*
 * Caches ProjectDataManager instances by project id in one process-wide map. On a miss it reads
 * the project's JSON through SPUtils, parses it into a ProjectModel and wraps it in a new manager.
 * getDataManager does not store what it builds, so each miss gives a fresh instance, while
 * getOrCreateDataManager stores it, so later calls return the same one. putDataManager registers
 * or replaces an entry directly.
 */
package com.lansaren.android.project

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.StringUtil

object ProjectDataManagerMap {
    val instance get() = this

    /**
     * Keyed by project id; nothing in this object removes entries.
     */
    private val projectDataManagers: MutableMap<String, ProjectDataManager> = LinkedHashMap()
    fun getDataManager(projectId: String): ProjectDataManager? {
        if (projectDataManagers[projectId] != null) return projectDataManagers[projectId]
        // An empty result, as judged by StringUtil.isEmpty, means no stored project, so the method
        // logs and returns null.
        val projectData = SPUtils.get(projectId, "", "project_file_data").toString()
        return if (!StringUtil.isEmpty(projectData)) {
            val projectModel = JsonUtil.fromJson(projectData, ProjectModel::class.java)
            // Not put in the map, so a second call parses the JSON again and returns a different
            // manager.
            ProjectDataManager(projectModel)
        } else {
            RsLog.logDefault("projectDataManager is null projectId = $projectId")
            null
        }
    }

    fun getOrCreateDataManager(projectId: String): ProjectDataManager? {
        if (projectDataManagers[projectId] != null) return projectDataManagers[projectId]!!
        val projectData = SPUtils.get(projectId, "", "project_file_data").toString()
        return if (!StringUtil.isEmpty(projectData)) {
            val projectModel = JsonUtil.fromJson(projectData, ProjectModel::class.java)
            val projectDataManager = ProjectDataManager(projectModel)
            putDataManager(projectId, projectDataManager)
            projectDataManager
        } else {
            RsLog.logDefault("projectDataManager is null projectId = $projectId")
            null
        }
    }

    fun putDataManager(projectId: String, projectDataManager: ProjectDataManager) {
        projectDataManagers[projectId] = projectDataManager
    }
}
