/*
 * Runs an in-app upgrade flow for one AppVersionModel: it decides whether to prompt, shows
 * UpdateDialog, downloads the APK into an app-specific folder, verifies its MD5 and hands it to
 * the system installer through a FileProvider URI. Every dialog phase is kept in the single field
 * state, which changes through nextState and dispatchEvent; each real change is pushed to the
 * dialog. The dialog's listener calls back into downloadApk, installApk and cleanupApkFiles, which
 * share the fields downloadEntity, apkFile and updateDialog. checkAppVersion must run first
 * because it creates the dialog and sets the starting state, and onDestroy cancels any running
 * task and dismisses the dialog.
 */
package com.lansaren.dimensionplus.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.download.Downloader
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.AppVersionModel
import com.lansaren.dimensionplus.utils.DigHelper

import java.io.File
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * The Context is used for strings, the storage folder, network checks and starting activities. One
 * instance tracks at most one dialog and one download task at a time.
 */
class UpdateCore(private val context: Context) {

    /**
     * The prefix is joined with appVersion.id, or with "1" when the id is null, so each version id
     * gets its own stored reminder counter.
     */
    companion object {
        // 更新时间存储键前缀
        private const val SP_UPDATE_TIME_KEY_PREFIX = "updateTime1"
    }

    /**
     * Set when a download starts and used to cancel it. cleanupApkFiles, clearAllApks and
     * onDestroy set it back to null.
     */
    private var downloadEntity: Downloader.Entity? = null
    /**
     * The file installApk opens. checkLocalApk sets it once existence and size pass, and
     * downloadApk sets it before the transfer begins.
     */
    private var apkFile: File? = null
    /**
     * Set on the main thread by checkAppVersion. Downloader callbacks and state changes reach the
     * dialog through this reference.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Starts as FORCE_NORMAL. checkAppVersion resets it, and after that only dispatchEvent writes
     * it.
     */
    private var state = UpdateState.FORCE_NORMAL
    private val digHelper by lazy { DigHelper.getInstance() }
    /**
     * Built lazily with a fresh OkHttpClient, so the first download or cancel call creates it.
     */
    private val downloader by lazy {
        Downloader().apply {
            init(
                Downloader.Config()
                    .setTaskBuilder(
                        Downloader.OkHttpTaskBuilder().setClient(OkHttpClient())
                    )
            )
        }
    }

    /**
     * 计算文件的MD5值
     * @param file 待计算的文件
     * @return MD5字符串，如果计算失败则返回空字符串
     */
    private fun calculateMd5(file: File): String {
        // Returns a lowercase hex digest, or an empty string when the file is missing, empty or
        // reading throws. Callers compare the result with file_md5, so a failure never matches a
        // real expected hash.
        try {
            // 检查文件是否存在并有效
            if (!file.exists() || file.length() <= 0) {
                RsLog.log("新版升级更新, calculateMD5: 文件不存在或大小为0")
                return ""
            }
            // Reads in 8 KB chunks so a large APK is never held in memory whole.
            val md = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192) // 8KB buffer
            var length: Int
            var totalBytesRead = 0L
            file.inputStream().use { inputStream ->
                while (inputStream.read(buffer).also { length = it } != -1) {
                    md.update(buffer, 0, length)
                    totalBytesRead += length
                }
            }
            RsLog.log("新版升级更新, calculateMD5: 读取文件完成，总计读取: $totalBytesRead 字节")

            // 检查读取的字节数是否与文件大小匹配
            if (totalBytesRead != file.length()) {
                RsLog.log("新版升级更新, calculateMD5: 警告 - 读取的字节数与文件大小不匹配，文件大小: ${file.length()} 字节")
            }
            // 转换为十六进制字符串
            val digest = md.digest()
            // Two hex characters per digest byte, so 32 characters for MD5's 16 bytes.
            val sb = StringBuilder(2 * digest.size)
            for (byte in digest) {
                // The mask turns the signed byte into 0..255. For example, byte -1 becomes 255, so
                // the high nibble 255 shr 4 = 15 and the low nibble 15 both give 'f', producing
                // "ff".
                val v = byte.toInt() and 0xFF
                sb.append("0123456789abcdef"[v shr 4])
                sb.append("0123456789abcdef"[v and 0x0F])
            }
            val result = sb.toString()
            RsLog.log("新版升级更新, calculateMD5: 计算结果: $result")
            return result
        } catch (e: Exception) {
            RsLog.log("新版升级更新, calculateMD5: 计算MD5时发生异常: ${e.message}")
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 检查版本并显示升级对话框
     * @param supportFragmentManager FragmentManager实例
     * @param appVersion 版本信息
     * @param upgradeCallback 无需升级、对话框未显示或关闭后的回调
     */
    suspend fun checkAppVersion(
        supportFragmentManager: FragmentManager,
        appVersion: AppVersionModel,
        upgradeCallback: () -> Unit
    ) {
        // 检查是否需要升级
        if (appVersion.upgrade_type != "force" && appVersion.upgrade_type != "guide") {
            // Any upgrade_type other than "force" or "guide" means no upgrade. Every cached file
            // in the download folder is deleted before the callback runs.
            RsLog.log("新版升级更新, checkAppVersion: 不需要升级")
            clearAllApks()
            upgradeCallback.invoke()
            return
        }

        // 获取更新次数
        val notifyKey = appVersion.id ?: "1"
        // -999 means no counter has been stored yet for this version id. Force updates read this
        // value but never save it.
        var notifyNumber = SPUtils.get(SP_UPDATE_TIME_KEY_PREFIX + notifyKey, -999) as Int

        // 处理引导升级的次数逻辑
        if (appVersion.upgrade_type == "guide") {
            if (notifyNumber == -999) {
                // On first sight the counter comes from remind_times, and -1 maps to 9999. For
                // example, remind_times 3 is saved as 2, then 1, then 0 after successive closes,
                // and at 0 the dialog stops appearing.
                notifyNumber = if (appVersion.remind_times == -1) 9999 else appVersion.remind_times
                RsLog.log("新版升级更新, checkAppVersion: 初始化引导升级次数: $notifyNumber")
            }
            if (notifyNumber == 0) {
                // Once reminders are used up, the callback runs without a dialog, and cached APKs
                // are left on disk.
                RsLog.log("新版升级更新, checkAppVersion: 引导升级次数已用完")
                upgradeCallback.invoke()
                return
            }
        }

        // 检查本地是否已有APK文件
        val hasLocalApk = checkLocalApk(appVersion)
        val isForceUpdate = appVersion.upgrade_type == "force"

        // 重置状态 - 确保每次检查时状态都是正确的
        // 如果本地已有有效的APK文件，设置为下载完成状态，否则根据更新类型设置为空闲状态
        val initialState = if (hasLocalApk) {
            // A cached APK whose MD5 matched opens the dialog directly at the install step.
            RsLog.log("新版升级更新, checkAppVersion: 本地已有APK文件，设置状态为DOWNLOAD_COMPLETE")
            UpdateState.DOWNLOAD_COMPLETE
        } else {
            // INIT ignores the current state and picks FORCE_NORMAL or UN_FORCE_NORMAL by update
            // type.
            val newState = nextState(
                UpdateState.FORCE_NORMAL,
                UpdateEvent.INIT,
                isForceUpdate
            )
            RsLog.log("新版升级更新, checkAppVersion: 本地无APK文件，设置初始状态为: $newState")
            newState
        }
        // Assigned directly rather than through dispatchEvent. The new dialog receives this value
        // through initialState.
        state = initialState

        // 在主线程中创建和显示对话框
        withContext(Dispatchers.Main) {
            // Creating and showing a DialogFragment must happen on the main thread. This replaces
            // any earlier dialog reference.
            updateDialog = UpdateDialog(
                appVersion,
                initialState = state,
                listener = object : UpdateClickListener {
                    // Close handler, where type is "button" or "icon". The state is captured
                    // before CLOSE resets it, so the checks below see the phase the user closed
                    // from.
                    override fun onAction(type: String) {
                        val currentState = state
                        RsLog.log("新版升级更新, 触发关闭，方式: $type, 当前状态: $currentState")
                        // 分发关闭事件
                        dispatchEvent(UpdateEvent.CLOSE, isForceUpdate)

                        // 更新提醒次数
                        notifyNumber--
                        if (appVersion.upgrade_type == "guide") {
                            // notifyNumber is captured by this listener, so each close lowers it
                            // by one. Only guide updates persist it.
                            SPUtils.put(SP_UPDATE_TIME_KEY_PREFIX + notifyKey, notifyNumber)
                        }

                        // A button close during an optional download cancels the task, deletes the
                        // partial file and resets the progress bar.
                        if (type == "button" && currentState == UpdateState.UN_FORCE_DOWNLOAD) {
                            RsLog.log("新版升级更新, 取消下载并清除文件")
                            cleanupApkFiles()
                            updateDialog?.setProgress(0)
                            digHelper.reportDownloadDialogCancelClick()
                        } else if (type == "icon") {
                            if (currentState == UpdateState.UN_FORCE_DOWNLOAD) {
                                RsLog.log("新版升级更新, 关闭更新对话框，取消下载并清除文件")
                                cleanupApkFiles()
                                updateDialog?.setProgress(0)
                            } else {
                                RsLog.log("新版升级更新, 关闭更新对话框")
                            }
                            // Reports action type 1 for force and 2 for guide. The second argument
                            // is 2 here and 1 in onConfirm.
                            digHelper.reportNewVersionDialogClick(
                                updateActionType(appVersion),
                                2
                            )
                        }
                        // Runs after every close path, whatever the type.
                        upgradeCallback.invoke()
                    }

                    override fun onDismiss() {
                        // Dismissal is treated as the install trigger. INSTALL leaves state
                        // unchanged.
                        RsLog.log("新版升级更新, 触发安装")
                        // 分发安装事件
                        dispatchEvent(UpdateEvent.INSTALL, isForceUpdate)
                        installApk(context)
                        digHelper.reportInstallDialogClick()
                    }

                    override fun onConfirm() {
                        RsLog.log("新版升级更新, 触发下载")
                        // Gives up only when both network checks report no connection.
                        if (!NetWorkUtil.isNetworkConnected(context) && !NetWorkUtil.isMobileConnected(context)) {
                            ToastUtil.showShortMessage(context.getString(R.string.net_work_error))
                            upgradeCallback.invoke()
                            return
                        }

                        // 分发下载开始事件
                        val currentState = dispatchEvent(
                            UpdateEvent.START_DOWNLOAD,
                            isForceUpdate
                        )

                        // 只有在正确的状态下才启动下载
                        if (currentState == UpdateState.FORCE_DOWNLOAD || currentState == UpdateState.UN_FORCE_DOWNLOAD) {
                            // A download starts only if START_DOWNLOAD left a download state. From
                            // DOWNLOAD_COMPLETE nothing starts. From FORCE_DOWNLOAD or
                            // UN_FORCE_DOWNLOAD the state stays the same, so a second press
                            // restarts the download, and downloadApk cancels the old task first.
                            downloadApk(appVersion)
                            digHelper.reportNewVersionDialogClick(
                                updateActionType(appVersion),
                                1
                            )
                        }
                    }
                })

            // 显示对话框
            try {
                // Showing a DialogFragment after the host saved its state throws
                // IllegalStateException, so the dialog is skipped and the flow continues through
                // the callback.
                if (!supportFragmentManager.isStateSaved) {
                    updateDialog?.show(supportFragmentManager, "新版升级更新")
                    digHelper.reportNewVersionDialogShow(updateActionType(appVersion))
                } else {
                    upgradeCallback.invoke()
                }
            } catch (e: IllegalStateException) {
                RsLog.log("新版升级更新, 显示更新对话框时发生IllegalStateException: ${e.message}")
                upgradeCallback.invoke()
            }
        }
    }

    /**
     * 检查本地是否已有APK文件
     * @param appVersion 版本信息
     * @return 是否有有效的本地APK
     */
    private fun checkLocalApk(appVersion: AppVersionModel): Boolean {
        // The name depends only on version, the same name downloadApk writes. If the folder is
        // unavailable, there is no local APK.
        val f = getFileInDownloadDir("lansaren_apk_${appVersion.version}.apk") ?: run {
            RsLog.log("新版升级更新, checkLocalApk: 无法获取APK文件路径")
            return false
        }
        // 检查文件存在且大小有效
        if (!f.exists()) {
            RsLog.log("新版升级更新, checkLocalApk: APK文件不存在: ${f.absolutePath}")
            return false
        }
        if (f.length() <= 0) {
            RsLog.log("新版升级更新, checkLocalApk: APK文件大小异常, 大小: ${f.length()} 字节")
            return false
        }
        // Assigned before the MD5 check, once the file exists and is non-empty.
        apkFile = f
        RsLog.log("新版升级更新, checkLocalApk: 发现本地APK文件: ${f.absolutePath}, 大小: ${f.length()} 字节")

        // 校验本地文件MD5
        val localFileMd5 = calculateMd5(f)
        // ignoreCase accepts uppercase expected hashes. When file_md5 is null the comparison is
        // false, so a cached file is reused only when a hash is provided.
        val isMd5Valid = localFileMd5.equals(appVersion.file_md5, ignoreCase = true)
        RsLog.log("新版升级更新, checkLocalApk: MD5校验结果: ${if (isMd5Valid) "通过" else "失败"}, 本地MD5: $localFileMd5, 期望MD5: ${appVersion.file_md5}")

        return isMd5Valid
    }

    /**
     * 清除所有APK文件
     */
    private fun clearAllApks() {
        try {
            // Deletes every file in the apk_downloads folder, not only this version's file. A null
            // listing deletes nothing.
            val downloadDir = getDownloadDir() ?: return
            downloadDir.listFiles()?.forEach { file ->
                file.delete()
                RsLog.log("新版升级更新, 删除文件: ${file.absolutePath}")
            }
            downloadEntity = null
            apkFile = null
            RsLog.log("新版升级更新, 已清除所有APK文件")
        } catch (e: Exception) {
            RsLog.log("新版升级更新, 清除APK文件失败: ${e.message}")
        }
    }

    /**
     * 取消下载并删除当前APK文件
     */
    private fun cleanupApkFiles() {
        // Used by close handlers, download failure and MD5 mismatch. The inner try lets file
        // deletion go ahead even if cancelling throws.
        try {
            // 取消下载任务
            downloadEntity?.let {
                try {
                    downloader.cancel(it)
                    RsLog.log("新版升级更新, 取消下载")
                } catch (e: Exception) {
                    RsLog.log("新版升级更新, 取消下载时发生异常: ${e.message}")
                }
            }

            // 删除已下载的文件
            apkFile?.let {
                if (it.exists()) {
                    it.delete()
                    RsLog.log("新版升级更新, 删除下载文件: ${it.absolutePath}")
                }
            }

            // 清理引用
            downloadEntity = null
            // Clearing the references makes a later install attempt fail its null check and reset
            // through closeUpdate.
            apkFile = null
        } catch (e: Exception) {
            RsLog.log("新版升级更新, 清理APK文件时发生异常: ${e.message}")
        }
    }

    /**
     * 下载APK文件
     * @param appVersion 版本信息
     */
    private fun downloadApk(appVersion: AppVersionModel) {
        // 如果已有下载任务在进行，先取消
        downloadEntity?.let {
            // Only one task is tracked, so the previous one is cancelled before downloadEntity is
            // replaced below.
            RsLog.log("新版升级更新, downloadApk: 已有下载任务正在进行，先取消")
            try {
                downloader.cancel(it)
            } catch (e: Exception) {
                RsLog.log("新版升级更新, downloadApk: 取消旧下载任务时发生异常: ${e.message}")
            }
        }

        try {
            // The timestamp makes each attempt's entity key unique. For example, id "12" at millis
            // 5000 gives "125000".
            val timeStamp = System.currentTimeMillis()
            // Same name checkLocalApk looks for, so a finished download is found on the next
            // check.
            val apkName = "lansaren_apk_${appVersion.version}.apk"
            val downloadDir =
                getDownloadDir() ?: run {
                    RsLog.log("新版升级更新, downloadApk: 无法创建APK下载目录")
                    // DOWNLOAD_FAILED moves a download state back to its NORMAL state, so the
                    // dialog can offer the download again.
                    dispatchEvent(
                        UpdateEvent.DOWNLOAD_FAILED,
                        appVersion.upgrade_type == "force"
                    )
                    return
                }

            // 如果文件已存在，先删除
            val targetFile = File(downloadDir, apkName)
            // Removing a stale file of the same name ensures that the size and MD5 checks in
            // onSuccess see only this download's bytes.
            if (targetFile.exists()) {
                RsLog.log("新版升级更新, downloadApk: 发现旧的APK文件，将被删除")
                targetFile.delete()
            }
            // Set before the transfer so that cleanup can delete a partial file and onSuccess can
            // check the result.
            apkFile = targetFile

            val url =
                appVersion.file_url ?: run {
                    RsLog.log("新版升级更新, downloadApk: APK下载地址为空")
                    dispatchEvent(
                        UpdateEvent.DOWNLOAD_FAILED,
                        appVersion.upgrade_type == "force"
                    )
                    return
                }

            RsLog.log("新版升级更新, downloadApk: 开始下载，URL: $url")

            downloadEntity =
                Downloader.Entity("${appVersion.id}${timeStamp}")
                    .setDirPath(downloadDir.absolutePath)
                    .setDownloadUrl(url)
                    .setFileName(apkName)
                    .setPayload(url)
                    .setNeedTempName(false)

            downloader.download(
                downloadEntity!!,
                object : Downloader.DownloadListener() {
                    // Returns to the NORMAL state, shows the network error toast and deletes
                    // whatever was written.
                    override fun onFailed(entity: Downloader.Entity?, cause: Exception?) {
                        dispatchEvent(
                            UpdateEvent.DOWNLOAD_FAILED,
                            appVersion.upgrade_type == "force"
                        )
                        ToastUtil.showShortMessage(context.getString(R.string.net_work_error))
                        cleanupApkFiles()
                        RsLog.log("新版升级更新, 下载失败: ${cause?.message}")
                    }

                    // DOWNLOAD_PROGRESS never changes state. Only the progress bar moves.
                    override fun onProgress(entity: Downloader.Entity?, progress: Int) {
                        // 分发进度事件（这里状态不会变化）
                        dispatchEvent(
                            UpdateEvent.DOWNLOAD_PROGRESS,
                            appVersion.upgrade_type == "force"
                        )
                        updateDialog?.setProgress(progress)
                        // 每10%记录一次日志
                        if (progress % 10 == 0) {
                            RsLog.log("新版升级更新, 下载进度: $progress%")
                        }
                    }

                    override fun onStart(entity: Downloader.Entity?) {
                        RsLog.log("新版升级更新, 开始下载")
                    }

                    override fun onSuccess(entity: Downloader.Entity?) {
                        // Success is checked independently: the file must exist with non-zero
                        // length before it counts.
                        if (apkFile?.exists() == true && apkFile!!.length() > 0) {
                            // 校验下载文件MD5，未提供MD5时不做处理
                            if (!appVersion.file_md5.isNullOrEmpty()) {
                                val downloadedFileMd5 = calculateMd5(apkFile!!)
                                val isMd5Valid = downloadedFileMd5.equals(appVersion.file_md5, ignoreCase = true)
                                RsLog.log("新版升级更新, MD5校验结果: ${if (isMd5Valid) "通过" else "失败"}, 本地MD5: $downloadedFileMd5, 期望MD5: ${appVersion.file_md5}")
                                // A mismatch deletes the file and fails the download, so the
                                // dialog returns to its NORMAL state for a retry.
                                if (!isMd5Valid) {
                                    RsLog.log("新版升级更新, MD5校验失败，文件可能损坏")
                                    cleanupApkFiles()
                                    dispatchEvent(
                                        UpdateEvent.DOWNLOAD_FAILED,
                                        appVersion.upgrade_type == "force"
                                    )
                                    return
                                }
                            }

                            // 下载成功事件
                            dispatchEvent(
                                UpdateEvent.DOWNLOAD_COMPLETE,
                                appVersion.upgrade_type == "force"
                            )
                            RsLog.log("新版升级更新, 下载完成: ${apkFile!!.absolutePath}, 文件大小: ${apkFile!!.length()} 字节")
                            // Reached only after a verified file, with state now
                            // DOWNLOAD_COMPLETE.
                            digHelper.reportInstallDialogExpose()
                        } else {
                            // An empty or missing file after success is handled like a failed
                            // download.
                            RsLog.log("新版升级更新, 下载完成但文件无效")
                            cleanupApkFiles()
                            dispatchEvent(
                                UpdateEvent.DOWNLOAD_FAILED,
                                appVersion.upgrade_type == "force"
                            )
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // Covers exceptions thrown while setting up or starting the task. State is reset
            // before files are cleaned.
            RsLog.log("新版升级更新, 下载APK时发生异常: ${e.message}")
            dispatchEvent(UpdateEvent.DOWNLOAD_FAILED, appVersion.upgrade_type == "force")
            cleanupApkFiles()
        }
    }

    // 获取更新动作类型
    private fun updateActionType(appVersion: AppVersionModel): Int {
        // 1 for force, and 2 for anything else. In practice that is only guide, since other types
        // return before the dialog.
        return if (appVersion.upgrade_type == "force") 1 else 2
    }

    /**
     * 获取或创建APK下载目录
     * @return 返回APK下载目录，如果创建失败则返回null
     */
    private fun getDownloadDir(): File? {
        // 外部存储目录
        val externalStorage =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: run {
                // getExternalFilesDir returns null when shared storage is unavailable. This
                // app-specific folder needs no storage permission.
                RsLog.log("新版升级更新, 外部存储空间不可用")
                return null
            }

        val apkDir = File(externalStorage, "apk_downloads")
        // mkdirs returns false on failure, and every caller treats null as "no folder".
        if (!apkDir.exists() && !apkDir.mkdirs()) {
            RsLog.log("新版升级更新, 创建APK下载目录失败: ${apkDir.absolutePath}")
            return null
        }

        RsLog.log("新版升级更新, APK下载目录: ${apkDir.absolutePath}")
        return apkDir
    }

    /**
     * Builds the path only and does not check whether the file exists.
     */
    private fun getFileInDownloadDir(fileName: String): File? {
        val dir = getDownloadDir() ?: return null
        return File(dir, fileName)
    }

    /**
     * 处理状态迁移
     */
    private fun nextState(
        current: UpdateState,
        event: UpdateEvent,
        force: Boolean
    ): UpdateState {
        // A pure lookup with no side effects. For example, START_DOWNLOAD from UN_FORCE_NORMAL
        // gives UN_FORCE_DOWNLOAD, and DOWNLOAD_FAILED from FORCE_DOWNLOAD gives FORCE_NORMAL.
        var next: UpdateState =
            when (event) {
                UpdateEvent.INIT -> if (force) UpdateState.FORCE_NORMAL else UpdateState.UN_FORCE_NORMAL
                UpdateEvent.START_DOWNLOAD ->
                    when (current) {
                        UpdateState.FORCE_NORMAL -> UpdateState.FORCE_DOWNLOAD
                        UpdateState.UN_FORCE_NORMAL -> UpdateState.UN_FORCE_DOWNLOAD
                        UpdateState.DOWNLOAD_FAILED -> if (force) UpdateState.FORCE_NORMAL else UpdateState.UN_FORCE_NORMAL
                        else -> current
                    }

                UpdateEvent.DOWNLOAD_PROGRESS -> current
                // Entered from any state.
                UpdateEvent.DOWNLOAD_COMPLETE -> UpdateState.DOWNLOAD_COMPLETE
                UpdateEvent.DOWNLOAD_FAILED ->
                    when (current) {
                        UpdateState.FORCE_DOWNLOAD -> UpdateState.FORCE_NORMAL
                        UpdateState.UN_FORCE_DOWNLOAD -> UpdateState.UN_FORCE_NORMAL
                        else -> current
                    }

                UpdateEvent.INSTALL -> current
                // Always returns a NORMAL state chosen by force, even from DOWNLOAD_COMPLETE.
                UpdateEvent.CLOSE -> if (force) UpdateState.FORCE_NORMAL else UpdateState.UN_FORCE_NORMAL
            }

        return next
    }

    // 分发事件
    private fun dispatchEvent(event: UpdateEvent, force: Boolean): UpdateState {
        // The dialog is notified only on a real change. The resulting state is returned so that
        // onConfirm can decide whether to download.
        val newState = nextState(state, event, force)
        if (newState != state) {
            RsLog.log("新版升级更新, 状态变化: $state -> $newState (事件: $event, 强制: $force)")
            state = newState
            // 通知对话框状态变化
            updateDialog?.setState(newState)
        }
        return state
    }

    /**
     * 安装APK
     * @param context 上下文
     */
    private fun installApk(context: Context) {
        // Each of the three guards below ends in closeUpdate, which resets the state and progress
        // so that the dialog offers downloading again.
        if (apkFile == null) {
            RsLog.log("新版升级更新, installApk: APK文件引用为空，无法安装")
            closeUpdate()
            return
        }

        if (apkFile?.exists() != true) {
            RsLog.log("新版升级更新, installApk: APK文件不存在: ${apkFile?.absolutePath}")
            closeUpdate()
            return
        }

        if (apkFile!!.length() <= 0) {
            RsLog.log("新版升级更新, installApk: APK文件大小异常，大小为0，需要重新下载")
            closeUpdate()
            return
        }

        RsLog.log("新版升级更新, installApk: 准备安装APK: ${apkFile!!.absolutePath}, 大小: ${apkFile!!.length()} 字节")

        // Android 8.0+需要检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            // From Android O onwards the user must allow this package to install unknown apps.
            // Without that, the settings page opens and nothing is installed, and state stays as
            // it was.
            RsLog.log("新版升级更新, installApk: 没有安装未知来源应用的权限")

            // 直接启动设置页面
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            intent.data = Uri.parse("package:${context.packageName}")
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a provider declared for this package whose paths cover the
            // download folder. Otherwise getUriForFile throws, and the catch below resets the
            // state.
            val contentUri =
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.rs.fileprovider",
                    apkFile!!
                )
            RsLog.log("新版升级更新, installApk: 生成Uri成功: $contentUri")

            // The standard APK MIME type makes the system route the intent to its package
            // installer.
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            context.startActivity(intent)
            RsLog.log("新版升级更新, 开始安装APK")
        } catch (e: Exception) {
            RsLog.log("新版升级更新, installApk: 安装APK时发生异常: ${e.message}")
            e.printStackTrace()
            closeUpdate()
        }
    }

    private fun closeUpdate() {
        // Force is inferred from the current state. From DOWNLOAD_COMPLETE it is false, so CLOSE
        // lands on UN_FORCE_NORMAL.
        val isForce = state == UpdateState.FORCE_DOWNLOAD || state == UpdateState.FORCE_NORMAL
        dispatchEvent(UpdateEvent.CLOSE, isForce)
        updateDialog?.setProgress(0)
    }

    /**
     * Call when the host goes away. apkFile is kept, so a finished download stays on disk for the
     * next check.
     */
    fun onDestroy() {
        try {
            // 取消任何进行中的下载
            downloadEntity?.let {
                try {
                    downloader.cancel(it)
                    RsLog.log("新版升级更新, onDestroy: 取消下载任务")
                } catch (e: Exception) {
                    RsLog.log("新版升级更新, onDestroy: 取消下载任务时发生异常: ${e.message}")
                }
            }

            // 确保对话框关闭
            updateDialog?.let { dialog ->
                if (dialog.isAdded && !dialog.isDetached && dialog.dialog?.isShowing == true) {
                    RsLog.log("新版升级更新, onDestroy: 关闭升级对话框")
                    // dismissAllowingStateLoss avoids the exception a normal dismiss throws after
                    // the host saved its state.
                    dialog.dismissAllowingStateLoss()
                }
            }

            // 清理引用
            downloadEntity = null
            // Dropping the reference stops later download callbacks from updating a dismissed
            // dialog.
            updateDialog = null

            RsLog.log("新版升级更新, onDestroy: 清理资源完成")
        } catch (e: Exception) {
            RsLog.log("新版升级更新, onDestroy: 清理资源时发生异常: ${e.message}")
        }
    }
}
