package com.rs.ai.functions.common

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.RequestPermissionsResultListener {
    val requestCode = 0;

    var activity: Activity? = null;

    lateinit var appContext: Context;

    var pendingPermissions: List<String>? = null

    /**
     * 执行文件操作
     */
    fun executeFileAction(
        context: Context,
        action: String,
        path: String?,
        targetPath: String?,
        content: String?,
        encoding: String?,
        recursive: Boolean,
        showHidden: Boolean,
        pattern: String?,
        depth: Int,
        maxResults: Int,
        maxSize: Int
    ): String {
        AppMethodBeat.i(10972)

        try {
            val result = JSONObject()
            result.put("action", action)

            when (action) {
                "get_app_paths" -> {
                    val paths = JSONObject().apply {
                        // 私有目录
                        put("filesDir", context.filesDir?.absolutePath ?: "")
                        put("cacheDir", context.cacheDir?.absolutePath ?: "")
                        put("externalFilesDir", context.getExternalFilesDir(null)?.absolutePath ?: "")
                        put("externalCacheDir", context.externalCacheDir?.absolutePath ?: "")
                        put("dataDir", context.dataDir?.absolutePath ?: "")

                        // Android 5.0+ 新增的目录
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            put("codeCacheDir", context.codeCacheDir?.absolutePath ?: "")
                            put("noBackupFilesDir", context.noBackupFilesDir?.absolutePath ?: "")
                        }

                        // 外部存储目录
                        put("externalStorageDir", Environment.getExternalStorageDirectory()?.absolutePath ?: "")
                        put("downloadDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath ?: "")
                        put("dcimDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.absolutePath ?: "")
                        put("picturesDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)?.absolutePath ?: "")

                        // Android 4.4+ 新增的文档目录
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            put("documentsDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath ?: "")
                        } else {
                            put("documentsDir", "")
                        }
                    }

                    result.put("success", true)
                    result.put("paths", paths)
                }

                "append" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    file.parentFile?.mkdirs()

                    val data = if (encoding == "base64") {
                        android.util.Base64.decode(content ?: "", android.util.Base64.DEFAULT)
                    } else {
                        (content ?: "").toByteArray()
                    }

                    file.appendBytes(data)

                    result.put("success", true)
                    result.put("bytesAppended", data.size)
                    result.put("newSize", file.length())
                }

                "delete" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    if (!file.exists()) {
                        result.put("success", true)
                        result.put("existed", false)
                        return result.toString()
                    }

                    val deleted = if (recursive && file.isDirectory) {
                        deleteRecursively(file)
                    } else {
                        file.delete()
                    }

                    result.put("success", deleted)
                    result.put("existed", true)
                    if (!deleted && file.isDirectory && (file.listFiles()?.isNotEmpty() == true)) {
                        result.put("error", "目录非空，请使用 recursive=true 删除")
                    }
                }

                "exists" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    result.put("success", true)
                    result.put("exists", file.exists())

                    if (file.exists()) {
                        result.put("isFile", file.isFile)
                        result.put("isDirectory", file.isDirectory)
                    }
                }

                "search" -> {
                    val searchPath = resolveFile(context, path ?: "")
                    result.put("searchPath", searchPath.absolutePath)
                    result.put("pattern", pattern ?: "*")

                    if (!searchPath.exists() || !searchPath.isDirectory) {
                        result.put("success", false)
                        result.put("error", "搜索路径不存在或不是目录")
                        return result.toString()
                    }

                    val results = findFiles(searchPath, pattern ?: "*", depth, maxResults, showHidden)
                    val items = JSONArray().apply {
                        results.forEach { put(getFileInfo(it, searchPath)) }
                    }

                    result.put("success", true)
                    result.put("results", items)
                    result.put("count", items.length())
                    result.put("maxResults", maxResults)
                }

                "copy" -> {
                    val source = resolveFile(context, path ?: "")
                    val target = resolveFile(context, targetPath ?: "")
                    result.put("sourcePath", source.absolutePath)
                    result.put("targetPath", target.absolutePath)

                    if (!source.exists()) {
                        result.put("success", false)
                        result.put("error", "源文件不存在")
                        return result.toString()
                    }

                    target.parentFile?.mkdirs()

                    val copySuccess = if (source.isDirectory) {
                        copyDirectory(source, target)
                    } else {
                        source.copyTo(target, overwrite = true)
                        true
                    }

                    result.put("success", copySuccess)
                }

                "info" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    if (!file.exists()) {
                        result.put("success", false)
                        result.put("error", "文件或目录不存在")
                        return result.toString()
                    }

                    result.put("success", true)
                    result.put("info", getFileDetails(file))
                }

                "list" -> {
                    val dir = resolveFile(context, path ?: "")
                    result.put("path", dir.absolutePath)

                    if (!dir.exists()) {
                        result.put("success", false)
                        result.put("error", "目录不存在")
                        return result.toString()
                    }

                    if (!dir.isDirectory) {
                        result.put("success", false)
                        result.put("error", "路径不是目录")
                        return result.toString()
                    }

                    val items = JSONArray()
                    val files = if (recursive) {
                        // 递归列出所有文件
                        collectFilesUpToDepth(dir, showHidden, depth, 0)
                    } else {
                        // 仅列出当前目录
                        dir.listFiles()?.filter { showHidden || !it.name.startsWith(".") } ?: emptyList()
                    }

                    files.forEach { items.put(getFileInfo(it, dir)) }

                    result.put("success", true)
                    result.put("items", items)
                    result.put("count", items.length())
                }

                "move" -> {
                    val source = resolveFile(context, path ?: "")
                    val target = resolveFile(context, targetPath ?: "")
                    result.put("sourcePath", source.absolutePath)
                    result.put("targetPath", target.absolutePath)

                    if (!source.exists()) {
                        result.put("success", false)
                        result.put("error", "源文件不存在")
                        return result.toString()
                    }

                    target.parentFile?.mkdirs()

                    val moved = source.renameTo(target)
                    if (!moved) {
                        // 移动失败，尝试复制+删除
                        if (source.isDirectory) {
                            copyDirectory(source, target)
                            deleteRecursively(source)
                        } else {
                            source.copyTo(target, overwrite = true)
                            source.delete()
                        }
                    }

                    result.put("success", true)
                }

                "read" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    if (!file.exists()) {
                        result.put("success", false)
                        result.put("error", "文件不存在")
                        return result.toString()
                    }

                    if (!file.isFile) {
                        result.put("success", false)
                        result.put("error", "路径不是文件")
                        return result.toString()
                    }

                    val fileSize = file.length()
                    result.put("size", fileSize)
                    result.put("sizeFormatted", formatFileSize(fileSize))

                    if (fileSize > maxSize) {
                        result.put("success", false)
                        result.put("error", "文件过大（${formatFileSize(fileSize)}），超过限制（${formatFileSize(maxSize.toLong())}）")
                        result.put("truncated", true)
                        return result.toString()
                    }

                    val contentStr = if (encoding == "base64") {
                        android.util.Base64.encodeToString(file.readBytes(), android.util.Base64.NO_WRAP)
                    } else {
                        file.readText()
                    }

                    result.put("success", true)
                    result.put("content", contentStr)
                    result.put("encoding", encoding)
                }

                "write" -> {
                    val file = resolveFile(context, path ?: "")
                    result.put("path", file.absolutePath)

                    file.parentFile?.mkdirs()

                    val data = if (encoding == "base64") {
                        android.util.Base64.decode(content ?: "", android.util.Base64.DEFAULT)
                    } else {
                        (content ?: "").toByteArray()
                    }

                    file.writeBytes(data)

                    result.put("success", true)
                    result.put("bytesWritten", data.size)
                }

                "create_dir" -> {
                    val dir = resolveFile(context, path ?: "")
                    result.put("path", dir.absolutePath)

                    if (dir.exists()) {
                        result.put("success", true)
                        result.put("existed", true)
                        result.put("isDirectory", dir.isDirectory)
                        return result.toString()
                    }

                    val created = if (recursive) {
                        dir.mkdirs()
                    } else {
                        dir.mkdir()
                    }

                    result.put("success", created)
                    result.put("existed", false)
                }

                else -> {
                    result.put("success", false)
                    result.put("error", "不支持的操作: $action")
                }
            }

            return result.toString()

        } catch (e: Exception) {
            val errorResult = JSONObject()
            errorResult.put("success", false)
            errorResult.put("error", "操作失败: ${e.message}")
            errorResult.put("action", action)
            return errorResult.toString()
        } finally {
            AppMethodBeat.o(10972)
        }
    }

}
