package com.rs.ai.functions.common

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File

// RS执行文件操作 Kotlin实现 - 支持MethodChannel
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    lateinit var channel: MethodChannel
    lateinit var context: Context
    var activity: Activity? = null
    var activityBinding: ActivityPluginBinding? = null
    var pendingResult: MethodChannel.Result? = null
    val REQUEST_CODE_PERMISSIONS: Int

    companion object {
        const val CHANNEL_ID = "com.rs.ai.functions.common/function_calling"
    }

    // 返回要操作的SharedPreferences文件名；filePattern为true时把fileName当作正则匹配shared_prefs目录下的文件
    fun getSharedPreferencesNames(context: Context, fileName: String?, filePattern: Boolean): List<String> {
        AppMethodBeat.i(11886);
        if (!filePattern || fileName.isNullOrEmpty()) {
            AppMethodBeat.o(11886);
            return listOf(fileName ?: "${context.packageName}_preferences")
        }
        val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        if (!prefsDir.exists() || !prefsDir.isDirectory) {
            AppMethodBeat.o(11886);
            return listOf(fileName)
        }
        // 正则无效时按普通文件名处理
        val regex = try {
            Regex(fileName)
        } catch (e: Exception) {
            AppMethodBeat.o(11886);
            return listOf(fileName)
        }
        val names = prefsDir.listFiles()
            ?.filter { it.name.endsWith(".xml") }
            ?.map { it.name.removeSuffix(".xml") }
            ?.filter { regex.containsMatchIn(it) }
        AppMethodBeat.o(11886);
        return names ?: listOf(fileName)
    }

    // 返回图片缩略图的URI；找不到缩略图或出错时使用图片本身的URI
    fun getThumbnailUri(context: Context, imageId: Long): String {
        AppMethodBeat.i(11942);
        val uriString = try {
            if (Build.VERSION.SDK_INT >= 29) {
                val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId.toString())
                Uri.Builder()
                    .scheme(uri.scheme)
                    .authority(uri.authority)
                    .path(uri.path)
                    .appendQueryParameter("thumbnail", "1")
                    .build()
                    .toString()
            } else {
                val cursor: Cursor? = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                    context.contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null
                )
                cursor?.use {
                    if (it.moveToFirst()) {
                        val columnIndex = it.getColumnIndex("_data")
                        if (columnIndex >= 0) {
                            val path = it.getString(columnIndex)
                            if (path != null && File(path).exists()) {
                                AppMethodBeat.o(11942);
                                return "file://$path"
                            }
                        }
                    }
                }
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId.toString()).toString()
            }
        } catch (e: Exception) {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId.toString()).toString()
        }
        AppMethodBeat.o(11942);
        return uriString
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        AppMethodBeat.i(9326);
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_ID)

        channel.setMethodCallHandler(this);
        AppMethodBeat.o(9326);
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        AppMethodBeat.i(12005);
        println("[RsAiFunctionsCommonPlugin] 🔗 Activity已连接: ${binding.activity}")
        this.activity = binding.activity
        this.activityBinding = binding

        // 注册权限结果监听器
        initPermissionLauncher();

        println("[RsAiFunctionsCommonPlugin] ✅ Activity连接完成")
        AppMethodBeat.o(12005);
    }

    override fun onDetachedFromActivity() {
        AppMethodBeat.i(12193);
        println("[RsAiFunctionsCommonPlugin] 🔌 Activity断开连接")
        removePermissionListener()
        activity = null
        activityBinding = null
        AppMethodBeat.o(12193);
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        AppMethodBeat.i(12186);
        println("[RsAiFunctionsCommonPlugin] 🔗 Activity重新连接（配置变更）: ${binding.activity}")
        this.activity = binding.activity
        this.activityBinding = binding
        binding.addRequestPermissionsResultListener(this)
        println("[RsAiFunctionsCommonPlugin] ✅ 权限监听器注册完成（重连后）")
        AppMethodBeat.o(12186);
    }

    override fun onDetachedFromActivityForConfigChanges() {
        AppMethodBeat.i(12177);
        println("[RsAiFunctionsCommonPlugin] 🔌 Activity断开连接（配置变更）")
        removePermissionListener()
        activity = null
        activityBinding = null
        AppMethodBeat.o(12177);
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AppMethodBeat.i(11993);
        channel.setMethodCallHandler(null)
        AppMethodBeat.o(11993);
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AppMethodBeat.i(9527);
        when (call.method) {
            "executeCommand" -> {
                try {
                    val command = call.argument<String>("command") ?: ""
                    val workingDirectory = call.argument<String>("workingDirectory")
                    val timeoutSeconds = call.argument<Int>("timeoutSeconds") ?: 30

                    val commandResult = executeCommand(context, command, workingDirectory, timeoutSeconds)
                    result.success(commandResult);
                } catch (e: Exception) {
                    result.error("COMMAND_EXECUTION_ERROR", "Failed to execute command: ${e.message}", null);
                }
            }

            "getAppInfo" -> {
                try {
                    val appInfo = getAppInfo(context)
                    result.success(appInfo);
                } catch (e: Exception) {
                    result.error("APP_INFO_ERROR", "Failed to get app info: ${e.message}", null);
                }
            }

            "checkPermissions" -> {
                try {
                    println("[RsAiFunctionsCommonPlugin] 🔍 收到权限检查请求")
                    val permissions = call.argument<List<String>>("permissions") ?: emptyList()
                    println("[RsAiFunctionsCommonPlugin] 🔍 要检查的权限: $permissions")
                    println("[RsAiFunctionsCommonPlugin] 🔍 权限数量: ${permissions.size}")
                    
                    val permissionsInfo = checkPermissions(context, permissions)
                    println("[RsAiFunctionsCommonPlugin] ✅ 权限检查完成，结果长度: ${permissionsInfo.length}")
                    result.success(permissionsInfo);
                } catch (e: Exception) {
                    println("[RsAiFunctionsCommonPlugin] ❌ 权限检查失败: ${e.message}")
                    e.printStackTrace()
                    result.error("PERMISSION_CHECK_ERROR", "Failed to check permissions: ${e.message}", null);
                }
            }

            "requestPermissions" -> {
                try {
                    println("[RsAiFunctionsCommonPlugin] 🔒 收到权限请求")
                    val permissions = call.argument<List<String>>("permissions") ?: emptyList()
                    val rationale = call.argument<String>("rationale")
                    
                    println("[RsAiFunctionsCommonPlugin] 🔒 要请求的权限: $permissions")
                    println("[RsAiFunctionsCommonPlugin] 🔒 权限数量: ${permissions.size}")
                    println("[RsAiFunctionsCommonPlugin] 🔒 权限说明: $rationale")
                    
                    requestPermissionsModern(result, permissions, rationale)
                } catch (e: Exception) {
                    println("[RsAiFunctionsCommonPlugin] ❌ 权限请求失败: ${e.message}")
                    e.printStackTrace()
                    result.error("PERMISSION_REQUEST_ERROR", "Failed to request permissions: ${e.message}", null);
                }
            }

            "manageFiles" -> {
                try {
                    val action = call.argument<String>("action") ?: ""
                    val path = call.argument<String>("path")
                    val targetPath = call.argument<String>("targetPath")
                    val content = call.argument<String>("content")
                    val encoding = call.argument<String>("encoding") ?: "utf8"
                    val recursive = call.argument<Boolean>("recursive") ?: false
                    val includeHidden = call.argument<Boolean>("includeHidden") ?: false
                    val pattern = call.argument<String>("pattern")
                    val maxDepth = call.argument<Int>("maxDepth") ?: 10
                    val maxResults = call.argument<Int>("maxResults") ?: 100
                    val maxReadSize = call.argument<Int>("readLimit") ?: 1024*1024
                    
                    val fileResult = executeFileAction(
                        context, action, path, targetPath, content, encoding,
                        recursive, includeHidden, pattern, maxDepth, maxResults, maxReadSize
                    )
                    result.success(fileResult);
                } catch (e: Exception) {
                    result.error("FILE_ERROR", "文件操作失败: ${e.message}", null);
                }
            }

            "manageSharedPreferences" -> {
                try {
                    val action = call.argument<String>("action") ?: ""
                    val fileName = call.argument<String>("fileName")
                    val filePattern = call.argument<Boolean>("filePattern") ?: false
                    val key = call.argument<String>("key")
                    val keyPattern = call.argument<Boolean>("keyPattern") ?: false
                    val value = call.argument<String>("value")
                    val valueType = call.argument<String>("valueType") ?: "string"
                    val valueContains = call.argument<String>("valueContains")
                    val valuePattern = call.argument<String>("valuePattern")

                    val spResult = manageSharedPreferences(
                        context, action, fileName, filePattern, key, keyPattern,
                        value, valueType, valueContains, valuePattern
                    )
                    result.success(spResult);
                } catch (e: Exception) {
                    result.error("SP_ERROR", "SharedPreferences操作失败: ${e.message}", null);
                }
            }

            "getGalleryImages" -> {
                try {
                    val limit = call.argument<Int>("limit") ?: 10
                    val albumName = call.argument<String>("albumName")
                    val includeMetadata = call.argument<Boolean>("includeMetadata") ?: true

                    val galleryResult = queryImages(context, limit, albumName, includeMetadata)
                    result.success(galleryResult);
                } catch (e: Exception) {
                    result.error("GALLERY_ACCESS_ERROR", "Failed to get gallery images: ${e.message}", null);
                }
            }

            else -> {
                result.notImplemented();
            }
        }
        AppMethodBeat.o(9527);
    }
}
