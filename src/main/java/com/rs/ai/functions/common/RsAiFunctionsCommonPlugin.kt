/*
 * Bridges a Flutter method channel to Android for permission requests and file-system helpers. A
 * permission request keeps its Flutter reply in pendingResult. A timeout handler answers that
 * reply from checkPermissions and clears the field, so a later path finds nothing to answer. The
 * result dispatchers first match the shared request code, then report whether they consumed the
 * callback. Private helpers read text line by line and walk directory trees to a depth limit,
 * skipping dot-named entries unless asked; every method brackets its work with AppMethodBeat.i and
 * .o using one id per method.
 */
package com.rs.ai.functions.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.NonNull
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.ke.common.mobiledataprivacycompliance.MobilePermissionPrivacyComplianceHook
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow
import org.json.JSONArray
import org.json.JSONObject

/** RsAiFunctionsCommonPlugin - 系统功能插件 */
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
    
    private lateinit var channel: MethodChannel
    /**
     * context is lateinit, and the timeout handlers read it, so calling them before it is assigned
     * throws.
     */
    private lateinit var context: Context
    private var activity: Activity? = null
    /**
     * This is the one Flutter reply awaiting a permission outcome. It is nulled after success so a
     * second path cannot answer the same call again, which a MethodChannel Result does not allow.
     */
    private var pendingResult: Result? = null
    
    // 权限请求相关
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var pendingPermissions: List<String>? = null
    /**
     * Both dispatch functions compare incoming codes against this value. A callback with any other
     * code gets false, leaving it for other listeners.
     */
    private val requestCode = 1001 // 传统权限请求码
    
    // ActivityPluginBinding 用于权限结果回调
    private var activityBinding: ActivityPluginBinding? = null

    private val appContext: Context get() = context

    private val REQUEST_PERMISSIONS = 1001

    companion object {
        const val CHANNEL_ID = "com.rs.ai.functions.common/function_calling"

        /**
         * 处理权限请求超时：返回最终权限状态
         */
        fun handleRequestTimeout(plugin: RsAiFunctionsCommonPlugin, permissions: List<String>) {
            AppMethodBeat.i(12236)
            // A timeout that fires after the reply was already sent finds null here and does
            // nothing.
            if (plugin.pendingResult != null) {
                println("[RsAiFunctionsCommonPlugin] ⏰ 权限请求超时，检查最终状态")
                val finalStatus = plugin.checkPermissions(plugin.context, permissions)
                plugin.pendingResult?.success(finalStatus)
                plugin.pendingResult = null
                plugin.pendingPermissions = null
            }
            AppMethodBeat.o(12236)
        }

        /**
         * 处理传统权限请求超时
         */
        fun handleLegacyRequestTimeout(plugin: RsAiFunctionsCommonPlugin, permissions: List<String>) {
            AppMethodBeat.i(12251)
            if (plugin.pendingResult != null) {
                println("[RsAiFunctionsCommonPlugin] ⏰ 传统权限请求超时")
                val finalStatus = plugin.checkPermissions(plugin.context, permissions)
                plugin.pendingResult?.success(finalStatus)
                // Unlike the modern timeout, this leaves pendingPermissions as it was.
                plugin.pendingResult = null
            }
            AppMethodBeat.o(12251)
        }

        /**
         * 处理现代化权限请求结果
         */
        fun handlePermissionsResult(plugin: RsAiFunctionsCommonPlugin, permissionsResult: Map<String, Boolean>) {
            AppMethodBeat.i(12276)
            println("[RsAiFunctionsCommonPlugin] 🎯 现代化API权限结果回调")
            plugin.handleModernPermissionResult(permissionsResult)
            AppMethodBeat.o(12276)
        }

        /**
         * 处理传统权限请求结果
         */
        fun dispatchLegacyPermissionResult(
            plugin: RsAiFunctionsCommonPlugin,
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ): Boolean {
            AppMethodBeat.i(12288)
            println("[RsAiFunctionsCommonPlugin] 📞 传统权限结果回调，requestCode: $requestCode")
            if (requestCode == plugin.requestCode) {
                println("[RsAiFunctionsCommonPlugin] ✅ 传统权限结果回调匹配")
                plugin.handleLegacyPermissionResult(permissions, grantResults)
                // AppMethodBeat.o must run on every exit path, so each early return repeats it
                // before returning.
                AppMethodBeat.o(12288)
                return true
            }
            AppMethodBeat.o(12288)
            return false
        }

        /**
         * 处理fallback的传统权限请求结果
         */
        fun dispatchFallbackPermissionResult(
            plugin: RsAiFunctionsCommonPlugin,
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ): Boolean {
            AppMethodBeat.i(12295)
            println("[RsAiFunctionsCommonPlugin] 📞 传统权限结果回调（fallback），requestCode: $requestCode")
            if (requestCode == plugin.requestCode) {
                plugin.handleLegacyPermissionResult(permissions, grantResults)
                AppMethodBeat.o(12295)
                return true
            }
            AppMethodBeat.o(12295)
            return false
        }

        private fun readLinesInto(inputReader: BufferedReader, output: StringBuilder) {
            AppMethodBeat.i(12225)
            try {
                // use closes the reader even when readLine throws, and the catch keeps whatever
                // lines were already appended. Each line gets a trailing newline, so the input
                // "a\nb" yields "a\nb\n".
                inputReader.use { buffered ->
                    while (true) {
                        val line = buffered.readLine() ?: break
                        output.append(line).append('\n')
                    }
                }
            } catch (_: Exception) {
                // Ignore read errors and keep the content collected so far.
            }
            AppMethodBeat.o(12225)
        }

        private fun collectFilesUpToDepth(
            directory: File,
            includeHidden: Boolean,
            maxDepth: Int,
            currentDepth: Int
        ): List<File> {
            AppMethodBeat.i(11013)
            // Depth counts from the caller's start value. With maxDepth 2 and currentDepth 0, the
            // root's children and grandchildren are returned, and the call at depth 2 yields
            // nothing.
            if (currentDepth >= maxDepth) {
                AppMethodBeat.o(11013)
                return emptyList()
            }

            val files = mutableListOf<File>()
            // listFiles returns null for a non-directory or an unreadable path, which gives an
            // empty result instead of an error.
            val children = directory.listFiles()
            if (children == null) {
                AppMethodBeat.o(11013)
                return files
            }

            for (child in children) {
                // Skipping a hidden directory here also skips everything inside it.
                if (!includeHidden && child.name.startsWith(".")) {
                    continue
                }
                // Each entry is added before its contents, so every directory precedes its
                // descendants in the list.
                files.add(child)
                if (child.isDirectory) {
                    files.addAll(
                        collectFilesUpToDepth(
                            directory = child,
                            includeHidden = includeHidden,
                            maxDepth = maxDepth,
                            currentDepth = currentDepth + 1
                        )
                    )
                }
            }

            AppMethodBeat.o(11013)
            return files
        }

        private fun collectMatchingFiles(
            searchDir: File,
            regex: Regex,
            includeHidden: Boolean,
            maxResults: Int,
            maxDepth: Int,
            results: MutableList<File>,
            currentDepth: Int
        ) {
            AppMethodBeat.i(12269)
            // This bound uses greater-than, unlike collectFilesUpToDepth. With maxDepth 1, the
            // root (depth 0) and its subdirectories (depth 1) are both scanned, so maxDepth + 1
            // levels are searched.
            if (currentDepth > maxDepth || results.size >= maxResults) {
                AppMethodBeat.o(12269)
                return
            }

            searchDir.listFiles()?.forEach { candidate ->
                if (results.size >= maxResults) {
                    AppMethodBeat.o(12269)
                    return
                }

                if (!includeHidden && candidate.name.startsWith(".")) {
                    return@forEach
                }

                // matches requires the whole name to fit the pattern, not just a substring. A
                // matching directory is recorded and is still descended into.
                if (regex.matches(candidate.name)) {
                    results.add(candidate)
                }

                if (candidate.isDirectory) {
                    collectMatchingFiles(
                        searchDir = candidate,
                        regex = regex,
                        includeHidden = includeHidden,
                        maxResults = maxResults,
                        maxDepth = maxDepth,
                        results = results,
                        currentDepth = currentDepth + 1
                    )
                }
            }

            AppMethodBeat.o(12269)
        }
    }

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

                    val results = findFiles(searchPath, pattern ?: "*", maxResults, depth, showHidden)
                    val items = JSONArray().apply {
                        results.forEach { put(fileToJson(it, searchPath)) }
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
                    result.put("info", getDetailedFileInfo(file))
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

                    files.forEach { items.put(fileToJson(it, dir)) }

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

    /**
     * 处理 SharedPreferences 操作
     */
    fun handleSharedPrefsAction(
        context: Context,
        action: String,
        fileName: String?,
        fuzzy: Boolean,
        key: String?,
        useRegex: Boolean,
        value: String?,
        valueType: String?,
        valueFilter: String?,
        valuePattern: String?
    ): String {
        // Entry marker paired with AppMethodBeat.o using the same id. Every early return below
        // calls o first, so any new return path must do the same to keep the pair balanced.
        AppMethodBeat.i(11808)
        // Branches fill this object in place. The exception path builds a fresh object instead, so
        // fields already written here are dropped from the reply.
        val result = JSONObject()
        
        try {
            // Written before dispatch so every reply that does not hit the catch block, including
            // the one for an unsupported action, echoes the action.
            result.put("action", action)
            
            // 预先计算 key 是否为空
            val isKeyEmpty = key.isNullOrEmpty()
            
            // Each branch either writes its fields and falls through to the single exit at the
            // end, or returns early with an error.
            when (action) {
                "get_all" -> {
                    // Dumps every entry of every resolved file. Each file is reported even when it
                    // is empty, with count 0.
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalCount = 0
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val entriesData = JSONObject()
                        val keysList = JSONArray()
                        
                        allEntries.forEach { (k, v) ->
                            keysList.put(k)
                            val entryObj = JSONObject()
                            // Values go out as their toString form with a separate type tag from
                            // getValueType, so an Int 5 becomes value "5". A null value becomes an
                            // empty string.
                            entryObj.put("value", v?.toString() ?: "")
                            entryObj.put("type", getValueType(v))
                            entriesData.put(k, entryObj)
                        }
                        
                        val fileResult = JSONObject()
                        fileResult.put("fileName", name)
                        fileResult.put("keys", keysList)
                        fileResult.put("count", allEntries.size)
                        fileResult.put("data", entriesData)
                        results.put(fileResult)
                        // totalCount adds up the entries of all files, while filesProcessed counts
                        // the resolved names, empty files included.
                        totalCount += allEntries.size
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalCount", totalCount)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "get" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // The regex path runs only when useRegex is set and the key is non-empty.
                    // useRegex with an empty key drops into the else branch and is rejected there
                    // as a missing key.
                    if (useRegex && !isKeyEmpty) {
                        // A pattern that fails to compile is caught and turned into an error reply
                        // that quotes the pattern, rather than a fallback to exact matching.
                        val regex = try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                        if (regex == null) {
                            result.put("success", false)
                            result.put("error", "无效的正则表达式: $key")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        
                        val results = JSONArray()
                        var totalMatched = 0
                        
                        for (name in fileNames) {
                            val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                            val allEntries = prefs.all
                            val matchedEntries = JSONArray()
                            
                            // containsMatchIn matches anywhere in the key, so "token" matches
                            // "user_token_v2"; a caller needs ^...$ for a whole-key match.
                            allEntries.forEach { (k, v) ->
                                if (regex.containsMatchIn(k)) {
                                    val entryObj = JSONObject()
                                    entryObj.put("key", k)
                                    entryObj.put("value", v?.toString() ?: "")
                                    entryObj.put("type", getValueType(v))
                                    matchedEntries.put(entryObj)
                                    totalMatched++
                                }
                            }
                            
                            // Files with no matching key are left out of results, while
                            // totalMatched counts matched entries across all files.
                            if (matchedEntries.length() > 0) {
                                val fileResult = JSONObject()
                                fileResult.put("fileName", name)
                                fileResult.put("entries", matchedEntries)
                                results.put(fileResult)
                            }
                        }
                        
                        result.put("success", true)
                        result.put("pattern", key)
                        result.put("results", results)
                        result.put("totalMatched", totalMatched)
                    } else {
                        if (isKeyEmpty) {
                            result.put("success", false)
                            result.put("error", "key不能为空")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        
                        // The exact lookup reads only the first resolved file. When nothing
                        // resolves, it uses "<packageName>_preferences".
                        val actualFileName = fileNames.firstOrNull() 
                            ?: "${context.packageName}_preferences"
                        val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                        result.put("fileName", actualFileName)
                        result.put("key", key)
                        
                        // contains is checked first so a missing key can be told apart from a
                        // stored one. A missing key still gives success true, with exists false
                        // and a JSON null value.
                        if (prefs.contains(key)) {
                            // Reading through the getAll map instead of a typed getter returns the
                            // stored value whatever its type.
                            val allEntries = prefs.all
                            val getValue = allEntries[key]
                            result.put("success", true)
                            result.put("exists", true)
                            result.put("value", getValue?.toString() ?: "")
                            result.put("valueType", getValueType(getValue))
                        } else {
                            result.put("success", true)
                            result.put("exists", false)
                            result.put("value", JSONObject.NULL)
                        }
                    }
                }
                
                "set" -> {
                    // set takes fileName as given rather than through findSharedPrefsNames, so
                    // fuzzy plays no part here. Only a null fileName falls back to the
                    // package-named default.
                    if (isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    val targetFileName = fileName ?: "${context.packageName}_preferences"
                    val prefs = context.getSharedPreferences(targetFileName, Context.MODE_PRIVATE)
                    result.put("fileName", targetFileName)
                    result.put("key", key)
                    // The raw input string is echoed, not the converted value, so value "abc" with
                    // type int stores 0 but the reply still shows "abc".
                    result.put("value", value ?: "")
                    result.put("valueType", valueType)
                    
                    val editor = prefs.edit()
                    // Bad input never fails the write. Numbers that do not parse become zero
                    // ("12x" as int stores 0). A boolean is true only for "true" in any case, so
                    // "1" or a null value stores false.
                    when (valueType) {
                        "int" -> {
                            editor.putInt(key, value?.toIntOrNull() ?: 0)
                        }
                        "long" -> {
                            editor.putLong(key, value?.toLongOrNull() ?: 0L)
                        }
                        "boolean" -> {
                            editor.putBoolean(key, value?.lowercase(Locale.ROOT) == "true")
                        }
                        "float" -> {
                            editor.putFloat(key, value?.toFloatOrNull() ?: 0f)
                        }
                        "string_set" -> {
                            try {
                                // Expects JSON array text: '["a","b","a"]' stores the set {a, b},
                                // since the set drops duplicates, and a null value stores an empty
                                // set. Text that is not a JSON array, such as "a,b", makes the
                                // parse throw, and the raw text is then stored as a plain string
                                // under the same key.
                                val jsonArray = JSONArray(value ?: "[]")
                                val stringSet = mutableSetOf<String>()
                                for (i in 0 until jsonArray.length()) {
                                    stringSet.add(jsonArray.getString(i))
                                }
                                editor.putStringSet(key, stringSet)
                            } catch (e: Exception) {
                                editor.putString(key, value ?: "")
                            }
                        }
                        else -> {
                            // Used for "string", for a null valueType and for any unknown type
                            // name.
                            editor.putString(key, value ?: "")
                        }
                    }
                    // commit writes synchronously and returns whether the write reached disk, and
                    // that boolean becomes "success".
                    val saved = editor.commit()
                    result.put("success", saved)
                }
                
                "batch_remove" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalRemoved = 0
                    
                    // batch_remove always treats the key as a regex, whatever useRegex says. If it
                    // does not compile, regex stays null and matching falls back to exact key
                    // equality, so an invalid "a[" removes only a key literally named "a[".
                    val regex = if (!isKeyEmpty && key != null) {
                        try {
                            Regex(key)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    
                    // In practice only an empty key is rejected, because a non-empty key always
                    // gives either a regex or the exact-match fallback.
                    if (regex == null && isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "batch_remove需要提供key参数作为匹配模式")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val keysToRemove = mutableListOf<String>()
                        
                        // Keys are matched first and removed afterwards through one editor, so
                        // each file gets a single commit. For example, "^cache_" removes "cache_a"
                        // and "cache_b" but keeps "old_cache_x".
                        allEntries.keys.forEach { k ->
                            val remove = if (regex != null) {
                                regex.containsMatchIn(k)
                            } else {
                                k == key
                            }
                            if (remove) {
                                keysToRemove.add(k)
                            }
                        }
                        
                        // Files with nothing to remove get no edit and no entry in results.
                        if (keysToRemove.isNotEmpty()) {
                            val editor = prefs.edit()
                            keysToRemove.forEach { editor.remove(it) }
                            editor.commit()
                            
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("removedKeys", JSONArray(keysToRemove))
                            fileResult.put("removedCount", keysToRemove.size)
                            results.put(fileResult)
                            totalRemoved += keysToRemove.size
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalRemoved", totalRemoved)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "clear" -> {
                    // Clears every resolved file completely. The key list is copied before clear()
                    // so the reply can name what was removed, and empty files are skipped without
                    // a commit.
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalCleared = 0
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val keysToClear = allEntries.keys.toList()
                        
                        if (keysToClear.isNotEmpty()) {
                            prefs.edit().clear().commit()
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("clearedKeys", JSONArray(keysToClear))
                            fileResult.put("clearedCount", keysToClear.size)
                            results.put(fileResult)
                            totalCleared += keysToClear.size
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalCleared", totalCleared)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "query" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalMatched = 0
                    
                    // The key filter uses a regex only when useRegex is set and the pattern
                    // compiles. Otherwise a non-empty key means exact equality, and an empty key
                    // matches every entry.
                    val keyRegex = if (useRegex && !isKeyEmpty) {
                        try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    // valuePattern takes precedence over valueFilter. A pattern that fails to
                    // compile leaves valueRegex null, so the substring filter applies, or no value
                    // filter at all if valueFilter is empty.
                    val valueRegex = if (!valuePattern.isNullOrEmpty()) {
                        try {
                            Regex(valuePattern)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val matchedEntries = JSONArray()
                        
                        allEntries.forEach { (k, v) ->
                            var keyMatches = true
                            if (keyRegex != null) {
                                keyMatches = keyRegex.containsMatchIn(k)
                            } else if (!isKeyEmpty) {
                                keyMatches = k == key
                            }
                            
                            var valueMatches = true
                            // Values are compared through toString, so a Boolean true matches
                            // valueFilter "tru". An empty key with valueFilter "http" returns
                            // every entry whose text contains "http".
                            val actualValue = v?.toString() ?: ""
                            if (valueRegex != null) {
                                valueMatches = valueRegex.containsMatchIn(actualValue)
                            } else if (!valueFilter.isNullOrEmpty()) {
                                valueMatches = actualValue.contains(valueFilter)
                            }
                            
                            // An entry is returned only when both the key test and the value test
                            // pass; a missing filter counts as a pass.
                            if (keyMatches && valueMatches) {
                                val entryObj = JSONObject()
                                entryObj.put("key", k)
                                entryObj.put("value", actualValue)
                                entryObj.put("type", getValueType(v))
                                matchedEntries.put(entryObj)
                                totalMatched++
                            }
                        }
                        
                        if (matchedEntries.length() > 0) {
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("entries", matchedEntries)
                            fileResult.put("matchedCount", matchedEntries.length())
                            results.put(fileResult)
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalMatched", totalMatched)
                    // filesSearched counts every resolved file, including those with no hits.
                    result.put("filesSearched", fileNames.size)
                }
                
                "remove" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // A regex remove calls this method again as batch_remove and returns that
                    // reply unchanged. The reply therefore carries action "batch_remove" and no
                    // "existed" field, and an invalid pattern falls back to exact matching there.
                    // The nested call makes its own i/o pair, so calling o here keeps this level
                    // balanced.
                    if (useRegex && !isKeyEmpty) {
                        val batchResult = handleSharedPrefsAction(context, "batch_remove", fileName, fuzzy, 
                            key, true, value, valueType, valueFilter, valuePattern)
                        AppMethodBeat.o(11808)
                        return batchResult
                    } else if (isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    // A non-regex remove works on only the first resolved file, or on the
                    // package-named default.
                    val actualFileName = fileNames.firstOrNull() 
                        ?: "${context.packageName}_preferences"
                    val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                    result.put("fileName", actualFileName)
                    result.put("key", key)
                    // existed is read before the removal. success is the commit result, so
                    // removing an absent key still reports success with existed false.
                    result.put("existed", prefs.contains(key))
                    result.put("success", prefs.edit().remove(key).commit())
                }
                
                "has_key" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // This follows the same regex rules as get: an invalid pattern is an error,
                    // and matching is partial via containsMatchIn. "exists" is true when any file
                    // has at least one matching key.
                    if (useRegex && !isKeyEmpty) {
                        val regex = try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                        if (regex == null) {
                            result.put("success", false)
                            result.put("error", "无效的正则表达式: $key")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        val results = JSONArray()
                        var totalMatched = 0
                        
                        for (name in fileNames) {
                            val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                            val allEntries = prefs.all
                            val matchedKeys = mutableListOf<String>()
                            
                            allEntries.keys.forEach { k ->
                                if (regex.containsMatchIn(k)) {
                                    matchedKeys.add(k)
                                }
                            }
                            
                            if (matchedKeys.isNotEmpty()) {
                                val fileResult = JSONObject()
                                fileResult.put("fileName", name)
                                fileResult.put("matchedKeys", JSONArray(matchedKeys))
                                fileResult.put("matchedCount", matchedKeys.size)
                                results.put(fileResult)
                                totalMatched += matchedKeys.size
                            }
                        }
                        
                        result.put("success", true)
                        result.put("pattern", key)
                        result.put("results", results)
                        result.put("totalMatched", totalMatched)
                        result.put("exists", totalMatched > 0)
                    } else if (!isKeyEmpty) {
                        // The exact check looks only at the first resolved file, or at the
                        // package-named default.
                        val actualFileName = fileNames.firstOrNull() 
                            ?: "${context.packageName}_preferences"
                        val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                        result.put("fileName", actualFileName)
                        result.put("key", key)
                        result.put("success", true)
                        result.put("exists", prefs.contains(key))
                    } else {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                }
                
                "list_files" -> {
                    // list_files ignores fileName, fuzzy and key. It lists the shared_prefs folder
                    // under the app's data directory, and a missing folder gives an empty list
                    // with success true.
                    val spDir = File(context.applicationInfo.dataDir, "shared_prefs")
                    val filesArray = JSONArray()
                    
                    if (spDir.exists() && spDir.isDirectory) {
                        spDir.listFiles()?.forEach { file ->
                            if (file.name.endsWith(".xml")) {
                                val fileObj = JSONObject()
                                fileObj.put("name", file.name.removeSuffix(".xml"))
                                fileObj.put("fullName", file.name)
                                fileObj.put("size", file.length())
                                fileObj.put("sizeFormatted", formatFileSize(file.length()))
                                fileObj.put("lastModified", file.lastModified())
                                // The formatted time uses the device's default locale and time
                                // zone, while lastModified also gives raw epoch milliseconds.
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                fileObj.put("lastModifiedFormatted", dateFormat.format(Date(file.lastModified())))
                                filesArray.put(fileObj)
                            }
                        }
                    }
                    
                    result.put("success", true)
                    result.put("files", filesArray)
                    result.put("count", filesArray.length())
                    result.put("spDirectory", spDir.absolutePath)
                }
                
                else -> {
                    // An unknown action is a normal reply with success false, not an exception,
                    // and still reaches the shared exit below.
                    result.put("success", false)
                    result.put("error", "不支持的操作: $action")
                }
            }
        } catch (e: Exception) {
            // Any exception from the prefs, the JSON building or the file system ends up here. The
            // reply carries only success false and the message, which reads "操作失败: null" when the
            // exception has no message, and has no "action" field.
            val errorResult = JSONObject()
            errorResult.put("success", false)
            errorResult.put("error", "操作失败: ${e.message}")
            AppMethodBeat.o(11808)
            return errorResult.toString()
        }
        
        // Normal exit, shared by every branch that did not return early.
        AppMethodBeat.o(11808)
        return result.toString()
    }

    /**
     * 使用现代化API请求权限
     */
    fun requestPermissionsModern(result: MethodChannel.Result, permissions: List<String>, rationale: String) {
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 开始请求权限（现代化API）")
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 Activity状态: $activity")
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 PermissionLauncher状态: $permissionLauncher")

        if (activity == null) {
            System.out.println("[RsAiFunctionsCommonPlugin] ❌ 没有Activity上下文")
            result.error(
                "NO_ACTIVITY",
                "没有Activity上下文，无法请求权限",
                null
            )
            return
        }

        if (permissions.isEmpty()) {
            System.out.println("[RsAiFunctionsCommonPlugin] ❌ 权限列表为空")
            result.error(
                "EMPTY_PERMISSIONS",
                "权限列表为空",
                null
            )
            return
        }

        if (pendingResult != null) {
            System.out.println("[RsAiFunctionsCommonPlugin] ⚠️ 已有权限请求在处理中")
            result.error("ALREADY_REQUESTING", "Permission request already in progress", null)
            return
        }

        // 检查是否有权限启动器
        if (permissionLauncher == null) {
            System.out.println("[RsAiFunctionsCommonPlugin] ⚠️ 权限启动器未初始化，使用传统方式")
            requestPermissionsLegacy(result, permissions, rationale)
            return
        }

        // 保存结果回调和权限列表
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 保存待处理的结果")
        pendingResult = result
        pendingPermissions = permissions

        // 检查是否需要显示权限说明
        val shouldShowRationale = permissions.any { permission ->
            ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)
        }
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 是否应显示权限说明: $shouldShowRationale")
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 权限说明文字: $rationale")

        // 使用现代化的ActivityResultLauncher请求权限
        try {
            System.out.println("[RsAiFunctionsCommonPlugin] 🔒 使用现代化API请求权限")
            System.out.println("[RsAiFunctionsCommonPlugin] 🔒 请求的权限: ${permissions.joinToString()}")

            permissionLauncher?.launch(permissions.toTypedArray())

            System.out.println("[RsAiFunctionsCommonPlugin] 🔒 权限请求已发起，等待用户响应...")

            // 添加超时机制，防止无限等待
            Handler(Looper.getMainLooper()).postDelayed({
                if (pendingResult === result) {
                    System.out.println("[RsAiFunctionsCommonPlugin] ⏰ 权限请求超时（30秒）")
                    pendingResult?.error(
                        "PERMISSION_REQUEST_TIMEOUT",
                        "请求权限超时，请检查是否有权限弹窗显示但被遮挡",
                        null
                    )
                    pendingResult = null
                    pendingPermissions = null
                }
            }, 30000) // 30秒超时

        } catch (e: Exception) {
            System.out.println("[RsAiFunctionsCommonPlugin] ❌ 请求权限异常: ${e.message}")
            e.printStackTrace()
            result.error(
                "PERMISSION_REQUEST_FAILED",
                "请求权限失败: ${e.message}",
                null
            )
            pendingResult = null
            pendingPermissions = null
        }
    }

    /**
     * 使用传统方式请求权限（降级方案）
     */
    @Suppress("DEPRECATION")
    fun requestPermissionsLegacy(result: MethodChannel.Result, permissions: List<String>, rationale: String) {
        System.out.println("[RsAiFunctionsCommonPlugin] 🔒 使用传统方式请求权限")
        pendingResult = result

        try {
            MobilePermissionPrivacyComplianceHook.requestPermissions(
                activity!!,
                permissions.toTypedArray(),
                REQUEST_PERMISSIONS
            )
            System.out.println("[RsAiFunctionsCommonPlugin] 🔒 传统权限请求已发起")

            // 添加超时机制
            Handler(Looper.getMainLooper()).postDelayed({
                if (pendingResult === result) {
                    System.out.println("[RsAiFunctionsCommonPlugin] ⏰ 传统权限请求超时（30秒）")
                    pendingResult?.error(
                        "PERMISSION_REQUEST_TIMEOUT",
                        "请求权限超时，可能权限弹窗被遮挡",
                        null
                    )
                    pendingResult = null
                }
            }, 30000) // 30秒超时

        } catch (e: Exception) {
            System.out.println("[RsAiFunctionsCommonPlugin] ❌ 传统权限请求异常: ${e.message}")
            e.printStackTrace()
            result.error(
                "PERMISSION_REQUEST_FAILED",
                "传统权限请求失败: ${e.message}",
                null
            )
            pendingResult = null
        }
    }

    /**
     * 解析文件路径
     */
    fun resolveFile(context: Context, filePath: String): File {
        return if (filePath.startsWith("/")) {
            // 绝对路径
            File(filePath)
        } else {
            // 相对路径，基于应用私有目录
            File(context.filesDir, filePath)
        }
    }

    /**
     * 查找文件（支持通配符）
     */
    fun findFiles(
        directory: File,
        pattern: String,
        maxFiles: Int,
        maxDepth: Int,
        includeHidden: Boolean
    ): List<File> {
        val results = mutableListOf<File>()

        // 将通配符模式转换为正则表达式
        val regexPattern = pattern
            .replace(".", "\\.")
            .replace("*", ".*")
            .replace("?", ".")

        val regex = Regex(regexPattern, RegexOption.IGNORE_CASE)

        fun searchInDirectory(dir: File, depth: Int) {
            if (depth > maxDepth || results.size >= maxFiles) return

            try {
                dir.listFiles()?.forEach { file ->
                    if (results.size >= maxFiles) return

                    // 过滤隐藏文件
                    if (!includeHidden && file.name.startsWith(".")) return@forEach

                    if (file.isDirectory && depth < maxDepth) {
                        searchInDirectory(file, depth + 1)
                    } else if (file.isFile && regex.matches(file.name)) {
                        results.add(file)
                    }
                }
            } catch (e: Exception) {
                // 忽略权限错误等异常
            }
        }

        searchInDirectory(directory, 0)
        return results
    }

    /**
     * 检查权限状态
     */
    fun checkPermissions(context: Context, permissions: List<String>): String {
        return try {
            System.out.println("[RsAiFunctionsCommonPlugin] 🔍 开始检查权限，Context: $context")
            System.out.println("[RsAiFunctionsCommonPlugin] 🔍 Activity状态: $activity")

            val result = JSONObject()
            val permissionsArray = JSONArray()

            // 检查每个权限
            permissions.forEach { permission ->
                System.out.println("[RsAiFunctionsCommonPlugin] 🔍 检查权限: $permission")

                val permissionObj = JSONObject()
                val status = ContextCompat.checkSelfPermission(context, permission)
                val isGranted = status == PackageManager.PERMISSION_GRANTED

                System.out.println("[RsAiFunctionsCommonPlugin] 🔍 权限状态: $permission -> $status")

                permissionObj.put("permission", permission)
                permissionObj.put("granted", isGranted)
                permissionObj.put("status", when (status) {
                    PackageManager.PERMISSION_GRANTED -> "granted"
                    PackageManager.PERMISSION_DENIED -> "denied"
                    else -> "unknown"
                })

                // 检查是否需要显示权限说明
                activity?.let { act ->
                    if (!isGranted) {
                        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(act, permission)
                        System.out.println("[RsAiFunctionsCommonPlugin] 🔍 是否应显示权限说明: $permission -> $shouldShowRationale")
                        permissionObj.put("shouldShowRationale", shouldShowRationale)

                        // 检查是否永久拒绝
                        val permanentlyDenied = !shouldShowRationale && !isGranted
                        permissionObj.put("permanentlyDenied", permanentlyDenied)
                    }
                }

                permissionsArray.put(permissionObj)
            }

            // 检查是否所有权限都已授予
            val allGranted = permissions.all { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }

            result.put("permissions", permissionsArray)
            result.put("allGranted", allGranted)

            System.out.println("[RsAiFunctionsCommonPlugin] ✅ 权限检查完成，全部授予: $allGranted")
            System.out.println("[RsAiFunctionsCommonPlugin] ✅ 检查结果: $result")

            result.toString()
        } catch (e: Exception) {
            System.out.println("[RsAiFunctionsCommonPlugin] ❌ 权限检查异常: ${e.message}")
            e.printStackTrace()
            "权限检查失败: ${e.message}"
        }
    }

    /**
     * 递归复制目录
     */
    fun copyDirectory(source: File, destination: File): Boolean {
        if (!source.isDirectory) return false

        destination.mkdirs()

        source.listFiles()?.forEach { file ->
            val destFile = File(destination, file.name)
            if (file.isDirectory) {
                copyDirectory(file, destFile)
            } else {
                file.copyTo(destFile, overwrite = true)
            }
        }
        return true
    }

    /**
     * 递归删除文件或目录
     */
    fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }
        }
        return file.delete()
    }

    /**
     * 移除权限监听器
     */
    fun removePermissionListener() {
        activityBinding?.let { binding ->
            System.out.println("[RsAiFunctionsCommonPlugin] 🔌 移除权限监听器")
            binding.removeRequestPermissionsResultListener(this)
        }
    }

    /**
     * 执行外部命令
     */
    fun executeCommand(context: Context, command: String, workingDirectory: String?, timeout: Int): String {
        return try {
            // 检查命令是否为空
            if (command.isEmpty()) {
                return "错误：命令不能为空"
            }

            // 设置超时，默认30秒
            val timeoutSeconds = if (timeout <= 0) 30 else timeout.coerceAtMost(300) // 最大5分钟

            // 记录开始时间
            val startTime = System.currentTimeMillis()

            // 构建结果JSON
            val resultJson = JSONObject().apply {
                put("command", command)
                put("workingDirectory", workingDirectory ?: "default")
                put("timeoutSeconds", timeoutSeconds)
                put("startTime", startTime)
            }

            // 执行命令
            try {
                // 设置进程构建器
                val processBuilder = ProcessBuilder()

                // 检查操作系统
                val os = System.getProperty("os.name").lowercase(Locale.getDefault())
                if (os.contains("windows")) {
                    // Windows系统
                    processBuilder.command("cmd", "/c", command)
                } else {
                    // Unix系统（Linux, macOS等）
                    processBuilder.command("sh", "-c", command)
                }

                // 设置工作目录
                if (workingDirectory != null) {
                    val workingDir = File(workingDirectory)
                    if (workingDir.exists() && workingDir.isDirectory) {
                        processBuilder.directory(workingDir)
                    }
                }

                // 重定向错误流到标准输出
                processBuilder.redirectErrorStream(true)

                // 启动进程
                val proc = processBuilder.start()

                // 使用本地变量捕获输出
                val outputBuilder = StringBuilder()

                val reader = InputStreamReader(proc.inputStream, Charsets.UTF_8)
                val bufferedReader = BufferedReader(reader, 8192)

                // 在单独线程中读取输出
                val outputReader = Thread {
                    try {
                        try {
                            var line: String?
                            while (bufferedReader.readLine().also { line = it } != null) {
                                line?.let { synchronized(outputBuilder) { outputBuilder.append(it).append("\n") } }
                            }
                        } finally {
                            bufferedReader.close()
                            reader.close()
                        }
                    } catch (_: Exception) {
                        // 忽略读取异常
                    }
                }
                outputReader.start()

                // 等待进程完成，带超时
                val finished = proc.waitFor(timeoutSeconds.toLong(), TimeUnit.SECONDS)

                if (!finished) {
                    // 超时，强制终止进程
                    proc.destroyForcibly()
                    resultJson.put("timeout", true)
                    resultJson.put("exitCode", -1)
                    resultJson.put("error", "命令执行超时(${timeoutSeconds}秒)")
                } else {
                    // 获取退出码
                    val exitCode = proc.exitValue()
                    resultJson.put("timeout", false)
                    resultJson.put("exitCode", exitCode)
                }

                // 等待输出线程完成，最多等待2秒
                outputReader.join(2000L)
                if (outputReader.isAlive) {
                    runCatching { proc.inputStream.close() }
                }

                // 获取输出内容
                val output = synchronized(outputBuilder) { outputBuilder.toString() }
                resultJson.put("output", output)
                resultJson.put("endTime", System.currentTimeMillis())
                resultJson.put("success", true)
            } catch (e: Exception) {
                resultJson.apply {
                    put("success", false)
                    put("error", e.message ?: "未知错误")
                    put("output", "")
                    put("exitCode", -1)
                    put("endTime", System.currentTimeMillis())
                }
            }

            // 返回JSON字符串
            resultJson.toString()
        } catch (e: Exception) {
            "命令执行失败: ${e.message}"
        }
    }

    /**
     * 格式化文件大小
     */
    fun formatFileSize(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        return String.format("%.1f %s", bytes / 1024.0.pow(digitGroups.toDouble()), units[digitGroups])
    }


    /**
     * 获取APP信息
     */
    fun getAppInfo(context: Context): String {
        // The outer catch turns any exception that escapes the section blocks into a plain message
        // string rather than JSON, so a caller parsing the result must cope with both shapes.
        return try {
            val appInfo = JSONObject()
            
            // 基本APP信息
            val packageManager = context.packageManager
            val packageName = context.packageName
            
            // Both package lookups happen before any put, so if either throws, none of the basic
            // keys appear. Later sections still run because each has its own catch.
            try {
                // 安全获取APP基本信息
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                
                appInfo.put("packageName", packageName)
                appInfo.put("appName", packageManager.getApplicationLabel(applicationInfo).toString())
                appInfo.put("versionName", packageInfo.versionName ?: "")
                // versionCode is always written as the int value. longVersionCode is added only on
                // Android P and above, so that key is absent on older devices.
                appInfo.put("versionCode", packageInfo.versionCode)
                
                // 兼容不同Android版本获取longVersionCode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appInfo.put("longVersionCode", packageInfo.longVersionCode)
                }
                
                appInfo.put("targetSdkVersion", applicationInfo.targetSdkVersion)
                // On N and above this key holds an Int, otherwise the string "N/A", so the JSON
                // type of minSdkVersion varies by device.
                appInfo.put("minSdkVersion", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    applicationInfo.minSdkVersion
                } else {
                    "N/A"
                })
                appInfo.put("firstInstallTime", packageInfo.firstInstallTime)
                appInfo.put("lastUpdateTime", packageInfo.lastUpdateTime)
                appInfo.put("isSystemApp", (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                appInfo.put("isDebuggable", (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            } catch (e: Exception) {
                // 忽略获取APP基本信息时的错误
            }
            
            // 路径信息 - 包环境
            val pathInfo = JSONObject()
            try {
                // Null directories become "" while pre-Lollipop devices get "N/A" for the
                // code-cache and no-backup entries. This separates a missing directory from an
                // unsupported one.
                pathInfo.put("internalDataDir", context.dataDir?.absolutePath ?: "")
                pathInfo.put("internalFilesDir", context.filesDir?.absolutePath ?: "")
                pathInfo.put("internalCacheDir", context.cacheDir?.absolutePath ?: "")
                pathInfo.put("internalCodeCacheDir", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.codeCacheDir?.absolutePath ?: ""
                } else {
                    "N/A"
                })
                pathInfo.put("internalNoBackupFilesDir", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.noBackupFilesDir?.absolutePath ?: ""
                } else {
                    "N/A"
                })
                
                // 外置包环境
                pathInfo.put("externalFilesDir", context.getExternalFilesDir(null)?.absolutePath ?: "")
                pathInfo.put("externalCacheDir", context.externalCacheDir?.absolutePath ?: "")
                
                // 外置包环境的数组形式（某些设备支持多个外置目录）
                val externalFilesDirs = JSONArray()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getExternalFilesDirs(null)?.forEach { dir: File? ->
                        if (dir != null) {
                            externalFilesDirs.put(dir.absolutePath)
                        }
                    }
                }
                pathInfo.put("allExternalFilesDirs", externalFilesDirs)
                
                // 其他常用路径
                pathInfo.put("externalStorageDir", Environment.getExternalStorageDirectory()?.absolutePath ?: "")
                pathInfo.put("downloadCacheDir", Environment.getDownloadCacheDirectory()?.absolutePath ?: "")
                pathInfo.put("rootDir", Environment.getRootDirectory()?.absolutePath ?: "")
                pathInfo.put("dataDir", Environment.getDataDirectory()?.absolutePath ?: "")
            } catch (e: Exception) {
                // 忽略获取路径信息时的错误
            }
            
            // pathInfo is attached even when its try block failed partway. In that case it holds
            // only the keys put before the exception.
            appInfo.put("pathInfo", pathInfo)
            
            // 存储空间信息
            val storageInfo = JSONObject()
            try {
                // 内部存储
                val internalDir = context.filesDir
                val internalStat = StatFs(internalDir.absolutePath)
                // Each size is block size times block count. For example, 4096-byte blocks ×
                // 1,000,000 blocks gives 4,096,000,000 bytes. Available uses availableBlocksLong,
                // so the used figure also counts free blocks the app cannot use.
                val internalTotal = internalStat.blockSizeLong * internalStat.blockCountLong
                val internalAvailable = internalStat.blockSizeLong * internalStat.availableBlocksLong
                
                storageInfo.put("internalTotalSpace", formatFileSize(internalTotal))
                storageInfo.put("internalAvailableSpace", formatFileSize(internalAvailable))
                storageInfo.put("internalUsedSpace", formatFileSize(internalTotal - internalAvailable))
                
                // 外部存储
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val externalDir = Environment.getExternalStorageDirectory()
                    val externalStat = StatFs(externalDir.absolutePath)
                    val externalTotal = externalStat.blockSizeLong * externalStat.blockCountLong
                    val externalAvailable = externalStat.blockSizeLong * externalStat.availableBlocksLong
                    
                    storageInfo.put("externalTotalSpace", formatFileSize(externalTotal))
                    storageInfo.put("externalAvailableSpace", formatFileSize(externalAvailable))
                    storageInfo.put("externalUsedSpace", formatFileSize(externalTotal - externalAvailable))
                }
            } catch (e: Exception) {
                // 忽略获取存储空间时的错误
            }
            
            appInfo.put("storageInfo", storageInfo)
            
            // 权限信息
            val permissionInfo = JSONArray()
            try {
                // A second lookup with GET_PERMISSIONS is needed because the earlier call used
                // flags 0, which leaves requestedPermissions unfilled. A null list yields an empty
                // array.
                val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                if (packageInfo.requestedPermissions != null) {
                    for (permission in packageInfo.requestedPermissions!!) {
                        val permissionInfoItem = JSONObject()
                        permissionInfoItem.put("permission", permission)
                        // granted is the result of a check made now, at call time, for each
                        // requested permission. The entries keep the order of the requested list.
                        permissionInfoItem.put("granted", ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                        permissionInfo.put(permissionInfoItem)
                    }
                }
            } catch (e: Exception) {
                // 忽略获取权限信息时的错误
            }
            
            appInfo.put("permissionInfo", permissionInfo)
            
            // 设备环境信息
            val deviceInfo = JSONObject()
            try {
                deviceInfo.put("androidVersion", Build.VERSION.RELEASE)
                deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT)
                deviceInfo.put("brand", Build.BRAND)
                deviceInfo.put("manufacturer", Build.MANUFACTURER)
                deviceInfo.put("model", Build.MODEL)
                deviceInfo.put("device", Build.DEVICE)
                deviceInfo.put("board", Build.BOARD)
                deviceInfo.put("hardware", Build.HARDWARE)
                deviceInfo.put("product", Build.PRODUCT)
                deviceInfo.put("fingerprint", Build.FINGERPRINT)
                deviceInfo.put("host", Build.HOST)
                deviceInfo.put("user", Build.USER)
                deviceInfo.put("time", Build.TIME)
                deviceInfo.put("type", Build.TYPE)
                deviceInfo.put("tags", Build.TAGS)
                
                // 32位和64位CPU ABI信息
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    deviceInfo.put("supportedAbis", JSONArray(Build.SUPPORTED_ABIS))
                    deviceInfo.put("supported32BitAbis", JSONArray(Build.SUPPORTED_32_BIT_ABIS))
                    deviceInfo.put("supported64BitAbis", JSONArray(Build.SUPPORTED_64_BIT_ABIS))
                } else {
                    // 低于Android 5.0的版本使用旧的API
                    deviceInfo.put("cpuAbi", Build.CPU_ABI)
                    deviceInfo.put("cpuAbi2", Build.CPU_ABI2)
                }
            } catch (e: Exception) {
                // 忽略获取设备信息时的错误
            }
            
            appInfo.put("deviceInfo", deviceInfo)
            
            // 运行时内存信息
            val runtimeInfo = JSONObject()
            try {
                // usedMemory is totalMemory minus freeMemory. For example, a 64 MB total with 24
                // MB free gives 40 MB. The two values come from separate calls, so they can shift
                // between reads.
                val runtime = Runtime.getRuntime()
                runtimeInfo.put("maxMemory", formatFileSize(runtime.maxMemory()))
                runtimeInfo.put("totalMemory", formatFileSize(runtime.totalMemory()))
                runtimeInfo.put("freeMemory", formatFileSize(runtime.freeMemory()))
                runtimeInfo.put("usedMemory", formatFileSize(runtime.totalMemory() - runtime.freeMemory()))
                runtimeInfo.put("availableProcessors", runtime.availableProcessors())
            } catch (e: Exception) {
                // 忽略获取运行时信息时的错误
            }
            
            appInfo.put("runtimeInfo", runtimeInfo)
            
            // Every section key is present in the output even when its block failed, in which case
            // the section is empty or partial.
            appInfo.toString()
        } catch (e: Exception) {
            "获取APP信息失败: ${e.message}"
        }
    }

    /**
     * 文件基本信息，baseDir不为空时附带相对路径
     */
    fun fileToJson(file: File, baseDir: File? = null): JSONObject {
        // relativePath is added only when baseDir is given. relativeTo throws when file and
        // baseDir cannot be related (for example, different roots), and that exception reaches the
        // caller.
        val fileInfo = JSONObject()
        fileInfo.put("name", file.name)
        fileInfo.put("path", file.absolutePath)
        if (baseDir != null) {
            fileInfo.put("relativePath", file.relativeTo(baseDir).path)
        }
        fileInfo.put("isFile", file.isFile)
        fileInfo.put("isDirectory", file.isDirectory)
        // length() is meaningful only for files. It is 0 for a path that does not exist.
        fileInfo.put("size", file.length())
        fileInfo.put("sizeFormatted", formatFileSize(file.length()))
        fileInfo.put("lastModified", file.lastModified())
        // A new formatter is built on each call, using the default locale and time zone. A missing
        // file has lastModified 0, so it formats as the epoch.
        fileInfo.put(
            "lastModifiedFormatted",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(file.lastModified()))
        )
        fileInfo.put("canRead", file.canRead())
        fileInfo.put("canWrite", file.canWrite())
        fileInfo.put("isHidden", file.isHidden)
        if (file.isDirectory) {
            // listFiles returns null when the directory cannot be listed, which is reported as a
            // childCount of 0.
            fileInfo.put("childCount", file.listFiles()?.size ?: 0)
        }
        return fileInfo
    }

    /**
     * 文件详细信息
     */
    fun getDetailedFileInfo(file: File): JSONObject {
        // Starts from fileToJson without a baseDir, so the detailed result never contains
        // relativePath.
        val fileInfo = fileToJson(file)
        fileInfo.put("canExecute", file.canExecute())
        fileInfo.put("absolutePath", file.absolutePath)
        // The canonical path resolves "." and ".." segments and symbolic links. If resolution
        // throws, the absolute path is used instead, so the key is always set.
        val canonicalPath = try {
            file.canonicalPath
        } catch (e: Exception) {
            file.absolutePath
        }
        fileInfo.put("canonicalPath", canonicalPath)
        // A root path or a bare name has no parent and gets "".
        fileInfo.put("parent", file.parent ?: "")
        // These space figures describe the partition that holds the path and are 0 when the path
        // does not name a partition.
        fileInfo.put("freeSpace", file.freeSpace)
        fileInfo.put("freeSpaceFormatted", formatFileSize(file.freeSpace))
        fileInfo.put("totalSpace", file.totalSpace)
        fileInfo.put("totalSpaceFormatted", formatFileSize(file.totalSpace))
        fileInfo.put("usableSpace", file.usableSpace)
        fileInfo.put("usableSpaceFormatted", formatFileSize(file.usableSpace))

        if (file.isFile) {
            val extension = file.extension
            fileInfo.put("extension", extension)
            fileInfo.put("nameWithoutExtension", file.nameWithoutExtension)
            // 根据扩展名推断MIME类型
            val mimeType = when (extension.lowercase()) {
                "txt" -> "text/plain"
                "html", "htm" -> "text/html"
                "css" -> "text/css"
                "js" -> "application/javascript"
                "json" -> "application/json"
                "xml" -> "application/xml"
                "pdf" -> "application/pdf"
                "zip" -> "application/zip"
                "apk" -> "application/vnd.android.package-archive"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                "mp3" -> "audio/mpeg"
                "mp4" -> "video/mp4"
                else -> "application/octet-stream"
            }
            fileInfo.put("mimeType", mimeType)
        }

        if (file.isDirectory) {
            // An unlistable directory is treated as empty, so all counts and the size become 0.
            val children = file.listFiles() ?: emptyArray<File>()
            fileInfo.put("fileCount", children.count { it.isFile })
            fileInfo.put("directoryCount", children.count { it.isDirectory })
            fileInfo.put("totalChildCount", children.size)
            // 仅统计直接子文件的大小
            val directChildrenSize = children.filter { it.isFile }.sumOf { it.length() }
            fileInfo.put("directChildrenSize", directChildrenSize)
            fileInfo.put("directChildrenSizeFormatted", formatFileSize(directChildrenSize))
        }
        return fileInfo
    }

  /**
   * Builds the result key by key, so if ExifInterface throws partway through, the keys already
   * added stay and an "error" string is added beside them.
   */
  fun readExif(path: String): JSONObject {
    try { AppMethodBeat.i(10217)
    val result = JSONObject()
    
    try {
      val exif = ExifInterface(path)
      
      // GPS信息
      val latLng = FloatArray(2)
      // getLatLong fills the array with decimal-degree latitude and longitude and returns false
      // when the GPS tags are absent, in which case no "gps" key is written; altitude falls back
      // to 0.0 when its tag is missing.
      if (exif.getLatLong(latLng)) {
        val gps = JSONObject().apply {
          put("latitude", latLng[0])
          put("longitude", latLng[1])
          put("altitude", exif.getAltitude(0.0))
        }
        result.put("gps", gps)
      }
      
      // 相机信息
      val camera = JSONObject().apply {
        // Each tag is put only when getAttribute returns non-null, so camera and settings may end
        // up empty.
        exif.getAttribute("Make")?.let { put("make", it) }
        exif.getAttribute("Model")?.let { put("model", it) }
        exif.getAttribute("LensModel")?.let { put("lens", it) }
        exif.getAttribute("Software")?.let { put("software", it) }
      }
      
      // 拍摄参数
      val settings = JSONObject().apply {
        exif.getAttribute("FNumber")?.let { put("fNumber", it) }
        exif.getAttribute("ExposureTime")?.let { put("exposureTime", it) }
        exif.getAttribute("ISOSpeed")?.let { put("iso", it) }
        exif.getAttribute("FocalLength")?.let { put("focalLength", it) }
        exif.getAttribute("WhiteBalance")?.let { put("whiteBalance", it) }
        exif.getAttribute("Flash")?.let { put("flash", it) }
      }
      
      // 日期时间
      exif.getAttribute("DateTime")?.let { result.put("dateTime", it) }
      exif.getAttribute("DateTimeOriginal")?.let { result.put("dateTimeOriginal", it) }
      
      // 其他信息
      exif.getAttribute("Orientation")?.let { result.put("orientation", it) }
      exif.getAttribute("ColorSpace")?.let { result.put("colorSpace", it) }
      
      // Empty groups are left out, so callers see "camera" or "settings" only when at least one of
      // their tags was present.
      if (camera.length() > 0) result.put("camera", camera)
      if (settings.length() > 0) result.put("settings", settings)
      
    } catch (e: Exception) {
      result.put("error", "无法读取EXIF信息: ${e.message}")
    }
    
    return result}
    finally { AppMethodBeat.o(10217) }
  }
  
  /**
   * 查询图库图片
   */
  fun queryImages(context: Context, limit: Int, albumName: String?, includeMetadata: Boolean): String {
    // Always returns a JSON string, never throws; "images" is always present, even on failure.
    try { AppMethodBeat.i(10122)
    try {
      val resultJson = JSONObject()
      val imagesArray = JSONArray()
      
      // 检查权限
      val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
      } else {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
      }
      
      if (!hasPermission) {
        resultJson.put("error", "没有访问图库的权限")
        resultJson.put("images", imagesArray)
        resultJson.put("totalFound", 0)
        resultJson.put("needPermission", true)
        return resultJson.toString()
      }
      
      // 查询的列
      val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
      )
      
      // 构建查询条件
      val selection: String?
      val selectionArgs: Array<String>?
      if (albumName.isNullOrEmpty()) {
        // 查询所有图片
        selection = null
        // A null or empty albumName means no filter, so every image is returned.
        selectionArgs = null
      } else {
        // 查询特定相册
        selection = "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?"
        // Matches the bucket display name exactly, passed as a bound argument so quotes in the
        // name need no escaping.
        selectionArgs = arrayOf(albumName)
      }
      
      val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      
      // If the full query throws, it is retried with four columns and no selection, so the album
      // filter is dropped in that path; an exception from the retry falls to the outer catch.
      val cursor: Cursor? = try {
        context.contentResolver.query(
          contentUri,
          projection,
          selection,
          selectionArgs,
          "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
      } catch (e: Exception) {
        // 查询失败时，用较少的列且不带条件重试
        val fallbackUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
          fallbackUri,
          arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED
          ),
          null,
          null,
          "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
      }
      
      // use closes the cursor when the block ends, even on exceptions.
      cursor?.use {
        // getColumnIndex returns -1 for columns not in the projection (such as DATA or WIDTH after
        // the fallback query), so every read below checks for >= 0 and uses a default.
        val idColumn = it.getColumnIndex(MediaStore.Images.Media._ID)
        val nameColumn = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
        val dataColumn = it.getColumnIndex(MediaStore.Images.Media.DATA)
        val sizeColumn = it.getColumnIndex(MediaStore.Images.Media.SIZE)
        val dateAddedColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
        val dateTakenColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
        val widthColumn = it.getColumnIndex(MediaStore.Images.Media.WIDTH)
        val heightColumn = it.getColumnIndex(MediaStore.Images.Media.HEIGHT)
        val orientationColumn = it.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
        val mimeTypeColumn = it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
        val bucketColumn = it.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        
        var count = 0
        
        // moveToNext runs before the count check, and count rises only for rows that succeed, so
        // skipped rows do not use up the limit: with limit 3 and the second row throwing, rows 1,
        // 3 and 4 are returned.
        while (it.moveToNext() && count < limit) {
          val imageJson = JSONObject()
          
          try {
            val id = if (idColumn >= 0) it.getLong(idColumn) else 0L
            val name = if (nameColumn >= 0) it.getString(nameColumn) ?: "unknown" else "unknown"
            val path = if (dataColumn >= 0) it.getString(dataColumn) ?: "" else ""
            val size = if (sizeColumn >= 0) it.getLong(sizeColumn) else 0L
            // DATE_ADDED is in seconds, so 1700000000 becomes 1700000000000 ms; without the column
            // the current time is used.
            val dateAdded = if (dateAddedColumn >= 0) it.getLong(dateAddedColumn) * 1000 else System.currentTimeMillis()
            val dateTaken = if (dateTakenColumn >= 0) it.getLong(dateTakenColumn) else 0L
            val width = if (widthColumn >= 0) it.getInt(widthColumn) else 0
            val height = if (heightColumn >= 0) it.getInt(heightColumn) else 0
            val orientation = if (orientationColumn >= 0) it.getInt(orientationColumn) else 0
            val mimeType = if (mimeTypeColumn >= 0) it.getString(mimeTypeColumn) ?: "image/jpeg" else "image/jpeg"
            val bucketName = if (bucketColumn >= 0) it.getString(bucketColumn) ?: "Unknown" else "Unknown"
            
            // 构建URI
            val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
            
            // 构建缩略图URI
            val thumbnailUri = getImageThumbnailUri(context, id)
            
            imageJson.put("id", id)
            imageJson.put("name", name)
            imageJson.put("path", path)
            imageJson.put("uri", uri.toString())
            imageJson.put("thumbnailUri", thumbnailUri)
            imageJson.put("size", size)
            imageJson.put("sizeFormatted", formatFileSize(size))
            imageJson.put("dateAdded", dateAdded)
            // A missing or zero DATE_TAKEN (already in milliseconds) falls back to dateAdded, so
            // "dateTaken" is always set.
            imageJson.put("dateTaken", if (dateTaken > 0) dateTaken else dateAdded)
            imageJson.put("width", width)
            imageJson.put("height", height)
            imageJson.put("orientation", orientation)
            imageJson.put("mimeType", mimeType)
            imageJson.put("albumName", bucketName)
            
            // 添加格式化日期
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            imageJson.put("dateAddedFormatted", dateFormat.format(Date(dateAdded)))
            if (dateTaken > 0) {
              imageJson.put("dateTakenFormatted", dateFormat.format(Date(dateTaken)))
            }
            
            // EXIF信息读取 (可选功能)
            if (includeMetadata && path.isNotEmpty()) {
              val file = File(path)
              if (file.exists()) {
                try {
                  val exifData = readExif(path)
                  imageJson.put("metadata", exifData)
                } catch (e: Exception) {
                  imageJson.put("metadataError", "无法读取元数据: ${e.message}")
                }
              }
            }
            
            // The object is appended only after every put above has succeeded, so a failing row
            // leaves no partial entry.
            imagesArray.put(imageJson)
            count++
          } catch (e: Exception) {
            // 读取失败的图片直接跳过
          }
        }
      }
      
      // 如果没有找到图片，提供详细的诊断信息
      if (imagesArray.length() == 0) {
        // When nothing was collected, an unfiltered query with a null projection is run only to
        // report how many images the store holds; a failure there is stored as "countError".
        resultJson.put("debug", "未找到图片，可能原因：权限不足、存储中无图片、或查询条件过严")
        
        // 尝试查询总数
        try {
          val testCursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
          )
          testCursor?.use { tc ->
            val totalCount = tc.count
            resultJson.put("totalImagesInSystem", totalCount)
          }
        } catch (e: Exception) {
          resultJson.put("countError", e.message)
        }
      }
      
      resultJson.put("images", imagesArray)
      resultJson.put("totalFound", imagesArray.length())
      resultJson.put("limit", limit)
      // A null albumName is reported as "all", but an empty string is reported unchanged.
      resultJson.put("albumName", albumName ?: "all")
      resultJson.put("includeMetadata", includeMetadata)
      resultJson.put("hasPermission", hasPermission)
      
      return resultJson.toString()
      
    } catch (e: Exception) {
      // Any other exception returns a reduced object with the message, an empty array and
      // totalFound 0, without the permission or limit fields.
      val errorJson = JSONObject()
      errorJson.put("error", "获取图库图片失败: ${e.message}")
      errorJson.put("images", JSONArray())
      errorJson.put("totalFound", 0)
      return errorJson.toString()
    }
    
    }
    finally { AppMethodBeat.o(10122) }
  }

    // 返回要操作的SharedPreferences文件名；filePattern为true时把fileName当作正则匹配shared_prefs目录下的文件
    fun findSharedPrefsNames(context: Context, fileName: String?, filePattern: Boolean): List<String> {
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
    fun getImageThumbnailUri(context: Context, imageId: Long): String {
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
        initPermissionLauncher()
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

                    Thread {
                        try {
                            val commandResult = executeCommand(context, command, workingDirectory, timeoutSeconds)
                            Handler(Looper.getMainLooper()).post { result.success(commandResult) }
                        } catch (e: Exception) {
                            Handler(Looper.getMainLooper()).post {
                                result.error("COMMAND_EXECUTION_ERROR", "Failed to execute command: ${e.message}", null)
                            }
                        }
                    }.start()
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
                    val rationale = call.argument<String>("rationale") ?: ""
                    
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

                    val spResult = handleSharedPrefsAction(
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

            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "requestMicrophonePermission" -> {
                requestMicrophonePermission(result)
            }
            "checkPermissionStatus" -> {
                checkPermissionStatus(call, result)
            }
            "openAppSettings" -> {
                openAppSettings(result)
            }
            "getAppVersion" -> {
                getAppVersion(result)
            }
            "getDeviceInfo" -> {
                getDeviceInfo(result)
            }
            "getSharedPreferences" -> {
                getSharedPreferences(call, result)
            }
            "setSharedPreferences" -> {
                setSharedPreferences(call, result)
            }
            "deleteSharedPreferences" -> {
                deleteSharedPreferences(call, result)
            }
            "getAllSharedPreferences" -> {
                getAllSharedPreferences(call, result)
            }
            "clearSharedPreferences" -> {
                clearSharedPreferences(call, result)
            }
            "getSharedPreferencesKeys" -> {
                getSharedPreferencesKeys(call, result)
            }

            else -> {
                result.notImplemented();
            }
        }
        AppMethodBeat.o(9527);
    }

  /**
   * 请求权限
   */
  private fun requestPermissions(@NonNull call: MethodCall, @NonNull result: Result) {
    // A missing "permissions" argument becomes an empty list. If an activity is attached, that is
    // answered as allGranted true.
    val permissions = call.argument<List<String>>("permissions") ?: emptyList()
    
    println("[RsAiFunctionsCommonPlugin] 📱 ================ 开始权限请求 ================")
    println("[RsAiFunctionsCommonPlugin] 📱 请求的权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity: ${activity?.javaClass?.simpleName}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity包名: ${activity?.packageName}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity状态: ${activity?.isFinishing == false && activity?.isDestroyed == false}")
    println("[RsAiFunctionsCommonPlugin] 📱 请求码: $requestCode")
    println("[RsAiFunctionsCommonPlugin] 📱 pendingResult设置前: ${pendingResult}")
    
    // 详细检查每个权限的当前状态
    permissions.forEach { permission ->
      val permissionStatus = ContextCompat.checkSelfPermission(appContext, permission)
      // This loop and the AudioRecord probe below only log. Nothing they compute reaches the
      // reply.
      val statusText = when (permissionStatus) {
        PackageManager.PERMISSION_GRANTED -> "GRANTED"
        PackageManager.PERMISSION_DENIED -> "DENIED"
        else -> "UNKNOWN($permissionStatus)"
      }
      println("[RsAiFunctionsCommonPlugin] 📱 权限 $permission 当前状态: $statusText")
      
      // 如果是麦克风权限，尝试直接通过AudioRecord检测
      if (permission == "android.permission.RECORD_AUDIO") {
        // The probe builds a 44100 Hz mono 16-bit recorder, reads its state and releases it at
        // once. Any exception is swallowed, so the probe can never stop the request.
        try {
          val audioRecord = android.media.AudioRecord(
            android.media.MediaRecorder.AudioSource.MIC,
            44100,
            android.media.AudioFormat.CHANNEL_IN_MONO,
            android.media.AudioFormat.ENCODING_PCM_16BIT,
            android.media.AudioRecord.getMinBufferSize(
              44100,
              android.media.AudioFormat.CHANNEL_IN_MONO,
              android.media.AudioFormat.ENCODING_PCM_16BIT
            )
          )
          val recordState = audioRecord.recordingState
          audioRecord.release()
          println("[RsAiFunctionsCommonPlugin] 📱 AudioRecord权限检测: ${if (recordState == android.media.AudioRecord.RECORDSTATE_RECORDING) "GRANTED" else "DENIED"}")
        } catch (e: Exception) {
          println("[RsAiFunctionsCommonPlugin] 📱 AudioRecord权限检测失败: ${e.message}")
        }
      }
    }

    // Copying the mutable field into a local gives a stable non-null value for the rest of the
    // call. Because this check runs before the empty-list check, an empty list with no activity
    // still gets NO_ACTIVITY.
    val activityInstance = activity
    if (activityInstance == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ Activity为空，无法执行权限请求")
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    if (permissions.isEmpty()) {
      println("[RsAiFunctionsCommonPlugin] ✅ 权限列表为空，直接返回成功")
      // The empty case uses the same JSON-string shape as the callback replies:
      // {"allGranted":true,"permissions":[]}.
      result.success(JSONObject().apply {
        put("allGranted", true)
        put("permissions", JSONArray())
      }.toString())
      return
    }

    // 检查权限是否已经通过
    val allPermissionsAlreadyGranted = permissions.all { permission ->
      ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    // This short-circuit runs before the pending check, so already-granted permissions are
    // answered at once, without a prompt, even while another prompt is outstanding. For example, a
    // granted CAMERA reply is
    // {"allGranted":true,"permissions":[{"permission":"android.permission.CAMERA","granted":true,"status":"granted"}]},
    // with no rationale keys.
    if (allPermissionsAlreadyGranted) {
      println("[RsAiFunctionsCommonPlugin] ✅ 所有权限已通过，直接返回成功")
      val grantedPermissionsResult = JSONObject().apply {
        put("allGranted", true)
        put("permissions", JSONArray().apply {
          permissions.forEach { permission ->
            put(JSONObject().apply {
              put("permission", permission)
              put("granted", true)
              put("status", "granted")
            })
          }
        })
      }
      result.success(grantedPermissionsResult.toString())
      return
    }

    // 检查是否已有权限请求在处理中
    if (pendingResult != null) {
      // Only one prompt at a time: the second caller gets an error, and the first caller's Result
      // stays parked.
      println("[RsAiFunctionsCommonPlugin] ⚠️ 已有权限请求在处理中，返回错误")
      result.error("ALREADY_REQUESTING", "Permission request already in progress", null)
      return
    }

    // Stored before the launch because the callback may arrive any time after it and must find the
    // Result waiting.
    pendingResult = result
    println("[RsAiFunctionsCommonPlugin] 📱 pendingResult设置后: $pendingResult")
    
    try {
      // initPermissionLauncher decides which path runs here. A launcher exists only when the
      // activity is a ComponentActivity whose registration succeeded; otherwise ActivityCompat
      // sends the prompt with requestCode and a listener answers.
      if (permissionLauncher != null) {
        println("[RsAiFunctionsCommonPlugin] 🚀 使用现代化API请求权限")
        pendingPermissions = permissions
        permissionLauncher!!.launch(permissions.toTypedArray())
        println("[RsAiFunctionsCommonPlugin] 📱 现代化权限启动器已启动")
      } else {
        println("[RsAiFunctionsCommonPlugin] 🚀 使用传统API请求权限 (ActivityCompat)")
        println("[RsAiFunctionsCommonPlugin] 🚀 权限数组: ${permissions.toTypedArray()}")
        
        // 使用 ActivityCompat 确保兼容性
        ActivityCompat.requestPermissions(
          activityInstance,
          permissions.toTypedArray(),
          requestCode
        )
        println("[RsAiFunctionsCommonPlugin] 📱 传统权限请求已发送")
        println("[RsAiFunctionsCommonPlugin] 📱 等待权限回调...")
      }
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限请求异常: ${e.message}")
      e.printStackTrace()
      // Both fields are cleared on a launch failure so that the next request is not refused as
      // ALREADY_REQUESTING, and this caller gets the error instead of waiting.
      pendingResult = null
      pendingPermissions = null
      result.error("PERMISSION_REQUEST_ERROR", "权限请求失败: ${e.message}", null)
    }
  }

  /**
   * 请求麦克风权限
   */
  private fun requestMicrophonePermission(@NonNull result: Result) {
    // Builds a MethodCall with the same argument shape so that the microphone request reuses every
    // check, reply format and error code of requestPermissions.
    val permissions = listOf(Manifest.permission.RECORD_AUDIO)
    val call = MethodCall("requestPermissions", mapOf("permissions" to permissions))
    requestPermissions(call, result)
  }

  /**
   * 检查权限状态
   */
  private fun checkPermissionStatus(@NonNull call: MethodCall, @NonNull result: Result) {
    // A missing argument is reported as INVALID_ARGUMENT before any check runs.
    val permission = call.argument<String>("permission")

    if (permission == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限检查参数无效")
      result.error("INVALID_ARGUMENT", "Permission must be specified", null)
      return
    }

    try {
      println("[RsAiFunctionsCommonPlugin] 🔍 检查权限状态: $permission")
      // Uses the application context, so this works with no activity attached. It reports only
      // granted or denied, without the rationale fields that need an activity.
      val permissionStatus = ContextCompat.checkSelfPermission(appContext, permission)
      val isGranted = permissionStatus == PackageManager.PERMISSION_GRANTED
      
      val statusText = when (permissionStatus) {
        PackageManager.PERMISSION_GRANTED -> "GRANTED"
        PackageManager.PERMISSION_DENIED -> "DENIED"
        else -> "UNKNOWN($permissionStatus)"
      }
      
      result.success(JSONObject().apply {
        put("permission", permission)
        put("granted", isGranted)
        put("status", if (isGranted) "granted" else "denied")
      }.toString())
      
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限状态检查异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_CHECK_ERROR", "权限状态检查失败: ${e.message}", null)
    }
  }

  /**
   * 打开应用设置页面
   */
  private fun openAppSettings(@NonNull result: Result) {
    // The settings screen is started from the activity, so without one the call fails fast with
    // NO_ACTIVITY.
    val activityInstance = activity
    if (activityInstance == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ Activity为空，无法打开设置页面")
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    try {
      println("[RsAiFunctionsCommonPlugin] 📱 打开应用设置页面")
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // The "package" URI points the details screen at this app's own package.
        data = Uri.fromParts("package", activityInstance.packageName, null)
        // FLAG_ACTIVITY_NEW_TASK makes the settings screen open as its own task.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }
      
      activityInstance.startActivity(intent)
      println("[RsAiFunctionsCommonPlugin] ✅ 应用设置页面已打开")
      // true means only that the intent was started. Whether the user changes anything is not
      // reported; a later checkPermissionStatus call shows that.
      result.success(true)
      
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 打开应用设置页面失败: ${e.message}")
      e.printStackTrace()
      result.error("OPEN_SETTINGS_ERROR", "打开应用设置页面失败: ${e.message}", null)
    }
  }

  /**
   * The binding passes results to every registered listener. Returning true claims the result, and
   * false leaves it for other listeners.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
    println("[RsAiFunctionsCommonPlugin] 📞 ================ 收到权限结果回调！ ================")
    println("[RsAiFunctionsCommonPlugin] 📞 requestCode: $requestCode")
    println("[RsAiFunctionsCommonPlugin] 📞 permissions: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📞 grantResults: ${grantResults.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📞 期望的请求码: ${this.requestCode}")
    println("[RsAiFunctionsCommonPlugin] 📞 当前 pendingResult: $pendingResult")

    if (requestCode == this.requestCode) {
      println("[RsAiFunctionsCommonPlugin] ✅ 权限结果回调匹配，处理结果")
      handlePermissionResult(permissions, grantResults)
      return true
    }

    println("[RsAiFunctionsCommonPlugin] ❌ 不是我们的权限回调")
    return false
  }

  /**
   * 处理权限请求结果（传统方式）
   */
  private fun handlePermissionResult(permissions: Array<String>, grantedResults: IntArray) {
    println("[RsAiFunctionsCommonPlugin] 🎯 收到权限请求结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 🎯 授权结果: ${grantedResults.joinToString()}")

    // Without a parked Result this returns and nothing is sent, so a stray result never produces a
    // reply.
    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }
    
    // 立即清除pendingResult，防止重复处理
    pendingResult = null

    // pendingResult was cleared just above, before the reply is built, so a repeated callback
    // finds null and cannot answer the same Result twice. pendingPermissions is left untouched on
    // this path.
    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (i in permissions.indices) {
        val permissionResult = JSONObject()
        val permission = permissions[i]
        // Permissions and grant codes are matched by index, and a missing code counts as denied.
        // For example, permissions [A, B] with grants [0] give A granted and B denied, because
        // index 1 is past the end of the array.
        val granted = i < grantedResults.size && grantedResults[i] == PackageManager.PERMISSION_GRANTED

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限结果: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        // For a denial, shouldShowRequestPermissionRationale returning false is reported as
        // permanentlyDenied true. Both rationale keys are left out when no activity is attached.
        if (!granted) {
          // 检查是否应该显示权限说明
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            println("[RsAiFunctionsCommonPlugin] 🎯 权限被拒绝，是否应显示说明: $permission -> $shouldShowRationale")
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // allGranted comes from the raw grant codes, not from the per-permission objects. For
      // example, [0, -1] gives false, and an empty array gives true.
      val allGranted = grantedResults.all { it == PackageManager.PERMISSION_GRANTED }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 权限结果处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 最终结果: $resultJson")

      result.success(resultJson.toString())

    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    }
  }

  /**
   * 处理传统监听器收到的权限结果
   */
  private fun handleLegacyPermissionResult(permissions: Array<String>, grantResults: IntArray) {
    // Builds the same JSON as handlePermissionResult. Here the pending fields are cleared in
    // finally, after the reply or error has been sent.
    println("[RsAiFunctionsCommonPlugin] 🎯 处理传统权限结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 🎯 授权结果: ${grantResults.joinToString()}")

    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }

    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (i in permissions.indices) {
        val permissionResult = JSONObject()
        val permission = permissions[i]
        val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        if (!granted) {
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // An empty grant array makes all() return true, just as in handlePermissionResult.
      val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 传统权限处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 返回结果: $resultJson")

      result.success(resultJson.toString())
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理传统权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    } finally {
      // Clearing in finally frees the slot even when building the reply throws, so the next prompt
      // is not refused.
      pendingResult = null
      pendingPermissions = null
    }
  }

  /**
   * 处理现代化权限启动器返回的结果
   */
  private fun handleModernPermissionResult(permissionsMap: Map<String, Boolean>) {
    // Receives the RequestMultiplePermissions map, keyed by permission name, from the launcher
    // registered in initPermissionLauncher.
    println("[RsAiFunctionsCommonPlugin] 🎯 处理现代化权限结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限结果: $permissionsMap")

    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }

    // Both guards return without replying. pendingPermissions is set together with pendingResult
    // before every launch, so both are normally present.
    val permissions = pendingPermissions
    if (permissions == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有保存的权限列表")
      return
    }

    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (permission in permissions) {
        val permissionResult = JSONObject()
        // A requested permission absent from the map counts as denied. For example, asking for [A,
        // B] and getting {A=true} reports B as granted false.
        val granted = permissionsMap[permission] ?: false

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        if (!granted) {
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // allGranted is taken over the map's values, not over pendingPermissions. For example,
      // {A=true, B=false} gives false, and an empty map gives true.
      val allGranted = permissionsMap.values.all { it }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 现代化权限处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 返回结果: $resultJson")

      result.success(resultJson.toString())
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理现代化权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    } finally {
      // Cleared after the reply in every case, matching the legacy handler.
      pendingResult = null
      pendingPermissions = null
    }
  }

  private fun getAppVersion(@NonNull result: Result) {
    try {
      // Looks up this app's own package; flags 0 asks for no extra package details.
      val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
      // versionName may be null, so "Unknown" is sent in that case.
      val versionName = packageInfo.versionName ?: "Unknown"
      result.success(versionName)
    } catch (e: Exception) {
      result.error("VERSION_ERROR", "Failed to get app version: ${e.message}", null)
    }
  }

  private fun getDeviceInfo(@NonNull result: Result) {
    try {
      // The HashMap goes through the channel's standard codec as a Dart map. sdkInt arrives as an
      // int, and the other values as strings.
      val deviceInfo = HashMap<String, Any?>().apply {
        put("platform", "Android")
        put("version", Build.VERSION.RELEASE)
        put("model", Build.MODEL)
        put("manufacturer", Build.MANUFACTURER)
        put("brand", Build.BRAND)
        put("device", Build.DEVICE)
        put("sdkInt", Build.VERSION.SDK_INT)
        // Treats a build fingerprint starting with "generic" as non-physical; any other
        // fingerprint reports true.
        put("isPhysicalDevice", Build.FINGERPRINT.startsWith("generic").not())
      }
      result.success(deviceInfo)
    } catch (e: Exception) {
      result.error("DEVICE_ERROR", "Failed to get device info: ${e.message}", null)
    }
  }

  /**
   * 获取SharedPreferences数据
   */
  private fun getSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    // Both fileName and key are required, and the same check guards set and delete.
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      
      // 检查key是否存在
      if (!sharedPreferences.contains(key)) {
        // An absent key returns null before the marker is read, so a leftover "<key>_type" entry
        // alone never yields a value.
        result.success(null)
        return
      }

      // 根据存储的数据类型获取值
      val value = when (sharedPreferences.getString("${key}_type", null)) {
        "string" -> sharedPreferences.getString(key, null)
        "int" -> sharedPreferences.getInt(key, 0)
        "long" -> sharedPreferences.getLong(key, 0L)
        "float" -> sharedPreferences.getFloat(key, 0f)
        "boolean" -> sharedPreferences.getBoolean(key, false)
        "string_set" -> {
          // A stored set comes back as a list. Its order follows the set's iteration, not the
          // order in which the items were first sent.
          val stringSet = sharedPreferences.getStringSet(key, null)
          stringSet?.let { it.toList() } 
        }
        else -> {
          // 兼容旧数据，直接尝试获取字符串
          sharedPreferences.getString(key, null)
        }
      }

      // Keys without a marker are read as strings. If such a key holds another type, getString
      // throws, and the catch reports GET_SHARED_PREFERENCES_ERROR.
      result.success(value)
    } catch (e: Exception) {
      result.error("GET_SHARED_PREFERENCES_ERROR", "Failed to get SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 设置SharedPreferences数据
   */
  private fun setSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    // The value may be any codec type. null is a valid value here and deletes the key.
    val value = call.argument<Any>("value")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()

      // 根据value类型存储数据
      when (value) {
        // Removing the value and its "<key>_type" marker together keeps getSharedPreferences from
        // reading a stale type for the key.
        null -> {
          editor.remove(key)
          editor.remove("${key}_type")
        }
        is String -> {
          editor.putString(key, value)
          editor.putString("${key}_type", "string")
        }
        is Int -> {
          // The standard codec delivers a Dart int as Int when it fits in 32 bits, so small
          // integers land here with marker "int".
          editor.putInt(key, value)
          editor.putString("${key}_type", "int")
        }
        is Long -> {
          // Dart ints too large for 32 bits arrive as Long and get marker "long".
          editor.putLong(key, value)
          editor.putString("${key}_type", "long")
        }
        is Float -> {
          editor.putFloat(key, value)
          editor.putString("${key}_type", "float")
        }
        is Boolean -> {
          editor.putBoolean(key, value)
          editor.putString("${key}_type", "boolean")
        }
        is List<*> -> {
          // 假设List包含String类型的值
          val stringSet = value.mapNotNull { it?.toString() }.toSet()
          // The list becomes a set: duplicates collapse, nulls are dropped and other items are
          // stringified. For example, ["a","a",null,1] is stored as {"a","1"}.
          editor.putStringSet(key, stringSet)
          editor.putString("${key}_type", "string_set")
        }
        else -> {
          // A Dart double arrives as Double, not Float, so it lands here and is stored as a
          // string. For example, 3.5 reads back as the string "3.5".
          editor.putString(key, value.toString())
          editor.putString("${key}_type", "string")
        }
      }

      // commit writes synchronously and returns whether the write succeeded; that boolean goes to
      // Dart as the result.
      val success = editor.commit() // 使用commit确保同步写入
      result.success(success)
    } catch (e: Exception) {
      result.error("SET_SHARED_PREFERENCES_ERROR", "Failed to set SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 删除SharedPreferences数据
   */
  private fun deleteSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()
      // Value and marker are removed in one commit, so neither is left behind without the other.
      editor.remove(key)
      editor.remove("${key}_type")
      val success = editor.commit()
      result.success(success)
    } catch (e: Exception) {
      result.error("DELETE_SHARED_PREFERENCES_ERROR", "Failed to delete SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 获取所有SharedPreferences数据
   */
  private fun getAllSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      // The map from all() is copied before filtering, so the preferences object's own map is
      // never modified.
      val allData = sharedPreferences.all.toMutableMap()
      
      // 过滤掉类型标记的key
      allData.keys.removeIf { it.endsWith("_type") }
      
      // Every key ending in "_type" is removed, whether it is a marker or a caller's key. String
      // sets are sent as lists, as getSharedPreferences does; other values are sent as stored.
      result.success(allData.mapValues { (_, v) -> if (v is Set<*>) v.toList() else v })
    } catch (e: Exception) {
      result.error("GET_ALL_SHARED_PREFERENCES_ERROR", "Failed to get all SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 清空SharedPreferences
   */
  private fun clearSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      // clear removes the type markers along with the values, so the file is left empty.
      val success = sharedPreferences.edit().clear().commit()
      result.success(success)
    } catch (e: Exception) {
      result.error("CLEAR_SHARED_PREFERENCES_ERROR", "Failed to clear SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 获取所有keys
   */
  private fun getSharedPreferencesKeys(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val allKeys = sharedPreferences.all.keys.toMutableSet()
      
      // 过滤掉类型标记的key
      allKeys.removeIf { it.endsWith("_type") }
      
      // Uses the same "_type" suffix filter as getAllSharedPreferences and returns the keys as a
      // list.
      result.success(allKeys.toList())
    } catch (e: Exception) {
      result.error("GET_SHARED_PREFERENCES_KEYS_ERROR", "Failed to get SharedPreferences keys: ${e.message}", null)
    }
  }

  // 获取值类型的辅助方法
  private fun getValueType(value: Any?): String {
    return when (value) {
      is String -> "string"
      is Int -> "int"
      is Long -> "long"
      is Float -> "float"
      is Boolean -> "boolean"
      is Set<*> -> "string_set"
      else -> "unknown"
    }
  }

  /**
   * 初始化权限请求启动器，不支持时回退到传统监听方式
   */
  private fun initPermissionLauncher() {
    // The whole setup sits in a try so that any failure falls back to a request-permissions
    // listener instead of leaving no way to get results.
    try {
      val activityInstance = activity
      if (activityInstance == null) {
        println("[RsAiFunctionsCommonPlugin] ⚠️ Activity为空，无法初始化权限启动器")
        return
      }

      // Only a ComponentActivity can register an activity-result launcher. Any other activity type
      // goes to the listener path.
      if (activityInstance is ComponentActivity) {
        println("[RsAiFunctionsCommonPlugin] ✅ 检测到ComponentActivity，初始化现代化权限启动器")
        // registerForActivityResult throws IllegalStateException once the activity's lifecycle has
        // reached STARTED. That case lands in the catch below and uses the listener fallback.
        permissionLauncher = activityInstance.registerForActivityResult(
          ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
          handleModernPermissionResult(permissionsMap)
        }
        println("[RsAiFunctionsCommonPlugin] ✅ 现代化权限启动器初始化成功")
      } else {
        println("[RsAiFunctionsCommonPlugin] ⚠️ Activity不支持现代化API（类型: ${activityInstance.javaClass.name}），将使用传统方式")
        permissionLauncher = null
        // This lambda is a listener object separate from the plugin itself. It answers legacy
        // results through handleLegacyPermissionResult, which also clears pendingPermissions.
        activityBinding?.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
          if (requestCode == this.requestCode) {
            handleLegacyPermissionResult(permissions, grantResults)
            true
          } else {
            false
          }
        }
      }
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 初始化权限启动器失败: ${e.message}")
      e.printStackTrace()
      // The launcher is nulled so requestPermissions takes the ActivityCompat path, which this
      // fallback listener then answers.
      permissionLauncher = null
      try {
        activityBinding?.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
          if (requestCode == this.requestCode) {
            handleLegacyPermissionResult(permissions, grantResults)
            true
          } else {
            false
          }
        }
        println("[RsAiFunctionsCommonPlugin] ✅ 已回退到传统权限处理方式")
      } catch (fallbackError: Exception) {
        println("[RsAiFunctionsCommonPlugin] ❌ 传统权限处理也失败: ${fallbackError.message}")
      }
    }
  }
}
