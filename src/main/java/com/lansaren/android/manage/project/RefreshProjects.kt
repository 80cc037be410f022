/*
 * Builds the project list for a search key by merging the server's listing with matching local
 * projects. It first asks manager.server for projects, reports each one's status and title picture
 * keyed by server id, then clears manager.projects and deletes empty new local projects from the
 * local store. Local projects are sorted, server entries that duplicate a deleted or local project
 * under the rules below are dropped, and the rest are merged into one list. The merged or fallback
 * list is added to manager.projects and delivered to the DataCallback through postWrapped.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.Material
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped

/**
 * Holds no state of its own; the shared state is manager.projects, which each run clears and
 * refills.
 */
internal class RefreshProjects(
    private val manager: ProjectManager,
    private val searchKey: String,
    private val dataCallback: DataCallback
) :
    () -> Unit {
    override fun invoke() {
        val dataResult: ProjectsDataResult = manager.server.listProjects(
            sortType = manager.sortOption,
            key = searchKey
        )
        val callback: DataCallback = dataCallback
        val projectsKey: String = searchKey
        if (dataResult.data != null) {
            // LinkedHashMap keeps the server's order; if two projects share a serverProjectId, the
            // later one's status and picture win.
            val cards: MutableMap<String, ServerCardResult> = LinkedHashMap()
            for (project in dataResult.data!!) {
                cards[project.serverProjectId] =
                    ServerCardResult(project.status, project.titlePictureUrl)
            }
            // Card updates go out whenever the server returned a list, whatever its exception
            // field holds, and before any local merging.
            postWrapped(NotifyCardsRefreshed(callback = callback, serverData = cards))
        }

        // Cleared here while the refills below happen later, several inside postWrapped blocks;
        // with no local matches and a failed or empty server reply it stays empty.
        manager.projects.clear()

        // String.contains is case-sensitive, and an empty key matches every local project.
        val allLocalProjects: List<ProjectModel> = manager.localServerOf().getAllProjects()
            .filter { localProject ->
                localProject.projectName.contains(projectsKey)
            }
        var localProjectsFiltered: MutableList<ProjectModel> = allLocalProjects.toMutableList()
        // Collects the projects deleted below so matching server entries can be dropped later;
        // they stay in localProjectsFiltered until the removal after the emptiness check.
        val cleaningList: ArrayList<ProjectModel> = ArrayList()
        // A project is deleted only when it is new, has no scan models or dynamic scan models, and
        // Material lists no files for its id.
        localProjectsFiltered.filter {
            it.scanModels.size <= 0 && it.isNew
                    && it.dynamicScanModels.size <= 0
                    && Material.listProjectFiles(it.projectId).isEmpty()
        }.forEach {
            RsLog.logDefault("${manager.tag} ${it.projectId} scanSize = 0 remove it")
            //文件都不存在了，干掉他
            manager.localServerOf().deleteProject(it)
            cleaningList.add(it)
        }

        // Tested before deleted projects are removed, so this branch runs only when no local name
        // matched the key; a list emptied only by deletion takes the else branch.
        if (localProjectsFiltered.isEmpty()) {
            postWrapped {
                callback.onProjectsLoaded(dataResult)
                // The raw server result is delivered even on failure, but manager.projects only
                // gets the server list when there was no exception and the list is non-empty.
                if (dataResult.exception == null) {
                    if (!dataResult.data.isNullOrEmpty()) {
                        manager.projects.addAll(dataResult.data!!.toMutableList())
                    }
                }
            }
            return
        } else {
            localProjectsFiltered.removeAll(cleaningList)
            // Newest first: modify times 5, 9, 7 become 9, 7, 5; any other sort type keeps the
            // order the local store returned.
            when (manager.sortOption.sortBy) {
                SortOption.SortBy.MODIFY_TIME -> {
                    if (localProjectsFiltered.size > 1) {
                        localProjectsFiltered.sortWith { o1, o2 ->
                            compareValues(o2.modifyTime, o1.modifyTime)
                        }
                    }
                }
                SortOption.SortBy.CREATE_TIME -> {
                    if (localProjectsFiltered.size > 1) {
                        localProjectsFiltered.sortWith { o1, o2 ->
                            compareValues(o2.createTime, o1.createTime)
                        }
                    }
                }
                else -> {
                }
            }

            if (dataResult.exception == null) {
                // A null server list is treated as empty, which leads to the local-only reply just
                // below.
                if (dataResult.data == null) {
                    dataResult.data = ArrayList()
                }
                val needRemoved: MutableList<ProjectModel> = ArrayList()
                val onlineProjects: MutableList<ProjectModel> = ArrayList()
                dataResult.data?.also {
                    if (it.isEmpty()) {
                        postWrapped {
                            manager.projects.addAll(localProjectsFiltered)
                            // The reply keeps the server result's key and size but carries only
                            // local projects.
                            callback.onProjectsLoaded(
                                ProjectsDataResult(
                                    dataResult.key,
                                    dataResult.size,
                                    localProjectsFiltered
                                )
                            )
                        }
                        return
                    }
                    onlineProjects.addAll(it)
                    // Each server project is checked against every deleted and every remaining
                    // local project; an entry can land in needRemoved more than once, which
                    // removeAll tolerates.
                    dataResult.data!!.forEach { projectItem ->
                        cleaningList.forEach { cleaningItem ->
                            if (projectItem.serverProjectId == cleaningItem.serverProjectId) {
                                needRemoved.add(projectItem)
                            }
                        }


                        localProjectsFiltered.forEach { localItem ->
                            if (projectItem.serverProjectId == localItem.serverProjectId) {
                                // Example: a server project with serverProjectId s and status 0
                                // plus a local project with id s leaves only the local copy; with
                                // server status 2 and local status 5 both are kept.
                                if (projectItem.status == 0
                                    || localItem.status == 1030
                                    || localItem.status == 1031
                                ) {
                                    //服务器状态为0，或本地状态为1030、1031，可以去除
                                    needRemoved.add(projectItem)
                                }
                            }
                        }
                    }

                    onlineProjects.removeAll(needRemoved)
                }
                when (manager.sortOption.sortBy) {
                    SortOption.SortBy.MODIFY_TIME -> {
                        if (onlineProjects.size > 1) {
                            onlineProjects.sortWith { o1, o2 ->
                                compareValues(o2.modifyTime, o1.modifyTime)
                            }
                        }
                    }
                    SortOption.SortBy.CREATE_TIME -> {
                        if (onlineProjects.size > 1) {
                            onlineProjects.sortWith { o1, o2 ->
                                compareValues(o2.createTime, o1.createTime)
                            }
                        }
                    }
                    else -> {
                    }
                }
                //服务器上的项目
                val x: MutableList<ProjectModel> = ArrayList()
                //本地的项目
                val y: MutableList<ProjectModel> = ArrayList()
                x.addAll(onlineProjects)

                localProjectsFiltered.removeAll(cleaningList)
                y.addAll(localProjectsFiltered)
                // For MODIFY_TIME and CREATE_TIME the server list is appended to the local one and
                // the whole list re-sorted newest first; for any other sort type x is never added,
                // so y holds only local projects.
                when (manager.sortOption.sortBy) {
                    SortOption.SortBy.MODIFY_TIME -> {
                        if (x.size > 1) {
                            x.sortWith { o1, o2 ->
                                compareValues(o2.modifyTime, o1.modifyTime)
                            }
                        }
                        if (y.size > 1) {
                            y.sortWith { o1, o2 ->
                                compareValues(o2.modifyTime, o1.modifyTime)
                            }
                        }

                        // Example: local modify times 8, 3 and server time 6 merge into 8, 6, 3.
                        if (x.isNotEmpty()) {
                            y.addAll(x)
                            if (y.size > 1) {
                                y.sortWith { o1, o2 ->
                                    compareValues(o2.modifyTime, o1.modifyTime)
                                }
                            }
                        }
                    }
                    SortOption.SortBy.CREATE_TIME -> {
                        if (x.size > 1) {
                            x.sortWith { o1, o2 ->
                                compareValues(o2.createTime, o1.createTime)
                            }
                        }
                        if (y.size > 1) {
                            y.sortWith { o1, o2 ->
                                compareValues(o2.createTime, o1.createTime)
                            }
                        }

                        if (x.isNotEmpty()) {
                            y.addAll(x)
                            if (y.size > 1) {
                                y.sortWith { o1, o2 ->
                                    compareValues(o2.createTime, o1.createTime)
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }

                // Unlike the other paths, this addAll runs on the current thread rather than
                // inside postWrapped, before the notification is handed over.
                manager.projects.addAll(y)
                // NotifyProjectsRefreshed receives both the original server result and the merged
                // list y.
                postWrapped(NotifyProjectsRefreshed(callback, dataResult, y))
            } else {
                //服务器请求失败了，显示全部本地的
                postWrapped {
                    manager.projects.addAll(localProjectsFiltered)
                    // As with an empty server list, the reply keeps the server result's key and
                    // size but lists only local projects.
                    callback.onProjectsLoaded(
                        ProjectsDataResult(
                            dataResult.key,
                            dataResult.size,
                            localProjectsFiltered
                        )
                    )
                }
            }
        }
    }
}
