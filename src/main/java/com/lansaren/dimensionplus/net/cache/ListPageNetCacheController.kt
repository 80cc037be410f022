/*
 * Keeps the home list's projects in memory and saves them, as one serialized ProjectsDataResult,
 * to SPUtils storage in the list_page_cache file under a key tied to the current user. An empty
 * pageKey marks a refresh, which replaces the list, and a non-empty one marks load-more, which
 * appends to it. Pages must arrive in order for the saved list to match what was shown. loadCache
 * reads the saved result back only for a refresh.
 */
package com.lansaren.dimensionplus.net.cache

import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectsDataResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.user.UserCenter

class ListPageNetCacheController {
    //    首页数据持久化相关
    companion object {
        /**
         * Built on each access, so it uses the user id and identity current at that moment.
         */
        val mainPageDataKey: String
            get() = "main_page_data_key_" +
                UserCenter.getInstance().userId + "_" + UserCenter.getInstance().identity + "_" + false

        const val listPageCacheName = "list_page_cache"
    }

    // 内存中维护最新的列表数据，写入磁盘缓存时使用
    private val cachedProjects: MutableList<ProjectModel> = mutableListOf()

    fun updateCache(pageKey: String, data: ProjectsDataResult) {
        val projects = data.data
        // A null or empty refresh page clears memory and stores an empty list; an empty load-more
        // page leaves the cache as it is.
        if (projects.isNullOrEmpty()) {
            if (pageKey.isNotEmpty()) return
            cachedProjects.clear()
            data.data = listOf()
            data.hasNet = false
            val serialized = DataSerializer.serialize(data)
            SPUtils.put(mainPageDataKey, serialized, listPageCacheName)
        } else {
            if (pageKey.isEmpty()) {
                cachedProjects.clear()
                cachedProjects.addAll(projects)
                RsLog.logDefault("首页数据缓存: %s", "刷新接口，更新内存缓存数据")
            } else {
                cachedProjects.addAll(projects)
                RsLog.logDefault("首页数据缓存: %s", "加载更多接口，追加缓存数据")
            }
            // The saved result always has hasNet set to false, so anything loadCache later returns
            // is marked as not coming from the network.
            data.hasNet = false
            data.data = cachedProjects
            val serialized = DataSerializer.serialize(data)
            SPUtils.put(mainPageDataKey, serialized, listPageCacheName)
        }
    }

    fun loadCache(pageKey: String): ProjectsDataResult? {
        try {  //pageKey有值时，则不获取本地缓存
            if (pageKey.isNotEmpty()) {
                RsLog.logDefault("首页数据缓存: %s", "加载更多时，则不使用缓存数据")
                return null
            }
            val value = SPUtils.get(mainPageDataKey, "", listPageCacheName)
            // A stored value that is not a String falls through to the null return.
            if (value is String) {
                RsLog.logDefault("首页数据缓存: %s", "获取本地磁盘数据")
                return DataSerializer.deserialize(value)
            }
        } catch (_: Exception) {
        }
        // Any exception thrown while reading or parsing is swallowed, so the caller gets null.
        return null
    }
}
