/*
 * Loads the next page of projects and merges it with matching local ones when invoked. The server
 * page is fetched first, and if it has data, a map of card status and title picture keyed by
 * server project id is posted to callback. Local projects whose names contain searchKey and that
 * manager.projectsOf() does not hold yet are then merged with the page's new projects, sorted by
 * manager.sortOption, appended to that shared list and posted as one ProjectsDataResult. Because
 * the shared list is both the filter and the target, later calls treat earlier pages as already
 * loaded.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped

/**
 * 加载更多项目的处理流程：
 *              1，加载服务器数据
 *              2，加载本地数据中名称包含搜索词且尚未加载过的项目
 *              3，合并本地与服务器数据
 *              4，回调合并后的数据给调用者
 */
class LoadMoreTask(val manager: ProjectManager, val key:String,
                   val size:Int, val searchKey:String,
                   private val callback:DataCallback) : () -> Unit {

    override fun invoke() {
        //调用后端接口，获取云端数据
        val result = manager.serverOf().loadProjectsPage(manager.sortOption, key, size, searchKey)

        // Card data is posted whenever the server list is non-null, ahead of any project result; a
        // repeated serverProjectId keeps the last entry.
        if(result.data != null){
            val serverMap = mutableMapOf<String, ServerCardResult>()
            result.data!!.forEach {model->
                serverMap[model.serverProjectId] = ServerCardResult(model.status, model.titlePictureUrl)
            }
            postWrapped {
                callback.onCardsLoaded(serverMap)
            }
        }

        val tempListLocal = mutableListOf<ProjectModel>()
        // The name filter is case-sensitive.
        val tempLocalOfAll =
            manager.localServerOf().getAllProjects().filter { it.projectName.contains(searchKey) }.toMutableList()
        // The removal below relies on ProjectModel equality to recognise projects already in the
        // manager's list.
        tempListLocal.addAll(tempLocalOfAll)
        //去掉已加载过的项目
        tempListLocal.removeAll(manager.projectsOf())


        // With no new local projects, the server result is passed on unchanged and the manager's
        // list is not extended here.
        if(tempListLocal.isEmpty()){
            postWrapped {
                callback.onProjectsLoaded(result)
            }
            return
        }
        // On failure, only the new local projects are added and returned, together with the
        // exception.
        if (result.exception != null) {
            //异常情况
            manager.projectsOf().addAll(tempListLocal)
            postWrapped {
                callback.onProjectsLoaded(
                    ProjectsDataResult(
                        result.key,
                        result.size,
                        tempListLocal,
                        result.exception
                    )
                )
            }
        } else {
            //成功情况
            if (result.data == null) {
                // A null list becomes empty, so the next check sends it down the local-only path.
                result.data = mutableListOf()
            }
            if (result.data?.isEmpty() == true) {
                // The local projects are appended and reported in filter order, without sorting.
                manager.projectsOf().addAll(tempListLocal)
                postWrapped {
                    callback.onProjectsLoaded(
                        ProjectsDataResult(
                            result.key,
                            result.size,
                            tempListLocal
                        )
                    )
                }
                return
            }

            val tempListServer = mutableListOf<ProjectModel>()
            tempListServer.addAll(result.data!!)
            //去掉已加载过的项目
            tempListServer.removeAll(manager.projectsOf())

            when (manager.sortOption.sortBy){
                SortOption.SortBy.MODIFY_TIME->{
                    if(tempListServer.size>1)
                        // Each list is sorted newest first, and then the merged list is sorted
                        // again; sortWith is stable, so ties keep local before server. Example:
                        // local 300 with server 500 and 100 becomes 500, 300, 100.
                        tempListServer.sortWith { o1, o2 -> o2.modifyTime.compareTo(o1.modifyTime) }
                    if(tempListLocal.size>1)
                        tempListLocal.sortWith { o1, o2 -> o2.modifyTime.compareTo(o1.modifyTime) }
                    // With no new server projects, the already sorted local list is used alone.
                    if(tempListServer.isEmpty()){
                    }else {
                        tempListLocal.addAll(tempListServer)
                        if(tempListLocal.size>1)
                            tempListLocal.sortWith { o1, o2 -> o2.modifyTime.compareTo(o1.modifyTime) }
                    }
                }
                SortOption.SortBy.CREATE_TIME->{
                    if(tempListServer.size>1)
                        tempListServer.sortWith { o1, o2 -> o2.createTime.compareTo(o1.createTime) }
                    if(tempListLocal.size>1)
                        tempListLocal.sortWith { o1, o2 -> o2.createTime.compareTo(o1.createTime) }
                    if(tempListServer.isEmpty()){
                    }else {
                        tempListLocal.addAll(tempListServer)
                        if(tempListLocal.size>1)
                            tempListLocal.sortWith { o1, o2 -> o2.createTime.compareTo(o1.createTime) }
                    }
                }
                else -> {}
            }
            // For any other sortBy value the server projects are never merged, so only the local
            // ones are appended and reported.
            manager.projectsOf().addAll(tempListLocal)
            postWrapped {
                // exception is null on this path.
                callback.onProjectsLoaded(
                    ProjectsDataResult(
                        result.key,
                        result.size,
                        tempListLocal,
                        result.exception
                    )
                )
            }
        }
    }
}
