package com.rs.ai.functions.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ke.common.mobiledataprivacycompliance.MobilePermissionPrivacyComplianceHook
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Flutter Plugin 入口类
 * 实现 Flutter 引擎与原生平台之间的方法调用通信
 * 通过 MethodChannel 接收 Flutter 端的调用请求并返回结果
 */
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    lateinit var channel: MethodChannel
    lateinit var appContext: Context
    var activity: Activity? = null
    var pendingResult: MethodChannel.Result? = null
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    var pendingPermissions: List<String>? = null

    val REQUEST_PERMISSIONS = 1001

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
                if (pendingResult != null) {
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
                if (pendingResult != null) {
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
                    if (!includeHidden && file.name.startsWith(".")) return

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
     * 生命周期方法：插件从Activity分离时调用
     */
    override fun onDetachedFromActivity() {
        activity = null
        removePermissionListener()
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
     * 生命周期方法：重新连接到Activity时调用
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        System.out.println("[RsAiFunctionsCommonPlugin] 🔄 重新连接到Activity")
        System.out.println("[RsAiFunctionsCommonPlugin] 🔄 Activity: ${binding.activity}")

        activity = binding.activity
        activityBinding = binding

        // 重新注册权限监听器
        try {
            binding.addRequestPermissionsResultListener(this)
            System.out.println("[RsAiFunctionsCommonPlugin] 🔄 ✅ 重新注册PluginRegistry权限监听器成功")
        } catch (e: Exception) {
            System.out.println("[RsAiFunctionsCommonPlugin] 🔄 ❌ 重新注册PluginRegistry权限监听器失败: ${e.message}")
        }

        // 重新注册Activity Result权限回调
        if (activity is androidx.fragment.app.FragmentActivity) {
            val fragmentActivity = activity as androidx.fragment.app.FragmentActivity
            try {
                println("[RsAiFunctionsCommonPlugin] 🔄 重新注册Activity Result权限回调")
                permissionLauncher = fragmentActivity.registerForActivityResult(
                    androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
                ) { permissions: Map<String, Boolean> ->
                    println("[RsAiFunctionsCommonPlugin] 🔒 权限回调触发: $permissions")
                    val allGranted = permissions.values.all { it }
                    println("[RsAiFunctionsCommonPlugin] 🔒 权限结果: $allGranted")

                    // 处理权限回调
                    if (pendingResult != null && pendingPermissions != null) {
                        val result = if (allGranted) {
                            "权限已授予"
                        } else {
                            "权限被拒绝"
                        }
                        pendingResult?.success(result)
                        pendingResult = null
                        pendingPermissions = null
                    }
                }
                println("[RsAiFunctionsCommonPlugin] 🔄 ✅ 重新注册Activity Result权限回调成功")
            } catch (e: Exception) {
                println("[RsAiFunctionsCommonPlugin] 🔄 ❌ 重新注册Activity Result权限回调失败: ${e.message}")
                permissionLauncher = null
            }
        } else {
            println("[RsAiFunctionsCommonPlugin] 🔄 ❌ Activity不是FragmentActivity，无法使用现代化权限API")
            permissionLauncher = null
        }
    }

    /**
     * 生命周期方法：准备重新连接到Activity时调用
     */
    override fun onDetachedFromActivityForConfigChanges() {
        System.out.println("[RsAiFunctionsCommonPlugin] 🔌 准备从Activity分离")

        // 移除权限监听器
        removePermissionListener()

        activity = null
        activityBinding = null
        permissionLauncher = null
    }

    /**
     * 保存ActivityPluginBinding引用
     */
    var activityBinding: ActivityPluginBinding? = null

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
                                line?.let { outputBuilder.append(it).append("\n") }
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

                // 获取输出内容
                val output = outputBuilder.toString()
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
}
