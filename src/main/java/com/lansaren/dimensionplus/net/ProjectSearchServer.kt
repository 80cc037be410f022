/*
 * Implements the project-server interface with blocking Retrofit calls. Each network method first
 * applies the device guard and a connectivity check, then runs a call through the lazily built API
 * service and turns the HTTP response into a result object that carries either data or an
 * RsException. Transport and HTTP failures become -10000 errors, and a null body becomes -10016. A
 * body whose code is not 0 becomes an error built from its status and code. listProjects and
 * loadProjectsPage both go through loadProjects, which reads a per-page cache first, returns that
 * cache when the network path fails, and rewrites it after a successful fetch.
 */
package com.lansaren.dimensionplus.net

import androidx.annotation.WorkerThread
import com.google.gson.JsonSyntaxException
import com.lansaren.android.base.RsBase
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ProjectCreateResult
import com.lansaren.android.manage.project.ProjectDeleteResult
import com.lansaren.android.manage.project.ProjectModifyResult
import com.lansaren.android.manage.project.ProjectUpdateResult
import com.lansaren.android.manage.project.ProjectsDataResult
import com.lansaren.android.manage.project.ProjectsSugResult
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.SugProjectModel
import com.lansaren.android.model.VerifyModifyModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.cache.ListPageNetCacheController
import com.lansaren.dimensionplus.utils.Gps2LocationUtil
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException

/**
 * Its only state is the three lazily created helpers below. Every method reads the application and
 * user identity again at call time, so no per-call state is kept between requests.
 */
open class ProjectSearchServer : IServer {

    /**
     * The gateway host is read inside the lambda, so this service uses whatever
     * getActiveGatewayHost returns when the lambda runs, not when the class is constructed.
     */
    private val server = lazyInstance {
        RetrofitManager.createDefaultRetrofit(
            NetWorkAddressConfig.getActiveGatewayHost()
        ).create(ApiService::class.java)
    }

    /**
     * server2 is used only by downloadFile, which passes a full download url to the API's downloadFile(url).
     */
    private val server2 = lazyInstance {
        RetrofitManager.createDefaultRetrofitNoHost(
            NetWorkAddressConfig.getActiveGatewayHost()
        ).create(ApiService::class.java)
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent loadProjects calls share the one
     * controller created on first access.
     */
    private val listCacheManager = lazy {
        ListPageNetCacheController()
    }

    /**
     * Exposes the shared cache controller. loadProjects reads from it before every request and
     * writes to it after every successful fetch.
     */
    fun getListCacheController() = listCacheManager.value

    /**
     * Returns a Pair in which the exception is null only when the server answered with code 0. The
     * data side can still be null in that case.
     */
    @WorkerThread
    override fun verifyModify(projectId: String): Pair<VerifyModifyModel?, RsException?> {
        val application = RsBase.instance.application
        // Requests are refused while NetWorkUtil reports a Lansaren device, unless the legacy
        // network is active and the Debug cellular switch is on. Every network method in this
        // class repeats this guard before its connectivity check.
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            Pair(null, RsException(-10000, application.resources.getString(R.string.using_camera_wifi)))
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            Pair(null, RsException(-10000, application.resources.getString(R.string.rs_text_net_disconnected)))
        } else {
            // execute() blocks, and any exception it throws returns from the whole function at
            // once. A null exception message becomes the text "null" through toString().
            val result = try {
                getServer().verifyModify(
                    projectId
                ).execute()
            } catch (e: Exception) {
                return Pair(null, RsException(-10000, e.message.toString(), e))
            }
            // isSuccessful covers only 2xx HTTP statuses. Any other status is reported with just
            // its numeric code as the message, for example "404".
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            Pair(data, null)
                        } else {
                            // The message joins the body's status and code, so status "x" with
                            // code 5 gives "x(5)".
                            Pair(null, RsException(-10000, "$status($code)"))
                        }
                    }
                } else {
                    Pair(
                        null,
                        RsException(
                            -10016,
                            "请求数据为空"
                        )
                    )
                }
            } else {
                Pair(
                    null,
                    RsException(
                        -10000,
                        result.code().toString()
                    )
                )
            }
        }
    }

    /**
     * Always asks for the first page (empty page key) with 20 items, so it shares the cache slot
     * of the empty key.
     */
    override fun listProjects(sortOption: SortOption, searchKey: String): ProjectsDataResult {
        return loadProjects(sortOption, "", 20, searchKey)
    }

    /**
     * Passes its arguments through unchanged. loadProjects still caps size at 20.
     */
    override fun loadProjectsPage(
        sortOption: SortOption, pageKey: String, size: Int, searchKey: String
    ): ProjectsDataResult {
        return loadProjects(sortOption, pageKey, size, searchKey)
    }

    /**
     * Looks up one project by reusing the list-search endpoint instead of a dedicated lookup call.
     */
    @WorkerThread
    override fun getProject(projectId: String): Pair<ProjectModel?, RsException?> {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            Pair(null, RsException(-10000, application.resources.getString(R.string.using_camera_wifi)))
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            // The disconnected message here uses rs_text_check_network, unlike verifyModify, which
            // uses rs_text_net_disconnected.
            Pair(null, RsException(-10000, application.resources.getString(R.string.rs_text_check_network)))
        } else {
            val result = try {
                // Page key, sort and search fields are left empty, the page size is 1 and
                // projectId is sent as the last argument, so the server's filtered list should
                // hold at most the one match.
                getServer().searchProject(
                    UserCenter.getInstance().getUid(),
                    UserCenter.getInstance().getIdentity(),
                    "",
                    1,
                    "",
                    "",
                    "",
                    projectId
                ).execute()
            } catch (e: Exception) {
                return Pair(null, RsException(-10000, e.message.toString(), e))
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            // firstOrNull yields null for a null or empty list, so a missing
                            // project comes back as Pair(null, null): no error, but no model
                            // either.
                            Pair(data.list?.firstOrNull(), null)
                        } else {
                            Pair(null, RsException(-10000, "$status($code)"))
                        }
                    }
                } else {
                    Pair(
                        null,
                        RsException(
                            -10016,
                            "请求数据为空"
                        )
                    )
                }
            } else {
                Pair(
                    null,
                    RsException(
                        -10000,
                        result.code().toString()
                    )
                )
            }
        }
    }

    fun getServer() = server.value

    fun getServer2() = server2.value

    /**
     * Has no device or connectivity guard. An exception from execute() propagates to the caller
     * instead of being turned into an RsException.
     */
    @WorkerThread
    override fun downloadFile(destPah: String, url: String): RsException? {
        // Uses server2, the service built without a fixed host, because url is a complete address.
        val result = getServer2().downloadFile(url).execute()
        // Retrofit gives a null body for non-2xx responses, so a non-null body means the download
        // call itself succeeded.
        return if (result.body() != null) {
            // The body is written through a temporary file. If writing fails, the interface's own
            // downloadFile decides the outcome.
            if (FileUtils.writeResponseBodyToFileViaTemp(result.body()!!, destPah)) {
                null
            } else {
                super.downloadFile(destPah, url)
            }
        } else {
            // Only the HTTP status code is kept in the error, for example "download failed code =
            // 404".
            RsException(-10000, "download failed code = ${result.code()}")
        }
    }

    /**
     * 模糊匹配项目
     */
    override fun searchProjects(key: String): ProjectsSugResult {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            ProjectsSugResult(
                null, RsException(-10000, application.resources.getString(R.string.using_camera_wifi))
            )
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            ProjectsSugResult(
                null, RsException(-10000, application.resources.getString(R.string.rs_text_check_network))
            )
        } else {
            // Asks for at most 50 suggestions, ordered by create_time descending, matching key.
            val result = try {
                getServer().searchProjectSug(
                    UserCenter.getInstance().getUid(),
                    UserCenter.getInstance().getIdentity(),
                    50,
                    "create_time",
                    "desc",
                    key
                ).execute()
            } catch (e: JsonSyntaxException) {
                return ProjectsSugResult(
                    listOf(), null
                )
            } catch (e: Exception) {
                return ProjectsSugResult(
                    null, RsException(-10000, e.message.toString(), e)
                )
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            // The elvis operator binds tighter than ==, so a null or empty data
                            // list both give an empty suggestion list.
                            if (data?.size ?: 0 == 0) {
                                ProjectsSugResult(
                                    listOf(), null
                                )
                            } else {
                                // Builds one SugProjectModel per returned item and copies only the
                                // name at the same index. Every model also records the typed key,
                                // so three results named A, B and C for key "k" become three
                                // models named A, B and C, each with sugKey "k".
                                ProjectsSugResult(
                                    MutableList(data?.size ?: 0) {
                                        SugProjectModel()
                                    }.apply {
                                        var i = 0
                                        while (i < data!!.size) {
                                            var first = this[i]
                                            first?.name = data!!.map {
                                                it.name
                                            }[i]
                                            // The index is incremented here after sugKey is set,
                                            // which is what moves the loop to the next item.
                                            this[i++].sugKey = key
                                        }
                                    }, null
                                )
                            }
                        } else {
                            ProjectsSugResult(
                                null, RsException(-10000, "$status($code)")
                            )
                        }
                    }
                } else {
                    ProjectsSugResult(
                        null, RsException(-10016, "请求数据为空")
                    )
                }
            } else {
                ProjectsSugResult(
                    null, RsException(-10000, result.code().toString())
                )
            }
        }
    }

    override fun createProject(
        name: String,
        deviceType: DeviceType,
        locationType: LocationType,
        localProjectId: String,
        serverId: String
    ): ProjectCreateResult {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            ProjectCreateResult(
                null, RsException(-10000, application.resources.getString(R.string.using_camera_wifi))
            )
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            ProjectCreateResult(
                null, RsException(-10000, application.resources.getString(R.string.rs_text_check_network))
            )
        } else {
            // Reads the locally stored project so its 16K flag can be sent. When no local model
            // exists for localProjectId, is16K falls back to 0.
            val projectModel = ProjectDataManager.getProjectModel(localProjectId)

            val is16K = with(projectModel) {
                return@with (this?.is16kShoot ?: 0)
            }
            // The when is used as a value and has no else branch, so the compiler requires a
            // branch for every DeviceType. A new device type must be given its string here.
            val deviceTypes = with(deviceType) {
                return@with when (this) {
                    DeviceType.OSCCAMERA -> {
                        "pancam"
                    }

                    DeviceType.PAN -> {
                        "pantile"
                    }

                    DeviceType.GALOIS -> {
                        "galois"
                    }

                    DeviceType.POINCARE -> {
                        "poincare"
                    }

                    DeviceType.PHONE -> {
                        "phone"
                    }
                }
            }
            val result = try {
                RsLog.logDefault("createProject begin server.create")
                // Sends both the mapped device string and the raw deviceType.value, together with
                // the location type, the local id, two fixed values, the 16K flag and the last
                // known GPS location text.
                getServer().create(
                    name,
                    "",
                    deviceTypes,
                    deviceType.value,
                    locationType.value,
                    localProjectId,
                    "2",
                    0,
                    is16K,
                    Gps2LocationUtil.getLastLocationText()
                ).execute()
            } catch (e: Exception) {
                // Socket, SSL and timeout failures get code 400022 with the camera-Wi-Fi message,
                // which separates them from the generic -10000 used for every other exception.
                if (e is SSLException || e is TimeoutException || e is SocketException || e is SocketTimeoutException) {
                    return ProjectCreateResult(
                        null, RsException(
                            400022,
                            RsBase.instance.application.resources.getString(R.string.using_camera_wifi),
                            e
                        )
                    )
                }
                return ProjectCreateResult(
                    null, RsException(-10000, e.message.toString(), e)
                )
            }
            // Logs the body fields and reads errorBody() into a string. An OkHttp error body can
            // be read only once, so later code cannot read it again.
            RsLog.logDefault("createProject code=${result.body()?.code} status=${result.body()?.status} request_id=${result.body()?.requestId} result.body=${result.body()}, result=$result, result.errorBody()=${result.errorBody()?.string()}")
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            RsLog.logDefault("createProject it.data=${data}")
                            ProjectCreateResult(
                                data, null
                            )
                        } else {
                            ProjectCreateResult(
                                null, RsException(-10000, "$status($code)")
                            )
                        }
                    }
                } else {
                    ProjectCreateResult(
                        null, RsException(-10016, "请求数据为空")
                    )
                }
            } else {
                ProjectCreateResult(
                    null, RsException(-10000, result.code().toString())
                )
            }
        }
    }

    /**
     * Every failure result echoes newName and titlePictureUrl back with the exception, so the
     * caller can tell which change failed.
     */
    override fun modifyProject(
        projectId: String, newName: String?, titlePictureUrl: String?, model: OrderSugModel?
    ): ProjectModifyResult {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            ProjectModifyResult(
                newName,
                titlePictureUrl,
                RsException(-10000, application.resources.getString(R.string.using_camera_wifi))
            )
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            ProjectModifyResult(
                newName,
                titlePictureUrl,
                RsException(-10000, application.resources.getString(R.string.rs_text_check_network))
            )
        } else {
            val result = try {
                // A null model sends null for the order id, name and entity_extend fields. The
                // fourth argument is always an empty string.
                getServer().modifyProject(
                    projectId,
                    newName,
                    titlePictureUrl,
                    "",
                    model?.orderId,
                    model?.name,
                    model?.entity_extend
                ).execute()
            } catch (e: Exception) {
                return ProjectModifyResult(
                    newName,
                    titlePictureUrl,
                    RsException(-10000, e.message.toString(), e)
                )
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            data
                            ProjectModifyResult(
                                newName, null
                            )
                        } else {
                            ProjectModifyResult(
                                newName, titlePictureUrl, RsException(-10000, "$status($code)")
                            )
                        }
                    }
                } else {
                    ProjectModifyResult(
                        newName, titlePictureUrl, RsException(-10016, "请求数据为空")
                    )
                }
            } else {
                ProjectModifyResult(
                    newName, titlePictureUrl, RsException(-10000, result.code().toString())
                )
            }
        }
    }

    /**
     * Every failure branch returns an empty ArrayList instead of null, so callers can iterate the
     * list without a null check.
     */
    @WorkerThread
    override fun updateProjects(projectModels: List<String>): ProjectUpdateResult {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            ProjectUpdateResult(
                arrayListOf(),
                RsException(-10000, application.resources.getString(R.string.using_camera_wifi))
            )
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            ProjectUpdateResult(
                arrayListOf(),
                RsException(-10000, application.resources.getString(R.string.rs_text_check_network))
            )
        } else {
            val result = try {
                // Empty ids are dropped before joining, so ["a", "", "b"] is sent as "a,b". An
                // all-empty input sends an empty string.
                getServer().getQueueTime(
                    projectModels.filter { it.isNotEmpty() }.joinToString(",")
                ).execute()
            } catch (e: Exception) {
                return ProjectUpdateResult(arrayListOf(), RsException(-10000, e.message.toString(), e))
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    // A non-null body with code 0 becomes the result here; any other code is
                    // reported as an error.
                    with(result.body()!!) {
                        if (code == 0) {
                            ProjectUpdateResult(
                                data, null
                            )
                        } else {
                            ProjectUpdateResult(
                                arrayListOf(), RsException(-10000, "$status($code)")
                            )
                        }
                    }
                } else {
                    ProjectUpdateResult(
                        arrayListOf(), RsException(-10016, "请求数据为空")
                    )
                }
            } else {
                ProjectUpdateResult(
                    arrayListOf(), RsException(-10000, result.code().toString())
                )
            }
        }
    }

    /**
     * Never returns null. Each failure is reported by setting rsException on a fresh
     * DepthInfoModel, so callers must check that field rather than the return value.
     */
    @WorkerThread
    override fun getDepthInfo(
        projectId: String, scanId: String, deviceType: DeviceType
    ): DepthInfoModel {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            DepthInfoModel().apply {
                this.rsException = RsException(
                    -10000, application.resources.getString(R.string.using_camera_wifi)
                )
            }
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            DepthInfoModel().apply {
                this.rsException = RsException(
                    -10000, application.resources.getString(R.string.rs_text_check_network)
                )
            }
        } else {
            val result = try {
                // PAN and PHONE devices use the mobile indoor endpoint, whose second id joins the
                // two ids with an underscore, so project "p1" and scan "s2" give "p1_s2". Every
                // other type uses the string endpoint with the user id, or "" when there is none.
                when (deviceType) {
                    DeviceType.PAN,
                    DeviceType.PHONE -> {
                        getServer().getDepthMobileInDoor(
                            projectId,
                            projectId + "_" + scanId
                        ).execute()
                    }
                    else -> {
                        getServer().getDepthInfoString(projectId, scanId, UserCenter.getInstance().getUid() ?: "").execute()
                    }
                }
            } catch (e: Exception) {
                return DepthInfoModel().apply {
                    this.rsException = RsException(-10000, e.message.toString(), e)
                }
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            // A code-0 response without data is still reported as -10016, the same
                            // as a null body.
                            data ?: DepthInfoModel().apply {
                                this.rsException = RsException(-10016, "请求数据为空")
                            }
                        } else {
                            DepthInfoModel().apply {
                                this.rsException = RsException(-10000, "$status($code)")
                            }
                        }
                    }
                } else {
                    DepthInfoModel().apply {
                        this.rsException = RsException(-10016, "请求数据为空")
                    }
                }
            } else {
                DepthInfoModel().apply {
                    this.rsException = RsException(-10000, result.code().toString())
                }
            }
        }
    }

    /**
     * Every branch returns the given projectModel, so the caller can match the result to the
     * project it asked to delete.
     */
    override fun deleteProject(projectModel: ProjectModel): ProjectDeleteResult {
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            ProjectDeleteResult(
                projectModel,
                RsException(-10000, application.resources.getString(R.string.using_camera_wifi))
            )
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            ProjectDeleteResult(
                projectModel,
                RsException(-10000, application.resources.getString(R.string.rs_text_check_network))
            )
        } else {
            // This log reads identity from com.lansaren.dimensionplus.user.UserCenter, not the
            // imported com.lansaren.android.project.UserCenter.
            RsLog.logDefault(
                "deleteProject projectId = " + projectModel.projectId + "  " + projectModel.serverProjectId + " " + com.lansaren.dimensionplus.user.UserCenter.getInstance()
                    .identity
            )
            val result = try {
                // The server is addressed by serverProjectId and resourceCode, not by the local
                // projectId.
                getServer().removeProject(
                    projectModel.serverProjectId, projectModel.resourceCode
                ).execute()
            } catch (e: Exception) {
                return ProjectDeleteResult(
                    projectModel, RsException(-10000, e.message.toString(), e)
                )
            }
            if (result.isSuccessful) {
                if (result.body() != null) {
                    with(result.body()!!) {
                        if (code == 0) {
                            ProjectDeleteResult(projectModel, null)
                        } else {
                            // Unlike the other methods, the error message here is the body's
                            // status alone, without its code.
                            ProjectDeleteResult(
                                projectModel, RsException(-10000, status)
                            )
                        }
                    }
                } else {
                    ProjectDeleteResult(
                        projectModel, RsException(-10016, "请求数据为空")
                    )
                }
            } else {
                ProjectDeleteResult(
                    projectModel, RsException(-10000, result.code().toString())
                )
            }
        }
    }

    /**
     * Shared by listProjects and loadProjectsPage. The cache entry for pageKey is the fallback for
     * every failure path, and a successful fetch replaces it.
     */
    fun loadProjects(
        sortOption: SortOption, pageKey: String, size: Int, searchKey: String
    ): ProjectsDataResult {
        // The cache is read before any guard runs, so every failure branch below can fall back to
        // it.
        var cacheResult = getListCacheController().loadCache(pageKey)
        val application = RsBase.instance.application
        return if (NetWorkUtil.isLansarenDevice(application) && !(NetWorkUtil.isLegacyNetwork(application) && Debug.isUseCellularEnabled())) {
            // When the device guard fails, cached data is returned as it is. The camera-Wi-Fi
            // error appears only when there is nothing cached for this page.
            if (cacheResult != null) {
                RsLog.logDefault("首页数据缓存: %s", "网络非法，使用本地数据")
                cacheResult
            } else {
                ProjectsDataResult(
                    pageKey, size, null,
                    RsException(-10000, application.resources.getString(R.string.using_camera_wifi)),
                    false
                )
            }
        } else if (!NetWorkUtil.isNetworkConnected(application)) {
            // Same fallback for a missing connection: cached data wins, and the check-network
            // error is returned only without a cache.
            if (cacheResult != null) {
                RsLog.logDefault("首页数据缓存: %s", "网络连接不可用，使用本地数据")
                cacheResult
            } else {
                ProjectsDataResult(
                    pageKey, size, null,
                    RsException(-10000, application.resources.getString(R.string.rs_text_check_network)),
                    false
                )
            }
        } else {
            // Only MODIFY_TIME maps to modify_time. Every other SortBy value sorts by create_time.
            val sort = with(sortOption.sortBy) {
                when (this) {
                    SortOption.SortBy.MODIFY_TIME -> "modify_time"
                    else -> "create_time"
                }
            }
            // The when is used as a value and has no else branch, so it must list every SortMethod
            // constant.
            val order = with(sortOption.sortMethod) {
                when (this) {
                    SortOption.SortMethod.DESC -> "desc"
                    SortOption.SortMethod.ASC -> "asc"
                }
            }
            // Caps the page size at 20: a request for 50 asks the server for 20, and a request for
            // 10 asks for 10. Error results still report the size that was requested.
            val sizeLocal = if (size > 20) 20 else size
            // Exceptions are not caught here. The outcome is read from the error, errorMessage and
            // result fields of what handleResponse returns.
            val result = DataRepository.getInstance().handleResponse(
                getServer().searchProject(
                    UserCenter.getInstance().getUid(),
                    UserCenter.getInstance().getIdentity(),
                    pageKey,
                    sizeLocal,
                    sort,
                    order,
                    searchKey,
                    ""
                ), "searchProject"
            )
            // A failed request returns cached data when it exists. Otherwise it returns an error
            // carrying the repository's error code and message.
            if (result.error != null) {
                RsLog.logDefault("首页数据缓存: %s", "网络请求返回结果失败，错误码为: ${result.error!!.code}，是否有缓存数据: ${cacheResult != null}")
                val localLastDataRequestResult = if (cacheResult == null) {
                    ProjectsDataResult(
                        pageKey, size, null, RsException(
                            result.error!!.code, result.errorMessage
                        ),
                        false
                    )
                } else {
                    cacheResult
                }
                return localLastDataRequestResult
            } else {
                val localLastDataRequestResult = result.result
                // No error but no result is reported as "unknown error" when nothing is cached.
                // Unlike the other failure results, this one does not pass the trailing false
                // argument.
                if (localLastDataRequestResult == null) {
                    return if (cacheResult == null) {
                        ProjectsDataResult(
                            pageKey,
                            size,
                            null,
                            RsException(
                                -10000, "unknown error"
                            )
                        )
                    } else {
                        cacheResult
                    }
                } else {
                    // The returned divideId becomes the result's page key, and size becomes the
                    // number of items actually received (0 for a null list) instead of the
                    // requested size.
                    val ret = ProjectsDataResult(
                        localLastDataRequestResult.divideId, localLastDataRequestResult.list?.size
                            ?: 0, localLastDataRequestResult.list, null, true
                    )
                    RsLog.logDefault("首页数据缓存: %s", "网络请求成功则更新本地缓存数据")
                    // The cache is keyed by the requested pageKey, not by divideId, so the next
                    // load of the same page finds it. A copy() is stored so the cached entry is a
                    // separate object from the returned one.
                    getListCacheController().updateCache(pageKey, ret.copy())
                    return ret
                }
            }
        }
    }
}
