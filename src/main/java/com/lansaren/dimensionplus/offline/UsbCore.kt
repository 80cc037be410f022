/*
 * Keeps one process-wide object that finds USB mass-storage devices, works out where such storage
 * is mounted, and measures free and total space on paths. Devices come from UsbManager and sit in
 * a concurrent map keyed by vendor id, product id and device name. A state receiver updates that
 * map on attach and detach, and a permission receiver finishes permission requests. Mount paths
 * come from five detection methods tried in order, and each accepts a directory only after a real
 * file is written and read back. Every listener event is posted to the main thread, and
 * startMonitoring must run before attach and detach broadcasts reach this object.
 */
package com.lansaren.dimensionplus.offline

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants.USB_CLASS_MASS_STORAGE
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.annotation.Keep
import com.lansaren.android.log.RsLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * USB 核心管理器
 * 
 * 作为所有 USB 功能的唯一入口，整合：
 * - USB 存储设备检测
 * - USB 路径验证和管理
 * - USB 空间计算
 * - USB 权限管理（统一入口）
 * - USB 设备状态监听
 * - 小米等特殊设备适配
 * 
 *  单例模式：一个 App 进程只有一个 UsbCore 实例
 */
class UsbCore private constructor(private val context: Context) {

    /**
     * USB 存储设备信息
     */
    @Keep
    data class UsbStorageInfo(
        val device: UsbDevice,
        val name: String,
        val mountPath: String?,
        val isAccessible: Boolean,
        val deviceKey: String
    )

    /**
     * USB 状态变化监听器
     *  权限统一回调：无论何时触发权限请求，都通过此回调通知结果
     */
    interface UsbStateChangeListener {
        /**  设备已连接 */
        fun onDeviceAttached(device: UsbDevice, mountPath: String?)
        
        /**  权限已授予（所有请求权限的调用点都会收到通知） */
        fun onPermissionGranted(device: UsbDevice, mountPath: String?)
        
        /**  权限被拒绝（所有请求权限的调用点都会收到通知） */
        fun onPermissionDenied(device: UsbDevice)
        
        /**  设备已断开 */
        fun onDeviceDetached(device: UsbDevice)
    }

    // ==================== 系统服务和状态管理 ====================
    
    private val usbManager: UsbManager by lazy {
        // Lazy, so the cast runs on first use. A missing service throws IllegalStateException at
        // that point, and callers such as refreshDevices and requestUsbPermission catch it and log
        // or report denial.
        context.getSystemService(Context.USB_SERVICE) as? UsbManager
            ?: throw IllegalStateException("USB Service not available")
    }

    /**
     * A null service fails this cast with an exception on first use. Its only reader,
     * findUsbPathViaStorageManager, catches that exception and returns null, so detection moves on
     * to the next method.
     */
    private val storageManager: StorageManager by lazy {
        context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    }

    /**
     * Bound to the main looper, so every listener callback and every delayed permission step runs
     * on the main thread, in the order it was posted.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    // 已连接的 USB 存储设备缓存
    private val deviceCache = ConcurrentHashMap<String, UsbStorageInfo>()
    /**
     * Non-null exactly while the state receiver is meant to be registered. registerStateReceiver
     * uses it as its already-registered guard, and unregisterStateReceiver clears it in finally.
     */
    @Volatile private var stateReceiver: BroadcastReceiver? = null
    /**
     * Same role as stateReceiver, for the permission broadcast. registerPermissionReceiver returns
     * early while it is non-null.
     */
    @Volatile private var permissionReceiver: BroadcastReceiver? = null
    /**
     * Read when each posted runnable runs, not when it is posted. An event posted before
     * setListener(null) or stopMonitoring therefore reaches whichever listener is set at run time,
     * or none.
     */
    @Volatile private var listener: UsbStateChangeListener? = null
    /**
     * Only changed inside synchronized(this) in startMonitoring and stopMonitoring. It turns true
     * only after both receivers have registered.
     */
    @Volatile private var isListening = false
    
    companion object {
        /**
         * Holds the application context passed to the constructor, not the caller's context, so an
         * Activity passed to getInstance is not kept alive.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: UsbCore? = null
        
        /** 获取单例实例（自动创建） */
        fun getInstance(context: Context): UsbCore {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second null check inside the lock stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                // Only the context from the first successful call is used. Later calls return the
                // same instance and ignore their argument.
                INSTANCE ?: UsbCore(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    // ==================== 设备管理功能 ====================

    /**
     * 获取已连接的USB存储设备（从连接池获取）
     */
    fun getConnectedStorageDevices(): List<UsbStorageInfo> {
        // Refreshes the cache first, so the result reflects UsbManager's list at call time. Each
        // device that already has permission runs a full mount search, including write tests, so
        // this call does file I/O.
        return try {
            // 刷新连接池
            refreshDevices()
            
            // 返回当前连接池中的设备
            val devices = deviceCache.values.toList()
            
            // 调试日志：打印设备列表
            RsLog.I("UsbCore, 当前USB存储设备列表:")
            // The toList above copies the values, so the returned list does not change when the
            // cache is edited later.
            devices.forEachIndexed { index, device ->
                RsLog.I("UsbCore, 设备[$index]: ${device.name}, 可访问=${device.isAccessible}, 路径=${device.mountPath}")
            }
            
            devices
        } catch (e: Exception) {
            RsLog.r("UsbCore, 获取USB存储设备列表失败: $e")
            // refreshDevices already catches its own errors, so this branch covers failures in the
            // snapshot and the logging only.
            emptyList()
        }
    }

    /**
     * 获取设备名称：优先使用产品名，其次厂商名，最后使用设备ID
     */
    private fun buildDeviceName(device: UsbDevice): String {
        // Falls back in three steps, skipping blank strings. For example, productName "" and
        // manufacturerName "Acme" give "Acme USB Device"; if both are null and deviceId is 1003,
        // the result is "USB Device 1003".
        return device.productName?.takeIf { it.isNotBlank() }
            ?: device.manufacturerName?.takeIf { it.isNotBlank() }?.let { "$it USB Device" }
            ?: "USB Device ${device.deviceId}"
    }

    /**
     * 构建设备唯一标识
     */
    private fun buildDeviceKey(device: UsbDevice): String {
        // The same key is built by refreshDevices, the attach/detach receiver and the permission
        // receiver, and that is how they find one cache entry. Example: vendor 1234, product 5678
        // and device name /dev/bus/usb/001/002 give "1234:5678:/dev/bus/usb/001/002", so two
        // identical sticks on different bus addresses get different keys.
        return "${device.vendorId}:${device.productId}:${device.deviceName}"
    }

    /**
     * 刷新连接池中的设备
     */
    private fun refreshDevices() {
        // Syncs deviceCache with UsbManager.deviceList: it adds or overwrites entries for current
        // storage devices, then drops keys that were not seen in this pass.
        try {
            // Collects every key seen in this pass, for the removal step below.
            val newDeviceKeys = mutableSetOf<String>()
            
            // 添加新设备和更新现有设备
            usbManager.deviceList.forEach { (_, device) ->
                if (isUsbStorageDevice(device)) {
                    // createStorageInfo calls findUsbMountPath, which takes no device argument.
                    // Every device that has permission therefore gets the same first path found.
                    val deviceInfo = createStorageInfo(device)
                    // Overwrites any earlier entry, so permission and path are refreshed on every
                    // call.
                    deviceCache[deviceInfo.deviceKey] = deviceInfo
                    newDeviceKeys.add(deviceInfo.deviceKey)
                }
            }
            
            // 移除不再连接的设备
            val removedKeys = deviceCache.keys - newDeviceKeys
            // The minus above builds a separate set before anything is removed. Example: cache
            // {A,B} and current devices {B,C} give a cache of {A,B,C} after the loop, removedKeys
            // {A}, and a final cache of {B,C}.
            removedKeys.forEach { deviceCache.remove(it) }
            
        } catch (e: Exception) {
            // If an exception stops the pass midway, the cache keeps whatever was added before the
            // failure and nothing is removed.
            RsLog.r("UsbCore, 刷新设备时报错, e: $e")
        }
    }

    /**
     * 判断是否为 USB 存储设备
     */
    private fun isUsbStorageDevice(device: UsbDevice): Boolean {
        // Checks the device-level class first, then every interface. A device whose class is
        // defined per interface only matches through the interface loop, and any exception counts
        // as not storage.
        return try {
            device.deviceClass == USB_CLASS_MASS_STORAGE
                    || hasUsbMassStorageInterface(device)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查是否有 USB 大容量存储接口
     */
    private fun hasUsbMassStorageInterface(device: UsbDevice): Boolean {
        return try {
            // Returns true on the first interface whose class is mass storage; zero interfaces
            // give false.
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                if (usbInterface.interfaceClass == USB_CLASS_MASS_STORAGE) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 创建 USB 设备信息
     */
    private fun createStorageInfo(device: UsbDevice): UsbStorageInfo {
        // Checked fresh on each call, so an entry rebuilt after a grant reflects the new
        // permission.
        val hasPermission = usbManager.hasPermission(device)
        
        // 仅在已拥有权限时检测 USB 挂载路径
        val mountPath = if (hasPermission) {
            // The mount search runs only with permission, so an entry without permission always
            // has a null path.
            findUsbMountPath()
        } else {
            null
        }
        
        val deviceName = buildDeviceName(device)
        val deviceKey = buildDeviceKey(device)
        
        //  调试日志：显示设备信息
        RsLog.I("UsbCore, 创建USB设备信息: 设备=$deviceName, 权限=$hasPermission, 挂载路径=$mountPath")
        
        // isAccessible needs both permission and a found path. Permission alone with no writable
        // path found leaves the entry marked not accessible.
        return UsbStorageInfo(
            device = device,
            name = deviceName,
            mountPath = mountPath,
            isAccessible = hasPermission && mountPath != null,
            deviceKey = deviceKey
        )
    }

    // ==================== 存储检测功能 ====================

    /**
     * 获取 USB 挂载路径（兼容小米及其他厂商设备），返回第一个检测成功的路径
     */
    private fun findUsbMountPath(): String? {
        // Tries each detection method in the listed order and returns the first non-null path. The
        // order matters because several methods can match different directories on the same
        // device.
        return try {
            RsLog.I("UsbCore, 开始检测USB挂载路径，Android版本: ${Build.VERSION.SDK_INT}")
            
            // 按顺序依次尝试的检测方法
            val detectionMethods = listOf(
                ::findUsbPathViaStorageManager,        // 1. StorageManager
                ::findUsbPathByLegacyPaths,            // 2. 传统路径检测
                ::findExternalFilesDirUsbPath,         // 3. App私有外部目录检测
                ::scanStorageDirectory,                // 4. 扫描/storage目录
                ::scanMntDirectory                     // 5. 扫描/mnt目录
            )
            
            // One-based counter, used only in the log lines, to show which method matched or
            // failed.
            var index = 0
            for (method in detectionMethods) {
                index++
                try {
                    // A method that returns null means "not found there". One that throws is
                    // logged, and the loop moves on to the next method instead of giving up.
                    val result = method()
                    if (result != null) {
                        RsLog.I("UsbCore, 方法${index}成功找到USB路径: $result")
                        return result
                    }
                } catch (e: Exception) {
                    RsLog.r("UsbCore, 方法${index}检测失败: $e")
                }
            }
            
            RsLog.I("UsbCore, 所有方法都未找到USB挂载路径")
            // Reached only when all five methods return null or throw.
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 获取USB挂载路径时出错: $e")
            null
        }
    }

    /**
     * 方法1：通过 StorageManager 检测USB路径（Android API）
     */
    internal fun findUsbPathViaStorageManager(): String? {
        return try {
            RsLog.I("UsbCore, 使用StorageManager检测USB路径，Android版本: ${Build.VERSION.SDK_INT}")
            // Any exception from the volume walk, including a failed storageManager init, is
            // turned into null here.
            findUsbPathFromStorageManager()
        } catch (e: Exception) {
            RsLog.r("UsbCore, StorageManager检测失败: $e")
            null
        }
    }

    /**
     * 遍历存储卷，在已挂载的可移动非主存储卷中寻找可写目录
     */
    private fun findUsbPathFromStorageManager(): String? {
        // Reads the list once; both loops below use this same snapshot.
        val storageVolumes = storageManager.storageVolumes
        RsLog.I("UsbCore, 总存储卷数量: ${storageVolumes.size}")
        // Logs every volume, including primary and non-removable ones, before filtering.
        for ((index, volume) in storageVolumes.withIndex()) {
            val isPrimary = volume.isPrimary
            val isRemovable = volume.isRemovable
            val description = volume.getDescription(context)
            val state = volume.state
            RsLog.I("UsbCore, 存储卷[$index]: 描述=$description, 主存储=$isPrimary, 可移动=$isRemovable, 状态=$state")
        }

        // Keeps only volumes that are removable and not primary. Example: an emulated primary, an
        // SD card and a USB stick leave the last two, in the system's order.
        val removableVolumes = storageVolumes.filter { it.isRemovable && !it.isPrimary }
        RsLog.I("UsbCore, 可移动存储卷数量: ${removableVolumes.size}")
        for ((index, volume) in removableVolumes.withIndex()) {
            val state = volume.state
            RsLog.I("UsbCore, 可移动卷[$index]: 描述=${volume.getDescription(context)}, 状态=$state")
            // Volumes in any other state, such as unmounted or checking, are skipped without
            // trying their directory.
            if (state == Environment.MEDIA_MOUNTED) {
                val dir = getVolumeDirectory(volume)
                if (dir != null) {
                    RsLog.I("UsbCore, 可移动卷[$index]路径: ${dir.absolutePath}")
                    RsLog.I("UsbCore, 路径存在: ${dir.exists()}, 可读: ${dir.canRead()}")
                    // The directory must exist and be readable before the more costly write test
                    // runs.
                    if (dir.exists() && dir.canRead()) {
                        if (isWritableUsbDir(dir)) {
                            RsLog.I("UsbCore, 找到可用的USB目录: ${dir.absolutePath}")
                            return dir.absolutePath
                        }
                        // A readable but unwritable volume is not returned; the loop moves on to
                        // the next removable volume.
                        RsLog.I("UsbCore, USB目录无写权限: ${dir.absolutePath}")
                    }
                } else {
                    RsLog.I("UsbCore, 可移动卷[$index]无法获取目录路径")
                }
            }
        }
        // No removable, mounted, writable volume was found, so findUsbMountPath tries the next
        // method.
        return null
    }

    /**
     * 获取存储卷目录：Android 11+ 使用公开 API，低版本通过反射调用 getPath
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun getVolumeDirectory(volume: StorageVolume): File? {
        return try {
            // On API 30 and above, the public directory property is used; it can be null when the
            // volume has no accessible path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                volume.directory
            } else {
                // Below API 30, getPath is called reflectively. A result that is not a String
                // gives null through the safe cast, and any reflection failure is caught below.
                val path = volume.javaClass.getMethod("getPath").invoke(volume) as? String
                path?.let { File(it) }
            }
        } catch (e: Exception) {
            RsLog.r("UsbCore, 获取Volume目录失败: $e")
            null
        }
    }
    
    /**
     * 统一的USB目录写权限测试
     * 直接写测试 + 子目录回退
     */
    private fun isWritableUsbDir(dir: File): Boolean {
        // A missing path or a plain file fails at once, without trying any write.
        if (!dir.exists() || !dir.isDirectory) {
            RsLog.I("UsbCore, 目录不存在或不是目录: ${dir.absolutePath}")
            return false
        }
        
        // 1) 直接创建一个很小的文件
        if (testDirectWrite(dir)) return true
        
        // 2) 回退测试子目录
        if (testSubDirWrite(dir)) return true
        
        // Both the direct test and the subdirectory fallback failed, so the directory is treated
        // as not usable.
        RsLog.I("UsbCore, 所有写权限测试方法都失败: ${dir.absolutePath}")
        return false
    }
    
    /**
     * 测试直接写权限（创建文件）
     */
    private fun testDirectWrite(dir: File): Boolean {
        return try {
            // Timestamped name, so a leftover file from an earlier run does not clash.
            // createNewFile returns false if the name already exists, and that counts as a
            // failure.
            val f = File(dir, ".rs_usb_test_${System.currentTimeMillis()}")
            if (f.createNewFile()) {
                f.writeText("test")
                // Reads the content back and deletes the file before comparing. A successful or
                // mismatched round trip leaves no test file behind.
                val readBack = f.readText()
                f.delete()
                if (readBack == "test") {
                    RsLog.I("UsbCore, 直接写权限测试成功: ${dir.absolutePath}")
                    true
                } else {
                    RsLog.I("UsbCore, 写入内容验证失败: ${dir.absolutePath}")
                    false
                }
            } else {
                RsLog.I("UsbCore, 无法创建测试文件: ${dir.absolutePath}")
                false
            }
        } catch (e: Exception) {
            RsLog.I("UsbCore, 直接写权限测试异常: ${dir.absolutePath}, $e")
            false
        }
    }
    
    /**
     * 测试子目录写权限（回退方案）
     */
    private fun testSubDirWrite(dir: File): Boolean {
        // Fallback for roots that refuse direct writes but allow writes inside subdirectories.
        // Existing writable subdirectories are tried before a new one is created.
        return try {
            // 优先重用已存在的可写子目录
            val subDirs = dir.listFiles()?.filter { f ->
                f.isDirectory && f.canWrite()
            }.orEmpty()
            
            // Only the first three writable subdirectories, in listFiles order, are tried, which
            // caps the I/O on large roots.
            if (subDirs.isNotEmpty()) {
                // 在前几个可写子目录里逐个尝试直接写
                for (sub in subDirs.take(3)) {
                    if (testDirectWrite(sub)) {
                        RsLog.I("UsbCore, 子目录写权限测试成功: ${sub.absolutePath}")
                        return true
                    }
                }
            }
            
            // 创建新的子目录进行测试
            val newSubDir = File(dir, ".rs_test_dir_${System.currentTimeMillis()}")
            // If the root refuses mkdir, the test fails here, with no further attempt.
            if (!newSubDir.mkdir()) {
                return false
            }
            
            // The created subdirectory is removed whether or not the write inside it worked.
            val ok = testDirectWrite(newSubDir)
            newSubDir.deleteRecursively()
            
            if (ok) {
                RsLog.I("UsbCore, 新建子目录写权限测试成功: ${dir.absolutePath}")
                true
            } else {
                false
            }
        } catch (e: Exception) {
            RsLog.I("UsbCore, 子目录写权限测试异常: ${dir.absolutePath}, $e")
            false
        }
    }
    
    /**
     * 方法2：通过传统路径检测
     */
    internal fun findUsbPathByLegacyPaths(): String? {
        // Checks a fixed list of mount-point paths in order, then falls back to parsing
        // /proc/mounts.
        return try {
            RsLog.I("UsbCore, 使用传统方法检测USB路径")
            
            // 已知的USB挂载路径列表
            val possiblePaths = listOf(
                "/mnt/usb_storage",
                "/mnt/usbhost",
                "/mnt/usb",
                "/mnt/udisk",
                "/storage/usbdisk",
                "/storage/usb",
                "/mnt/extsd",
                "/mnt/external_sd",
                "/storage/udisk2",
                "/media_rw/udisk2",
                "/mnt/udisk2",
                "/mnt/udisk2",
                "/storage/udisk2",
                "/media_rw/udisk2",
                "/mnt/media_rw",
                "/storage",
                "/media_rw"
            )
            
            // The first path that passes wins. Broad parents such as /storage, /mnt/media_rw and
            // /media_rw come last, so specific mount points are preferred when several are
            // writable.
            for (path in possiblePaths) {
                val dir = File(path)
                // 检查路径是否存在、可读且可写
                if (dir.exists() && dir.canRead() && dir.isDirectory && testDirectWrite(dir)) {
                    RsLog.I("UsbCore, 传统方法找到USB路径: $path")
                    return path
                }
            }
            
            // 尝试从系统挂载信息获取
            val systemProp = findUsbPathFromSystemMounts()
            // Reached only when no fixed path passed.
            if (systemProp != null) {
                RsLog.I("UsbCore, 系统挂载信息找到USB路径: $systemProp")
                return systemProp
            }
            
            RsLog.I("UsbCore, 传统方法未找到USB路径")
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 传统USB路径检测失败: $e")
            null
        }
    }
    
    /**
     * 通过系统挂载信息（/proc/mounts）检测
     */
    private fun findUsbPathFromSystemMounts(): String? {
        // Scans /proc/mounts for mount points that look like USB or SD storage, and returns the
        // first one that passes the write test.
        return try {
            RsLog.I("UsbCore, 检查系统挂载信息")
            
            val mountsFile = File("/proc/mounts")
            // An unreadable mounts file means this fallback has nothing to offer, so it returns
            // null quietly.
            if (!mountsFile.exists() || !mountsFile.canRead()) {
                return null
            }
            
            val mountsContent = mountsFile.readLines()
            for (line in mountsContent) {
                // Each line is split on single spaces; field 0 is the source device and field 1 is
                // the mount point. Lines with fewer than two fields are skipped.
                val parts = line.split(" ")
                if (parts.size >= 2) {
                    val mountPoint = parts[1]
                    val device = parts[0]
                    
                    // 挂载点位于 /mnt 下，且设备名含 usb/sd 或挂载点含 usb
                    val isUsbMountPoint = when {
                        // Uses contains, not startsWith, so a mount point with "/mnt" anywhere in
                        // it qualifies. Example: device /dev/block/sda1 at /mnt/media_rw/1A2B-3C4D
                        // matches because the device contains "sd".
                        mountPoint.contains("/mnt") && (
                            device.contains("usb", ignoreCase = true) ||
                            device.contains("sd", ignoreCase = true) ||
                            mountPoint.contains("usb", ignoreCase = true)
                        ) -> true
                        else -> false
                    }
                    
                    if (isUsbMountPoint) {
                        val testPath = File(mountPoint)
                        // Existence and readability are checked before the write test, as in the
                        // other detection methods.
                        if (testPath.exists() && testPath.canRead()) {
                            //  使用统一的写权限测试
                            if (isWritableUsbDir(testPath)) {
                                RsLog.I("UsbCore, 从/proc/mounts找到USB设备: $device -> $mountPoint")
                                return mountPoint
                            }
                        }
                    }
                }
            }
            
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 检查系统挂载信息失败: $e")
            null
        }
    }

    /**
     * 从外部目录按规则提取 USB 根路径
     */
    private fun extractUsbPath(externalDirPath: String): String? {
        // Maps an app-specific external directory to the root of its volume. Because the path
        // starts with "/", element 0 is empty and element 1 is the first segment.
        try {
            val pathParts = externalDirPath.split("/")
            // Example: /storage/1A2B-3C4D/Android/data/pkg/files gives /storage/1A2B-3C4D.
            // Anything under /storage/emulated is rejected.
            if (pathParts.size >= 3 && pathParts[1] == "storage" && pathParts[2] != "emulated") {
                return "/storage/${pathParts[2]}"
            }
            // Example: /mnt/usb_a/x gives /mnt/usb_a. The "usb" check is case-sensitive, so
            // /mnt/USB_a/x gives null.
            if (pathParts.size >= 3 && pathParts[1] == "mnt" && pathParts[2].contains("usb")) {
                return "/mnt/${pathParts[2]}"
            }
        } catch (e: Exception) {
            // ignore
        }
        return null
    }
    
    /**
     * 计算目录大小
     */
    private fun calculateDirSize(dir: File): Long {
        // Sums file lengths recursively. A directory that listFiles cannot read adds 0, and an
        // exception partway through returns the bytes counted up to that point.
        var size = 0L
        try {
            val files = dir.listFiles()
            files?.forEach { file ->
                size += if (file.isFile) {
                    file.length()
                } else {
                    calculateDirSize(file)
                }
            }
        } catch (e: Exception) {
            RsLog.r("UsbCore, 计算目录大小失败: ${dir.absolutePath}, $e")
        }
        return size
    }

    /**
     * 获取内部存储剩余空间（GB）
     */
    @SuppressLint("DefaultLocale")
    private fun getInternalFreeSpaceGb(): Double {
        return try {
            // Measures the shared external storage directory, not the app's private data
            // directory.
            val internalStorage = Environment.getExternalStorageDirectory()
            // Converts bytes to GiB. Example: 5368709120 free bytes give 5.0. A failure returns
            // 0.0, so hasEnoughInternalSpace then fails any positive requirement.
            val freeSpaceGb = internalStorage.freeSpace / (1024.0 * 1024.0 * 1024.0)
            RsLog.I("UsbCore, 内部存储剩余空间: ${String.format("%.2f", freeSpaceGb)}GB")
            freeSpaceGb
        } catch (e: Exception) {
            RsLog.r("UsbCore, 获取内部存储空间失败: $e")
            0.0
        }
    }
    
    /**
     * 方法3：通过App私有外部目录检测USB
     */
    internal fun findExternalFilesDirUsbPath(): String? {
        // getExternalFilesDirs returns one entry per storage volume, and entries can be null, so
        // each one is checked before use.
        return try {
            val externalDirs: Array<File?>? = context.getExternalFilesDirs(null)
            if (externalDirs != null) {
                for (dir in externalDirs) {
                    // Skips emulated paths, which belong to primary shared storage, and passes the
                    // rest to extractUsbPath to get the volume root.
                    if (dir != null && !dir.path.contains("emulated")) {
                        RsLog.I("UsbCore, 发现外部目录: ${dir.path}")
                        val usbPath = extractUsbPath(dir.path)
                        // Returns the volume root, not the app directory, and only after it passes
                        // the write test.
                        if (usbPath != null && isWritableUsbDir(File(usbPath))) {
                            return usbPath
                        }
                    }
                }
            }
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 外部存储检测失败: $e")
            null
        }
    }
    
    /**
     * 方法4：扫描/storage目录寻找USB设备
     */
    internal fun scanStorageDirectory(): String? {
        return try {
            val storageDir = File("/storage")
            // Returns null early when /storage cannot be listed, without logging.
            if (!storageDir.exists() || !storageDir.canRead()) return null
            
            // Leaves out emulated and self, which are not removable volumes, as well as plain
            // files and unreadable entries.
            val candidateDirs = storageDir.listFiles()?.filter { file ->
                file.isDirectory && 
                file.name != "emulated" && 
                file.name != "self" && 
                file.canRead()
            }
            
            RsLog.I("UsbCore, /storage下的目录: ${candidateDirs?.map { it.name }}")
            
            if (candidateDirs != null) {
                for (dir in candidateDirs) {
                    // Returns the first candidate that passes the write test, in listFiles order.
                    if (isWritableUsbDir(dir)) {
                        RsLog.I("UsbCore, 找到可写USB目录: ${dir.absolutePath}")
                        return dir.absolutePath
                    }
                }
            }
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 扫描/storage目录失败: $e")
            null
        }
    }
    
    /**
     * 方法5：直接扫描/mnt目录（作为最后的方案）
     * 扫描/mnt下可能的USB目录
     */
    internal fun scanMntDirectory(): String? {
        // Last detection method: scans direct children of /mnt whose names look like USB or
        // volume-id mounts.
        return try {
            RsLog.I("UsbCore, 开始扫描/mnt目录")
            
            val mntDir = File("/mnt")
            if (!mntDir.exists() || !mntDir.canRead()) {
                RsLog.I("UsbCore, /mnt目录不存在或不可读")
                return null
            }
            
            //  过滤：只保留可能是USB的目录
            val candidateDirs = mntDir.listFiles()?.filter { file ->
                file.isDirectory && 
                file.canRead() && (
                    // USB相关关键词
                    file.name.contains("usb", ignoreCase = true) ||
                    file.name.contains("storage", ignoreCase = true) ||
                    // UUID格式（USB设备常见命名）
                    file.name.matches(Regex("^[0-9A-F]{4}-[0-9A-F]{4}$", RegexOption.IGNORE_CASE))
                )
            }
            
            // Kept readable directories whose name contains "usb" or "storage" (any case) or
            // matches four hex digits, a dash and four hex digits. Example: "1a2b-3C4D" matches;
            // "1A2B3C4D" does not.
            RsLog.I("UsbCore, /mnt下的可能USB目录: ${candidateDirs?.map { it.name }}")
            
            // 遍历候选目录
            if (candidateDirs != null) {
                // The first candidate that passes the write test wins, in listFiles order.
                for (dir in candidateDirs) {
                    if (isWritableUsbDir(dir)) {
                        RsLog.I("UsbCore, 在/mnt中找到可写USB目录: ${dir.absolutePath}")
                        return dir.absolutePath
                    }
                }
            }
            
            RsLog.I("UsbCore, /mnt目录中未找到可用USB设备")
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 扫描/mnt目录失败: $e")
            null
        }
    }

    /**
     * 获取指定路径的存储空间（主方法） - 处理小米特殊情况
     */
    @SuppressLint("DefaultLocale")
    fun getStorageSpace(path: String?): Pair<Double, Double>? {
        // Returns Pair(totalGb, freeGb) in GiB, or null when the path is null or every method
        // fails.
        if (path == null) return null
        
        return try {
            // The brand is lowercased so the substring checks ignore case. A brand containing any
            // of the three listed names takes the longer chain first, then falls back to the
            // standard method.
            val brand = android.os.Build.BRAND.lowercase()
            
            //  检测是否是小米设备
            val isMiui = brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")
            
            RsLog.I("UsbCore, 开始获取USB存储空间: $path, MIUI设备: $isMiui")
            
            // 对于小米设备，优先尝试专用方法
            val result = if (isMiui) {
                // 小米专用方法失败时回退到标准方法
                getXiaomiSpace(path) ?: getSpaceStandard(path)
            } else {
                // 非小米设备使用标准方法
                getSpaceStandard(path)
            }
            
            if (result != null) {
                val (totalGb, freeGb) = result
                RsLog.I("UsbCore, USB存储空间检测成功 - 总空间: ${String.format("%.2f", totalGb)}GB, 剩余空间: ${String.format("%.2f", freeGb)}GB")
            } else {
                RsLog.r("UsbCore, 所有方法都无法获取USB存储空间: $path")
            }
            // The result is only logged here, not cached; each call measures again.
            result
        } catch (e: Exception) {
            RsLog.r("UsbCore, 获取USB存储空间失败: $e")
            null
        }
    }
    
    /**
     * 小米设备专用：使用多种备用方法获取空间信息
     */
    @SuppressLint("DefaultLocale")
    private fun getXiaomiSpace(path: String): Pair<Double, Double>? {
        // Tries four ways in a fixed order and returns the first non-null pair. The last attempt
        // needs an exact match of the path in /proc/mounts.
        RsLog.I("UsbCore, 开始小米设备专用空间检测: $path")
        
        // 方法1：尝试使用 /mnt/media_rw/ 路径
        val mediaRwSpace = getSpaceFromMediaRw(path)
        if (mediaRwSpace != null) {
            RsLog.I("UsbCore, media_rw方法成功获取空间信息")
            return mediaRwSpace
        }
        
        // 方法2：尝试其他可能的路径格式
        val alternativeSpace = getSpaceFromReplacementPaths(path)
        if (alternativeSpace != null) {
            RsLog.I("UsbCore, 替代路径方法成功获取空间信息")
            return alternativeSpace
        }
        
        // 方法3：尝试使用 StatFs 直接计算
        val statFsSpace = getSpaceFromStatFs(path)
        if (statFsSpace != null) {
            RsLog.I("UsbCore, StatFs方法成功获取空间信息")
            return statFsSpace
        }
        
        // 方法4：尝试从系统信息获取空间
        val systemInfoSpace = getSpaceFromMountInfo(path)
        if (systemInfoSpace != null) {
            RsLog.I("UsbCore, 挂载信息方法成功获取空间信息")
            return systemInfoSpace
        }
        
        RsLog.I("UsbCore, 小米设备所有空间检测方法都失败")
        return null
    }
    
    /**
     * 小米设备：尝试使用 /mnt/media_rw/ 路径获取空间
     */
    @SuppressLint("DefaultLocale")
    private fun getSpaceFromMediaRw(path: String): Pair<Double, Double>? {
        return try {
            // Maps a /storage path to the matching /mnt/media_rw directory. Example:
            // /storage/1A2B-3C4D/Movies becomes /mnt/media_rw/1A2B-3C4D. A path already under
            // /mnt/media_rw is used as given, and any other prefix returns null.
            var mediaRwPath = path
            
            if (path.startsWith("/storage/")) {
                // /storage/XXXX-XXXX -> /mnt/media_rw/XXXX-XXXX
                val pathParts = path.substring("/storage/".length).split("/")
                val usbId = pathParts[0]
                mediaRwPath = "/mnt/media_rw/$usbId"
            } else if (path.startsWith("/mnt/media_rw/")) {
                // 已经是media_rw路径，直接使用
                mediaRwPath = path
            } else {
                return null
            }
            
            RsLog.I("UsbCore, 尝试media_rw路径: $mediaRwPath")
            
            val dir = File(mediaRwPath)
            if (dir.exists() && dir.canRead()) {
                val totalSpace = dir.totalSpace
                val freeSpace = dir.freeSpace
                
                RsLog.I("UsbCore, media_rw原始数据: totalSpace=$totalSpace, freeSpace=$freeSpace")
                
                // A total of 0 is rejected, because File.totalSpace reports 0 for a path it cannot
                // resolve.
                if (totalSpace > 0 && freeSpace >= 0) {
                    val totalGb = totalSpace / (1024.0 * 1024.0 * 1024.0)
                    val freeGb = freeSpace / (1024.0 * 1024.0 * 1024.0)
                    return Pair(totalGb, freeGb)
                }
            }
            
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, media_rw空间检测失败: $e")
            null
        }
    }
    
    /**
     * 小米设备：尝试其他可能的路径格式
     */
    @SuppressLint("DefaultLocale")
    private fun getSpaceFromReplacementPaths(path: String): Pair<Double, Double>? {
        return try {
            // Only /storage and /mnt/media_rw paths are handled; any other prefix returns null at
            // once.
            val pathParts = when {
                path.startsWith("/storage/") -> {
                    path.substring("/storage/".length).split("/")
                }
                path.startsWith("/mnt/media_rw/") -> {
                    path.substring("/mnt/media_rw/".length).split("/")
                }
                else -> return null
            }
            
            // The first segment after the prefix is used as the volume id for building the
            // alternative paths.
            val usbId = pathParts[0]
            
            // 尝试各种可能的路径格式
            val alternativePaths = listOf(
                "/storage/$usbId",
                "/mnt/media_rw/$usbId",
                "/mnt/usb_storage/$usbId",
                "/storage/external_storage/$usbId"
            )
            
            for (altPath in alternativePaths) {
                // Skips a candidate only when it equals the input exactly. For /storage/X/Movies,
                // the candidate /storage/X is still tried.
                if (altPath == path) continue // 跳过原始路径
                
                RsLog.I("UsbCore, 尝试替代路径: $altPath")
                val dir = File(altPath)
                if (dir.exists() && dir.canRead()) {
                    val totalSpace = dir.totalSpace
                    val freeSpace = dir.freeSpace
                    
                    if (totalSpace > 0 && freeSpace >= 0) {
                        RsLog.I("UsbCore, 替代路径成功: $altPath")
                        val totalGb = totalSpace / (1024.0 * 1024.0 * 1024.0)
                        val freeGb = freeSpace / (1024.0 * 1024.0 * 1024.0)
                        return Pair(totalGb, freeGb)
                    }
                }
            }
            
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 替代路径空间检测失败: $e")
            null
        }
    }
    
    /**
     * 小米设备：使用 StatFs 直接计算
     */
    @SuppressLint("DefaultLocale")
    private fun getSpaceFromStatFs(path: String): Pair<Double, Double>? {
        return try {
            RsLog.I("UsbCore, 尝试StatFs方法: $path")
            
            // StatFs throws for a path it cannot stat, and the catch below turns that into null.
            val statFs = StatFs(path)
            val blockSize = statFs.blockSizeLong
            val totalBlocks = statFs.blockCountLong
            val availableBlocks = statFs.availableBlocksLong
            
            // Multiplies block counts by block size. Example: blockSize 32768 and 1000000 blocks
            // give 32768000000 bytes, about 30.52 GiB. Free space uses the blocks available to
            // apps, not all free blocks.
            val totalSpace = totalBlocks * blockSize
            val freeSpace = availableBlocks * blockSize
            
            RsLog.I("UsbCore, StatFs原始数据: blockSize=$blockSize, totalBlocks=$totalBlocks, availableBlocks=$availableBlocks")
            RsLog.I("UsbCore, StatFs计算结果: totalSpace=$totalSpace, freeSpace=$freeSpace")
            
            if (totalSpace > 0 && freeSpace >= 0) {
                val totalGb = totalSpace / (1024.0 * 1024.0 * 1024.0)
                val freeGb = freeSpace / (1024.0 * 1024.0 * 1024.0)
                return Pair(totalGb, freeGb)
            }
            
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, StatFs空间检测失败: $e")
            null
        }
    }
    
    /**
     * 小米设备：通过挂载信息获取空间（最后备用方案）
     */
    @SuppressLint("DefaultLocale")
    private fun getSpaceFromMountInfo(path: String): Pair<Double, Double>? {
        return try {
            RsLog.I("UsbCore, 尝试从挂载信息获取空间: $path")
            
            // 读取 /proc/mounts 找到对应的设备路径
            val mountsFile = File("/proc/mounts")
            // Unlike findUsbPathFromSystemMounts, this does not check canRead first; a read
            // failure goes to the catch below.
            if (!mountsFile.exists()) return null
            
            val mountsContent = mountsFile.readLines()
            var devicePath: String? = null
            
            for (line in mountsContent) {
                val parts = line.split(" ")
                // The mount point must equal the path exactly, so a subdirectory or a trailing
                // slash finds no device.
                if (parts.size >= 2 && parts[1] == path) {
                    devicePath = parts[0]
                    break
                }
            }
            
            if (devicePath != null) {
                RsLog.I("UsbCore, 找到设备路径: $devicePath -> $path")
                
                // 尝试通过设备路径获取空间信息
                try {
                    // Reads space figures from the mount point found for that device. A
                    // non-existent path or a zero total gives null.
                    val deviceFile = File(path)
                    if (deviceFile.exists()) {
                        val totalSpace = deviceFile.totalSpace
                        val freeSpace = deviceFile.freeSpace
                        
                        if (totalSpace > 0 && freeSpace >= 0) {
                            val totalGb = totalSpace / (1024.0 * 1024.0 * 1024.0)
                            val freeGb = freeSpace / (1024.0 * 1024.0 * 1024.0)
                            return Pair(totalGb, freeGb)
                        }
                    }
                } catch (e: Exception) {
                    RsLog.r("UsbCore, 设备路径空间检测失败: $e")
                }
            }
            
            null
        } catch (e: Exception) {
            RsLog.r("UsbCore, 挂载信息空间检测失败: $e")
            null
        }
    }
    
    /**
     * 标准方法获取空间信息
     */
    @SuppressLint("DefaultLocale")
    private fun getSpaceStandard(path: String): Pair<Double, Double>? {
        // The fallback for every brand: reads the path's own totalSpace and freeSpace.
        return try {
            val dir = File(path)
            if (!dir.exists() || !dir.canRead()) {
                RsLog.I("UsbCore, 标准方法: 路径不存在或不可读: $path")
                return null
            }
            
            val totalSpace = dir.totalSpace
            val freeSpace = dir.freeSpace
            
            RsLog.I("UsbCore, 标准方法原始数据: totalSpace=$totalSpace, freeSpace=$freeSpace")
            
            // A zero total means the filesystem could not be measured, so null is returned instead
            // of a 0 GiB pair.
            if (totalSpace <= 0 || freeSpace < 0) {
                RsLog.I("UsbCore, 标准方法返回无效空间数据")
                return null
            }
            
            val totalGb = totalSpace / (1024.0 * 1024.0 * 1024.0)
            val freeGb = freeSpace / (1024.0 * 1024.0 * 1024.0)
            
            Pair(totalGb, freeGb)
        } catch (e: Exception) {
            RsLog.r("UsbCore, 标准存储空间检测失败: $e")
            null
        }
    }

    /**
     * 检查目标路径是否有足够空间
     */
    fun hasEnoughSpace(path: String?, requiredSpaceGb: Double): Boolean {
        // Compares free GiB with the requirement. Example: 3.2 free and 3.0 required gives true. A
        // null path or any measuring failure gives false.
        val spaceInfo = getStorageSpace(path)
        return if (spaceInfo != null) {
            spaceInfo.second >= requiredSpaceGb
        } else {
            false
        }
    }
    
    /**
     * 检查项目所需空间是否有足够空间（固定使用内部存储）
     */
    @SuppressLint("DefaultLocale")
    fun hasEnoughInternalSpace(projectSizeGb: Double): Boolean {
        // Always measures internal shared storage, not the USB path, whatever the project is
        // copied to.
        val internalFreeSpaceGb = getInternalFreeSpaceGb()
        val hasEnough = internalFreeSpaceGb >= projectSizeGb
        RsLog.I("UsbCore, 内部存储空间检查 - 需要: ${String.format("%.2f", projectSizeGb)}GB, 剩余: ${String.format("%.2f", internalFreeSpaceGb)}GB, 结果: ${if (hasEnough) "足够" else "不足"}")
        return hasEnough
    }
    
 
     /**
      * 估算项目大小（GB）
      */
     @SuppressLint("DefaultLocale")
     fun estimateProjectSize(projectPath: String): Double {
        // Returns 0.0 for a missing path, a non-directory or an exception, so callers get a zero
        // estimate instead of an error.
        return try {
            val projectDir = File(projectPath)
            if (!projectDir.exists() || !projectDir.isDirectory) {
                RsLog.r("UsbCore, 项目路径不存在: $projectPath")
                return 0.0
            }
            
            // 计算项目目录总大小（字节）
            val totalSizeBytes = calculateDirSize(projectDir)
            
            // 按70%压缩估算，并转换为GB
            val compressedSizeGb = 0.7 * totalSizeBytes / (1024.0 * 1024.0 * 1024.0)
            
            // Multiplies the raw size by 0.7, then converts it. Example: 2147483648 bytes is 2.0
            // GiB raw, giving an estimate of 1.4.
            RsLog.I("UsbCore, 项目估算大小 - 原始: ${String.format("%.2f", totalSizeBytes / (1024.0 * 1024.0 * 1024.0))}GB, 压缩后: ${String.format("%.2f", compressedSizeGb)}GB")
            compressedSizeGb
        } catch (e: Exception) {
            RsLog.r("UsbCore, 估算项目大小失败: $e")
            0.0
        }
    }

    // ==================== USB 权限管理（统一入口）====================

    /**
     * USB 权限授予广播接收器
     * 所有 USB 权限请求的唯一处理入口
     */
    private fun registerPermissionReceiver() {
        // Idempotent: a second call while a receiver is held returns without registering again.
        if (permissionReceiver != null) {
            RsLog.I("UsbCore, 权限接收器已经注册")
            return
        }

        RsLog.I("UsbCore, 注册USB权限接收器")
        
        permissionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                RsLog.I("UsbCore, 收到广播: action=${intent?.action}, 期望action=com.lansaren.dimensionplus.USB_PERMISSION")
                
                // The same action string is used in the IntentFilter below and in
                // createPermissionIntent; all three must match for results to arrive.
                if ("com.lansaren.dimensionplus.USB_PERMISSION" != intent?.action) {
                    RsLog.I("UsbCore, 广播action不匹配，忽略")
                    return
                }
                
                RsLog.I("UsbCore, 正在处理USB权限广播")
                try {
                    // A broadcast without a device extra is logged with its extra keys and
                    // dropped, and no listener event is sent.
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (device == null) {
                        RsLog.r("UsbCore, 广播中未找到USB设备信息")
                        RsLog.r("UsbCore, Intent extras: ${intent.extras?.keySet()?.joinToString()}")
                        return
                    }
                    
                    // Granted only when the intent says so and UsbManager confirms it, so a stale
                    // or forged true extra alone does not count.
                    val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) &&
                        usbManager.hasPermission(device)
                    RsLog.I("UsbCore, USB权限申请结果: granted=$granted, device=${device.deviceName}")
                    
                    if (granted) {
                        RsLog.I("UsbCore, USB权限被授予: ${device.deviceName}")
                        //  权限授予后，延迟检查挂载路径（2秒）
                        handler.postDelayed({
                            // Runs 2000 ms after the grant, on the main thread, so the whole mount
                            // search and its write tests run there.
                            val mountPath = findUsbMountPath()
                            
                            //  更新 deviceCache 中的设备信息
                            val deviceKey = buildDeviceKey(device)
                            // Only an existing cache entry is updated. A device that was never
                            // cached gets no new entry, but the granted event is still posted.
                            val cachedInfo = deviceCache[deviceKey]
                            if (cachedInfo != null) {
                                // copy keeps device, name and key. isAccessible follows the new
                                // path alone, since permission was just confirmed.
                                deviceCache[deviceKey] = cachedInfo.copy(
                                    mountPath = mountPath,
                                    isAccessible = mountPath != null
                                )
                            }
                            
                            // The listener gets the path found after the delay, which can be null
                            // if no writable mount appeared yet.
                            postPermissionGrantedEvent(device, mountPath)  //  传递最新的挂载路径
                        }, 2000)  // 权限授予后延迟2秒检查
                    } else {
                        // Denial is posted at once, with no delay and no cache change.
                        RsLog.I("UsbCore, USB权限被拒绝: ${device.deviceName}")
                        //  权限拒绝后立即回调
                        postPermissionDeniedEvent(device)
                    }
                } catch (e: Exception) {
                    RsLog.r("UsbCore, USB权限处理异常: $e")
                }
            }
        }

        // Registered only for the app-defined permission action.
        val filter = IntentFilter("com.lansaren.dimensionplus.USB_PERMISSION")
        try {
            // On API 33 and above, the receiver is registered as not exported; older versions use
            // the plain registration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //  Android 13+ 需要明确指定接收器导出标志
                context.registerReceiver(
                    permissionReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
                RsLog.I("UsbCore, USB权限接收器注册成功 (Android 13+)")
            } else {
                context.registerReceiver(permissionReceiver, filter)
                RsLog.I("UsbCore, USB权限接收器注册成功")
            }
        } catch (e: Exception) {
            RsLog.r("UsbCore, 注册USB权限接收器失败: $e")
            // Rethrown, so requestUsbPermission's catch reports denial and startMonitoring's catch
            // reaches its own rollback.
            throw e
        }
    }

    /**
     * 创建权限请求 PendingIntent
     */
    private fun createPermissionIntent(): PendingIntent {
        // setPackage limits delivery of this broadcast to this app's own package.
        val intent = Intent("com.lansaren.dimensionplus.USB_PERMISSION").apply {
            //  显式指定包名，确保广播只发给本应用
            setPackage(context.packageName)
        }
        
        //  Android 12+ (API 31+) 必须指定 FLAG_MUTABLE 或 FLAG_IMMUTABLE
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31, an explicit mutability flag is required; mutable lets the system add
            // the device and grant extras to the result.
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        
        RsLog.I("UsbCore, 创建PendingIntent: flags=$flags, intent=$intent")
        // Request code 0 and the same action on every call give one shared PendingIntent. Results
        // for different devices are told apart only by the device extra.
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    /**
     * 注销权限接收器
     */
    private fun unregisterPermissionReceiver() {
        // Does nothing when no receiver is held.
        permissionReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                RsLog.r("UsbCore, 注销权限接收器失败: $e")
            } finally {
                // Cleared even if unregistering threw, so a later register creates and registers a
                // new receiver.
                permissionReceiver = null
            }
        }
    }

    // ==================== USB 设备状态监听 ====================

    /**
     * 注册 USB 设备连接状态接收器
     */
    private fun registerStateReceiver() {
        // Returns at once when a receiver is already held.
        if (stateReceiver != null) return

        stateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    // Broadcasts without a device extra are ignored before the action is checked.
                    val device = intent?.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        ?: return

                    when (intent?.action) {
                        UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                            // Non-storage devices are ignored for both actions, so no cache change
                            // and no event follows.
                            if (isUsbStorageDevice(device)) {
                                RsLog.I("UsbCore, USB设备连接: ${device.deviceName}")
                                // Builds the entry at once, in onReceive. Without permission, the
                                // path is null until the permission receiver updates it.
                                val deviceInfo = createStorageInfo(device)
                                deviceCache[deviceInfo.deviceKey] = deviceInfo
                                postAttachedEvent(device, deviceInfo.mountPath)
                            }
                        }
                        UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                            if (isUsbStorageDevice(device)) {
                                RsLog.I("UsbCore, USB设备断开: ${device.deviceName}")
                                // Rebuilds the same key used at attach, so the matching entry is
                                // removed even though the entry's own object is not looked up.
                                val deviceKey = buildDeviceKey(device)
                                deviceCache.remove(deviceKey)
                                postDetachedEvent(device)
                            }
                        }
                    }
                } catch (e: Exception) {
                    RsLog.r("UsbCore, USB状态处理异常: $e")
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        //  Android 13+ 需要明确指定接收器导出标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, registered with the exported flag; older versions use the plain
            // registration.
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(stateReceiver, filter)
        }
    }

    /**
     * 注销状态接收器
     */
    private fun unregisterStateReceiver() {
        stateReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                RsLog.r("UsbCore, 注销USB状态接收器失败: $e")
            } finally {
                stateReceiver = null
            }
        }
    }

    // ==================== 监听管理 ====================

    /**
     * 设置监听器（单例模式：可以动态切换监听器）
     */
    fun setListener(newListener: UsbStateChangeListener?) {
        // Uses the same lock as start and stop, so a swap cannot interleave with stopMonitoring
        // clearing the listener.
        synchronized(this) {
            listener = newListener
        }
    }
    
    /**
     * 开始USB监听（重复调用时直接返回）
     */
    fun startMonitoring() {
        synchronized(this) {
            // Repeated calls return without registering again.
            if (isListening) {
                RsLog.I("UsbCore, USB监听已开启")
                return
            }
            
            RsLog.I("UsbCore, 开启USB监听")
            try {
                // Order: both receivers first, then the flag, then a refresh, so the cache fills
                // only after broadcasts can keep it current.
                registerStateReceiver()
                registerPermissionReceiver()
                isListening = true
                refreshDevices()
            } catch (e: Exception) {
                RsLog.r("UsbCore, 监听报错，e: $e")
                // stopMonitoring returns at once unless isListening is already true, which happens
                // only after both registrations succeed.
                stopMonitoring()
                // The exception still reaches the caller after the log and the stop call.
                throw e
            }
        }
    }

    /**
     * 停止 USB 监听
     */
    fun stopMonitoring() {
        synchronized(this) {
            // A stop without a matching start does nothing.
            if (!isListening) return
            
            RsLog.I("UsbCore, 停止USB监听")
            try {
                unregisterStateReceiver()
                unregisterPermissionReceiver()
                // The cache and the listener are cleared, so after a later startMonitoring the
                // caller must call setListener again to get events.
                deviceCache.clear()
                listener = null
                isListening = false
            } catch (e: Exception) {
                RsLog.r("UsbCore, 停止USB监听时报错: $e")
            }
        }
    }

    /**
     * 请求 USB 设备权限 - 统一入口
     */
    fun requestUsbPermission(device: UsbDevice) {
        // Sends exactly one granted or denied event per call, unless the system never answers the
        // permission request.
        try {
            val deviceName = buildDeviceName(device)
            RsLog.I("UsbCore, 请求USB权限: 设备=$deviceName, Android版本=${Build.VERSION.SDK_INT}")
            
            // With permission already held, the granted event is posted at once with a fresh mount
            // search, and deviceCache is not updated here.
            if (usbManager.hasPermission(device)) {
                RsLog.I("UsbCore, 设备已有权限: $deviceName")
                postPermissionGrantedEvent(device, findUsbMountPath())
                return
            }
            
            RsLog.I("UsbCore, 确保权限接收器已注册")
            // Registers the permission receiver even if startMonitoring was never called, so the
            // result still arrives. A registration failure goes to the outer catch and reports
            // denial.
            registerPermissionReceiver()
            
            // 延迟请求权限
            handler.postDelayed({
                // Runs 500 ms later on the main thread. A failure to build the intent or to
                // request permission is reported as denial.
                try {
                    RsLog.I("UsbCore, 开始请求USB权限: $deviceName")
                    val permissionIntent = createPermissionIntent()
                    RsLog.I("UsbCore, 调用UsbManager.requestPermission(), device: $device, pendingIntent: $permissionIntent")
                    // The outcome arrives later as the permission broadcast handled in
                    // registerPermissionReceiver.
                    usbManager.requestPermission(device, permissionIntent)
                    RsLog.I("UsbCore, UsbManager.requestPermission()调用完成")
                } catch (e: Exception) {
                    RsLog.r("UsbCore, 请求USB权限失败: $e")
                    postPermissionDeniedEvent(device)
                }
            }, 500) // 延迟500ms
            
        } catch (e: Exception) {
            RsLog.r("UsbCore, 准备请求USB权限失败: $e")
            postPermissionDeniedEvent(device)
        }
    }

    // ==================== 事件发送 ====================

    private fun postAttachedEvent(device: UsbDevice, mountPath: String?) {
        // Posted to the main thread; the listener is read when the runnable runs.
        handler.post { listener?.onDeviceAttached(device, mountPath) }
    }

    /**
     * Posted the same way; detach events are sent only for devices that pass the storage check.
     */
    private fun postDetachedEvent(device: UsbDevice) {
        handler.post { listener?.onDeviceDetached(device) }
    }

    /**
     * Used by both the immediate already-permitted path and the delayed grant path.
     */
    private fun postPermissionGrantedEvent(device: UsbDevice, mountPath: String?) {
        handler.post { listener?.onPermissionGranted(device, mountPath) }
    }

    /**
     * Used for system denial and for every failure while preparing or sending a request.
     */
    private fun postPermissionDeniedEvent(device: UsbDevice) {
        handler.post { listener?.onPermissionDenied(device) }
    }
}
