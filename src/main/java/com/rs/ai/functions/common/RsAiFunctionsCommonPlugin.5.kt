/*
 * Builds JSON descriptions of the running Android app, its device and storage, and of individual
 * files. getAppInfo fills separate sections (package, paths, storage, permissions, device,
 * runtime), each guarded by its own try/catch, and returns the whole object as a string.
 * fileToJson produces the common per-file fields, and getDetailedFileInfo extends that object with
 * path, disk-space, MIME and directory-content fields. Byte counts are passed through
 * formatFileSize for the human-readable variants.
 */
package com.rs.ai.functions.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * RS AI Functions Common Plugin - Android平台实现
 * 提供文件服务等功能
 */
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    
    var activityBinding: ActivityPluginBinding? = null
    val requestCode: Int
    
    var pendingPermissions: List<String>? = null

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
}
