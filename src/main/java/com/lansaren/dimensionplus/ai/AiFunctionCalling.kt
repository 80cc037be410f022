/*
 * Exposes read-only facts about this app, the device, the signed-in user and locally stored
 * projects to Flutter over a MethodChannel. initChannel must run first: it registers a handler
 * that passes each call to handleMethodCall. handleMethodCall dispatches on the method name to the
 * String-returning builders, which serialise JSONObjects assembled by the smaller get*Info
 * helpers. Every builder catches its own exceptions and puts the failure into its return value, as
 * an "error" key or a message string, so Flutter usually receives success even when gathering
 * failed. Project data is read from the "project_file_data" shared-preferences store and limited
 * to the current identity and user id.
 */
package com.lansaren.dimensionplus.ai

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.InstallUtils
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * 负责通过 MethodChannel 提供 AI function calling 能力
 *
 * 说明：
 * - 提供项目数据、应用信息、日志路径等 AI 需要访问的数据接口
 * - 供 Flutter 端调用
 */
class AiFunctionCalling {
    companion object {

        /**
         * 获取本地可访问的项目（可能存在projectfile文件目录）
         */
        fun getAllLocalProjects(): List<ProjectModel> {
            val list = mutableListOf<ProjectModel>()
            try {
                // Reads every entry of the "project_file_data" store; each value is expected to be
                // the JSON text of one ProjectModel.
                val all = SPUtils.getAll(RsBase.getContext(), "project_file_data")
                for (obj in all.values) {
                    // Null values and entries that JsonUtil cannot parse are skipped silently
                    // rather than aborting the whole scan.
                    obj ?: continue
                    val item = JsonUtil.fromJson(obj.toString(), ProjectModel::class.java) ?: continue
                    // A project is kept only when all three checks pass, so projects saved on this
                    // device by another account, or whose project file is gone, are left out.
                    val localProjectFileExist = ProjectFileManager.isProjectFileExist(item.projectId)
                    val isCurrentIdentity = item.identity == UserCenter.getIdentity()
                    val isCurrentUser = item.uid == UserCenter.getUserId()
                    if (isCurrentIdentity && localProjectFileExist && isCurrentUser) {
                        list.add(item)
                    }
                }
                // Orders newest createTime first, e.g. 100, 300, 200 becomes 300, 200, 100;
                // getProjectSnapshot relies on this order when it truncates to 100 entries.
                if (list.size > 1) list.sortByDescending { it.createTime }
            } catch (e: Exception) {
                // A failure is only logged, and whatever was collected so far is returned; if the
                // failure came before the sort, that partial list is unsorted.
                RsLog.info("[AI] 获取本地项目列表失败: ${e.message}")
            }
            return list
        }

        /**
         * 获取路径信息（应用相关路径）
         */
        fun getPathInfo(context: Context): JSONObject {
            // Keys are added in order, so an exception keeps the keys already written and adds an
            // "error" key instead of the remaining ones.
            val obj = JSONObject()
            try {
                obj.put("applicationDataDir", context.applicationInfo.dataDir)
                obj.put("filesDir", context.filesDir.absolutePath)
                obj.put("cacheDir", context.cacheDir.absolutePath)
                // External directories can be null when shared storage is unavailable; they are
                // reported as an empty string, so "" means absent.
                obj.put("externalFilesDir", context.getExternalFilesDir(null)?.absolutePath ?: "")
                obj.put("externalCacheDir", context.externalCacheDir?.absolutePath ?: "")
                obj.put("rsRootDir", ProjectFileManager.getRootDir()?.absolutePath ?: "")
                obj.put("rsTrashDir", ProjectFileManager.getTrashDir()?.absolutePath ?: "")
                obj.put("rsGaloisLogsDir", ProjectFileManager.getGaloisLogsDir().absolutePath)
                obj.put("rsPoincareLogsDir", ProjectFileManager.getPoincareLogsDir().absolutePath)
                // Reports the directory that holds the current log file, not the file itself.
                obj.put("rsLogFileDir", RsLog.getLogFile().parent)
                // A fixed note for the AI reader, saying that log files are in rsLogFileDir, end
                // in .log, and that those starting with trace- are trace logs.
                obj.put("日志说明", "如视日志文件位于rsLogFileDir路径下，.log 结尾，trace- 开头的是 trace日志文件")
                obj.put("externalStorageState", Environment.getExternalStorageState())
                // True only for MEDIA_MOUNTED; a read-only mount or a missing card gives false.
                obj.put("isExternalStorageWritable", Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            } catch (e: Exception) {
                obj.put("error", "获取路径信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取应用权限信息
         */
        fun getPermissionInfo(context: Context): JSONObject {
            val obj = JSONObject()
            try {
                val pm = context.packageManager
                // The GET_PERMISSIONS flag is needed for requestedPermissions to be filled in.
                val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                val arr = JSONArray()
                // requestedPermissions is null when the manifest requests none; the array then
                // stays empty and the count below becomes 0.
                pi.requestedPermissions?.forEach { p ->
                    val po = JSONObject()
                    po.put("permission", p)
                    // Checks each requested permission against this package, so granted reflects
                    // the state at the moment of the call.
                    po.put("granted", pm.checkPermission(p, context.packageName) == PackageManager.PERMISSION_GRANTED)
                    arr.put(po)
                }
                obj.put("requestedPermissions", arr)
                obj.put("totalPermissionsCount", pi.requestedPermissions?.size ?: 0)
            } catch (e: Exception) {
                obj.put("error", "获取权限信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取基本应用信息
         */
        fun getBasicAppInfo(context: Context): JSONObject {
            val obj = JSONObject()
            try {
                val pm = context.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)

                // The id comes from com.lansaren.android.project.UserCenter, while the display name
                // comes from a different class also called UserCenter, hence the fully qualified
                // name.
                obj.put("userId", UserCenter.getUserId() ?: "")
                obj.put("userName", com.lansaren.dimensionplus.user.UserCenter.getInstance().userModel?.displayName ?: "")
                // Both keys were just written with non-null fallbacks, so getString cannot fail
                // here.
                RsLog.info("-----getBasicAppInfo userId = ${obj.getString("userId")}, userName = ${obj.getString("userName")}")
                obj.put("appName", "如视Capture")
                obj.put("packageName", context.packageName)
                obj.put("versionName", pi.versionName)
                obj.put("versionCode", pi.versionCode)
                obj.put("targetSdkVersion", pi.applicationInfo.targetSdkVersion)
                obj.put("minSdkVersion", pi.applicationInfo.minSdkVersion)
                // These build fields are constant literals written here, not values read at run
                // time.
                obj.put("buildConfigProduct", 0)
                obj.put("buildConfigDebug", false)
                obj.put("buildConfigApplicationId", "com.lansaren.dimensionplus")
                obj.put("buildConfigVersionName", "3.61.0")
                obj.put("buildConfigVersionCode", 306100)
                obj.put("buildConfigBuildType", "release")
                obj.put("buildConfigFlavor", "china")
                // The install and update times are taken as epoch milliseconds and formatted in
                // the device's default time zone and locale.
                obj.put("firstInstallTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(
                    InstallUtils.getFirstInstallTime(context))))
                obj.put("lastUpdateTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(
                    InstallUtils.getLastUpdateTime(context))))
            } catch (e: Exception) {
                obj.put("error", "获取基本信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取设备信息
         */
        fun getDeviceInfo(): JSONObject {
            val obj = JSONObject()
            try {
                obj.put("deviceModel", Build.MODEL)
                obj.put("deviceManufacturer", Build.MANUFACTURER)
                obj.put("deviceBrand", Build.BRAND)
                obj.put("androidVersion", Build.VERSION.RELEASE)
                obj.put("sdkInt", Build.VERSION.SDK_INT)
                obj.put("buildId", Build.ID)
                // Build.TIME is stored raw, as epoch milliseconds, unlike the formatted times in
                // getBasicAppInfo.
                obj.put("buildTime", Build.TIME)
                obj.put("buildUser", Build.USER)
                obj.put("buildHost", Build.HOST)
                obj.put("buildTags", Build.TAGS)
                obj.put("buildType", Build.TYPE)
                obj.put("buildFingerprint", Build.FINGERPRINT)
                obj.put("hardware", Build.HARDWARE)
                obj.put("board", Build.BOARD)
                obj.put("bootloader", Build.BOOTLOADER)
                obj.put("product", Build.PRODUCT)
                obj.put("device", Build.DEVICE)
                // CPU_ABI and CPU_ABI2 are deprecated fields; the annotations only silence the
                // warnings.
                @Suppress("DEPRECATION")
                obj.put("cpu_abi", Build.CPU_ABI)
                @Suppress("DEPRECATION")
                obj.put("cpu_abi2", Build.CPU_ABI2)
            } catch (e: Exception) {
                obj.put("error", "获取设备信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取日志信息
         */
        fun getLogInfo(): JSONObject {
            val obj = JSONObject()
            try {
                val logFile = RsLog.getLogFile()
                obj.put("logFilePath", logFile.absolutePath)
                obj.put("logFileExists", logFile.exists())
                // Size and last-modified fall back to 0 and "" when the file is missing, so all
                // four keys are always present.
                obj.put("logFileSize", if (logFile.exists()) logFile.length() else 0L)
                obj.put("logFileLastModified", if (logFile.exists()) SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(logFile.lastModified())) else "")
            } catch (e: Exception) {
                obj.put("error", "获取日志信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取用户信息
         */
        fun getUserInfo(): JSONObject {
            val obj = JSONObject()
            try {
                // A missing identity or user id is reported as an empty string rather than
                // omitted.
                obj.put("userIdentity", UserCenter.getIdentity() ?: "")
                obj.put("userId", UserCenter.getUserId() ?: "")
                obj.put("userName", com.lansaren.dimensionplus.user.UserCenter.getInstance().userModel?.displayName ?: "")
                // Login state is derived from the identity alone; the user id is not consulted.
                obj.put("isLoggedIn", !UserCenter.getIdentity().isNullOrEmpty())
                obj.put("offlineUserId", "0000000000")
            } catch (e: Exception) {
                obj.put("error", "获取用户信息失败: ${e.message}")
            }
            return obj
        }

        /**
         * 获取当前日志文件路径
         * @param fileName 文件名（如：log.txt）
         */
        @JvmStatic
        fun getLogFilePath(context: Context, fileName: String): String? {
            // The path comes only from RsLog's current log file.
            return RsLog.getLogFile().absolutePath
        }

        /**
         * 获取指定项目的详细信息
         * @param context Android上下文
         * @param projectId 项目ID
         */
        @JvmStatic
        fun getProjectDetail(context: Context, projectId: String): String {
            // Returns either the JSON text or a plain message string, so the caller has to tell
            // them apart by content; exceptions are turned into the message text.
            return try {
                RsLog.info("[AI] 开始获取项目详细信息，projectId: ${projectId}")

                // handleMethodCall maps a missing argument to "", so this check also covers calls
                // that send no projectId.
                if (projectId.isEmpty()) {
                    return "错误：projectId 不能为空"
                }

                // 只从本地获取项目信息，无网络请求
                val projectJson = SPUtils.get(projectId, "", "project_file_data").toString()
                // The default "" covers a missing key, and "null" covers a stored null that
                // toString turned into text.
                if (projectJson.isEmpty() || projectJson == "null") {
                    return "错误：未找到项目 ${projectId}"
                }

                val projectModel = JsonUtil.fromJson(projectJson, ProjectModel::class.java) ?: return "错误：项目数据解析失败"
                // Applies the same identity and uid rule as getAllLocalProjects but, unlike it,
                // does not require the project file, so a project without local data is still
                // returned with projectDataExists false.
                val isSameIdentity = projectModel.identity == UserCenter.getIdentity()
                val isSameUser = projectModel.uid == UserCenter.getUserId()
                if (!isSameIdentity || !isSameUser) {
                    return "错误：无权限访问项目 ${projectId}"
                }

                val responseData = JSONObject().apply {
                    // Re-parsing the stored text nests it as a JSON object instead of an escaped
                    // string; text that is not a JSON object throws here and becomes the failure
                    // message.
                    put("projectJson", JSONObject(projectJson))
                    // 提供项目目录路径及该目录是否存在
                    val projectDir = ProjectFileManager.getProjectDir(projectId)
                    put("projectDirPath", projectDir?.absolutePath ?: "")
                    // A null project directory is reported as an empty path and as not existing.
                    put("projectDataExists", projectDir?.exists() ?: false)
                }

                val result = responseData.toString()

                // Only the length of the result is logged, not its content.
                RsLog.info("[AI] 项目详细信息获取成功，projectId: ${projectId}, 数据长度: ${result.length}")
                result
            } catch (e: Exception) {
                RsLog.info("[AI] 获取项目详细信息失败: ${e.message}")
                "获取项目详细信息失败: ${e.message}"
            }
        }

        /**
         * 获取本地可访问的项目数据快照
         */
        @JvmStatic
        fun getProjectSnapshot(context: Context): String {
            return try {
                RsLog.info("[AI] 开始获取项目数据快照...")

                val responseData = JSONObject().apply {
                    val localProjects = getAllLocalProjects()
                    // totalProjects counts every matching project, while the array holds at most
                    // 100; with 150 matches Flutter gets totalProjects 150 and the 100 newest
                    // entries.
                    put("totalProjects", localProjects.size)
                    val projectsArray = JSONArray()
                    for (i in 0 until min(100, localProjects.size)) {
                        val project = localProjects[i]
                        val projectObj = JSONObject().apply {
                            // Missing ids and names get fallbacks so every entry has the same set
                            // of keys.
                            put("projectId", project.projectId ?: "")
                            put("serverProjectId", project.serverProjectId ?: "")
                            put("projectName", project.projectName ?: "未命名项目")
                            put("status", project.status)
                            put("clientCreateTime", project.createTimeStr)
                            put("createTime", project.createTime)
                            put("device_type", project.device_type)
                            // The file check is repeated when the entry is built, so it reflects
                            // the state at that moment rather than at listing time.
                            put("isProjectFileExist", ProjectFileManager.isProjectFileExist(project.projectId))
                            put("projectDir", ProjectFileManager.getProjectDir(project.projectId)?.absolutePath ?: "")
                        }
                        projectsArray.put(projectObj)
                    }
                    put("localProjects", projectsArray)

                    // A fixed note for the AI reader explaining that clientCreateTime takes
                    // precedence over createTime and listing what each device_type and status
                    // value means.
                    put("项目信息介绍", "项目创建时间以clientCreateTime为主，如果为空，再看createTime；device_type 的值 1:手机拍，2全景相机，3 云台，4 伽罗华，10 庞加莱；status 0:  默认状态，项目刚创建，未拍摄状态\n" +
                            "1:  服务器端处理中\n" +
                            "2:  服务器端处理失败\n" +
                            "3:  待处理状态\n" +
                            "4:  处理完成状态（B端有）\n" +
                            "5:  服务端处理成功（注意：5 且 is_active == true 才表示已发布）\n" +
                            "6:  项目被锁定，不能发布也不能撤回\n" +
                            "7:  服务端上传失败（可能是文件校验失败或机器上传失败）\n" +
                            "10: 机器在服务端上传中（仅在 submit 之后可能返回）\n" +
                            "1010: 处理成功\n" +
                            "1020: 拍摄中\n" +
                            "1030: 上传中\n" +
                            "1031: 上传失败\n" +
                            "1032: 上传成功")
                }

                val result = responseData.toString()

                RsLog.info("[AI] 项目数据快照获取成功, 数据长度: ${result.length}")
                result
            } catch (e: Exception) {
                RsLog.info("[AI] 获取项目数据快照失败: ${e.message}")
                "获取项目数据快照失败: ${e.message}"
            }
        }

        /**
         * 获取如视App相关信息
         */
        @JvmStatic
        fun getRsAppInfo(context: Context, infoType: String?): String {
            return try {
                RsLog.info("[AI] 开始获取如视App信息，infoType: $infoType")

                val responseData = JSONObject()
                // The timestamp is taken before any section is built, so it marks the start of the
                // request.
                val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

                // "paths", "permissions", "basic" and "device" return one section each; null or
                // any other value returns all six, and userInfo and logInfo can only be reached
                // that way.
                when (infoType) {
                    "paths" -> {
                        responseData.put("pathInfo", getPathInfo(context))
                    }
                    "permissions" -> {
                        responseData.put("permissionInfo", getPermissionInfo(context))
                    }
                    "basic" -> {
                        responseData.put("basicInfo", getBasicAppInfo(context))
                    }
                    "device" -> {
                        responseData.put("deviceInfo", getDeviceInfo())
                    }
                    else -> {
                        responseData.apply {
                            put("basicInfo", getBasicAppInfo(context))
                            put("pathInfo", getPathInfo(context))
                            put("permissionInfo", getPermissionInfo(context))
                            put("deviceInfo", getDeviceInfo())
                            put("userInfo", getUserInfo())
                            put("logInfo", getLogInfo())
                        }
                    }
                }
                
                // Added in every branch, so each response carries the request time.
                responseData.put("timestamp", currentTime)
                val result = responseData.toString()

                RsLog.info("[AI] 如视App信息获取成功, 数据长度: ${result.length}")
                result
            } catch (e: Exception) {
                RsLog.info("[AI] 获取如视App信息失败: ${e.message}")
                "获取如视App信息失败: ${e.message}"
            }
        }

        /**
         * 处理 MethodChannel 调用
         */
        @JvmStatic
        fun handleMethodCall(context: Context, call: MethodCall, result: MethodChannel.Result) {
            // The result is answered exactly once per call; names not listed reach notImplemented
            // so the Dart side gets a MissingPluginException.
            when (call.method) {
                "getLogFilePath" -> {
                    // The fileName argument defaults to "log.txt" when Flutter omits it.
                    val fileName = call.argument<String>("fileName") ?: "log.txt"
                    val path = getLogFilePath(context, fileName)
                    if (path != null) {
                        result.success(path)
                    } else {
                        result.error("NO_LOG_PATH", "Log file path not found", null)
                    }
                }
                "getProjectSnapshot" -> {
                    try {
                        // The builders catch their own exceptions, so the catch here only handles
                        // failures that escape them, such as a throwing result.success.
                        result.success(getProjectSnapshot(context))
                    } catch (e: Exception) {
                        result.error("PROJECT_SNAPSHOT_ERROR", "Failed to get project snapshot: ${e.message}", null)
                    }
                }
                "getRsAppInfo" -> {
                    try {
                        // This argument key is snake_case, unlike the camelCase keys of the other
                        // methods; a Dart call must use the same spelling.
                        val infoType = call.argument<String>("info_type")
                        result.success(getRsAppInfo(context, infoType))
                    } catch (e: Exception) {
                        result.error("RS_APP_INFO_ERROR", "Failed to get app info: ${e.message}", null)
                    }
                }
                "getProjectDetail" -> {
                    try {
                        // A missing projectId becomes "", which getProjectDetail rejects with its
                        // own error message.
                        val projectId = call.argument<String>("projectId") ?: ""
                        result.success(getProjectDetail(context, projectId))
                    } catch (e: Exception) {
                        result.error("PROJECT_DETAIL_ERROR", "Failed to get project detail: ${e.message}", null)
                    }
                }
                else -> result.notImplemented()
            }
        }

        /**
         * 初始化 AI Function Calling 通道
         */
        @JvmStatic
        fun initChannel(context: Context, flutterEngine: FlutterEngine) {
            // The channel name has to match the one used on the Dart side; calling this again for
            // the same engine replaces the handler, and the handler keeps the given context for as
            // long as it stays registered.
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.rs.ai/function_calling")
                .setMethodCallHandler { call, result ->
                    handleMethodCall(context, call, result)
                }
        }
    }
}
