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

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import java.io.BufferedReader
import java.io.File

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

    companion object {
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
}
