/*
 * Serves project search, listing, paging, batch refresh and single-project lookup over the
 * network. Listing and paging pass through loadProjects; suggestions filter a list held in
 * cachedProjects, the only state here. updateProjects and getProject follow one pattern: refuse
 * early when on the camera's Wi-Fi or offline, run a synchronous Retrofit call, then turn
 * exceptions, HTTP failures, empty bodies and non-zero body codes into an RsException in the
 * returned value instead of throwing.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.base.RsBase
import com.lansaren.android.lazyInstance
import com.lansaren.android.manage.project.ProjectUpdateResult
import com.lansaren.android.manage.project.ProjectsDataResult
import com.lansaren.android.manage.project.ProjectsSugResult
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.SugProjectModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.R

class OverSeaProjectSearchServer : ProjectSearchServer() {
    // Own JVM name: the delegated getter would clash with ProjectSearchServer.getServer().
    @get:JvmName("overSeaServer")
    private val server by lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost)
            .create(ApiService::class.java)
    }

    /**
     * Filled only by searchProjects and only while empty, and nothing here clears it, so later
     * searches filter whatever the first successful load returned.
     */
    private var cachedProjects = listOf<ProjectModel>()

    override fun searchProjects(key: String): ProjectsSugResult {
        val sugProjects = mutableListOf<SugProjectModel>()

        if (cachedProjects.isEmpty()) {
            // Loads one page of up to 20, newest created first, using the first caller's key as
            // the server search key. Null data becomes an empty list, so the next call tries the
            // load again.
            cachedProjects = loadProjects(SortOption(SortOption.SortBy.CREATE_TIME, SortOption.SortMethod.DESC), "", 20, key).data ?: listOf()
        }

        val projects = cachedProjects.filter {
            // Case-sensitive substring match: key "Tow" matches "Tower A" but not "tower".
            it.projectName.contains(key)
        }

        projects.forEach {
            val sugProjectModel = SugProjectModel().also { p ->
                p.name = it.projectName
                p.sugKey = key
                p.workCode = it.workCode
                p.projectId = it.projectId
            }
            sugProjects.add(sugProjectModel)
        }

        // Suggestions never carry an error, even when the load behind them failed.
        return ProjectsSugResult(sugProjects, null)
    }

    override fun listProjects(
        sortOption: SortOption,
        searchKey: String
    ): ProjectsDataResult {
        // Always the first page, since the page key is empty, with a fixed size of 20.
        return loadProjects(sortOption, "", 20, searchKey)
    }

    override fun loadProjectsPage(
        sortOption: SortOption,
        pageKey: String,
        pageSize: Int,
        searchKey: String
    ): ProjectsDataResult {
        return loadProjects(sortOption, pageKey, pageSize, searchKey)
    }

    override fun updateProjects(projectModels: List<String>): ProjectUpdateResult {
        val rsBase = RsBase
        // Both pre-checks use code -10000 with a localized message and make no request.
        if (NetWorkUtil.isLansarenDevice(rsBase.application)) {
            val message = rsBase.application.resources.getString(R.string.using_camera_wifi)
            return ProjectUpdateResult(mutableListOf(), RsException(-10000, message))
        }
        if (!NetWorkUtil.isNetworkConnected(rsBase.application)) {
            val message = rsBase.application.resources.getString(R.string.rs_text_check_network)
            return ProjectUpdateResult(mutableListOf(), RsException(-10000, message))
        }
        // Blank ids are dropped before joining, so ["a", "", "b"] is sent as "a,b".
        val projectIdsString = projectModels.filter { it.isNotEmpty() }.joinToString(",")

        val response = try {
            server.getQueueTime(projectIdsString).execute()
        } catch (e: Exception) {
            // Any exception from the call is returned, not rethrown. A null exception message
            // becomes the text "null".
            return ProjectUpdateResult(mutableListOf(), RsException(-10000, e.message.toString(), e))
        }
        if (response.isSuccessful) {
            val body = response.body()
                ?: return ProjectUpdateResult(
                    mutableListOf(),
                    RsException(-10016,  "请求数据为空")
                )
            if (body.code != 0) {
                // Message combines status and code, e.g. "fail(3)".
                return ProjectUpdateResult(mutableListOf(), RsException(-10000, "${body.status}(${body.code})"))
            }
            return ProjectUpdateResult(body.data, null)
        } else {
            // A non-2xx response reports only the HTTP status code, e.g. "500".
            return ProjectUpdateResult(mutableListOf(), RsException(-10000, response.code().toString()))
        }
    }

    override fun getProject(projectId: String): Pair<ProjectModel?, RsException?> {
        val rsBase = RsBase
        if (NetWorkUtil.isLansarenDevice(rsBase.application)) {
            val message = rsBase.application.resources.getString(R.string.using_camera_wifi)
            return Pair(null, RsException(-10000, message))
        }
        if (!NetWorkUtil.isNetworkConnected(rsBase.application)) {
            val message = rsBase.application.resources.getString(R.string.rs_text_check_network)
            return Pair(null, RsException(-10000, message))
        }
        val response = try {
            server.updateProject(projectId).execute()
        } catch (e: Exception) {
            return Pair(null, RsException(-10000, e.message.toString(), e))
        }
        if (response.isSuccessful) {
            val body = response.body()
                ?: return Pair(null, RsException(-10016,  "请求数据为空"))
            if (body.code == 0) {
                // Returns only the first element, and null with no error when the list is null or
                // empty.
                return Pair(body.data.list?.firstOrNull(), null)
            }
            val message = "${body.status}(${body.code})"
            return Pair(null, RsException(-10000, message))
        } else {
            return Pair(null, RsException(-10000, response.code().toString()))
        }

    }
}
