/*
 * Decides whether a device needs new firmware, then drives the prompt, download and install steps
 * that follow. The server upgrade list comes in through setUpgradeModels. writeDeviceFirmwareInfo
 * stores each device's installed versions in a per-device text file. needsFirmwareUpgrade matches
 * the device against the server list by serial pattern, compares versions, and caches the packages
 * still needed in upgradeModelsByDevice. checkDeviceUpgrade reads that cache and either shows a
 * tip dialog or goes straight on; checkNetworkAndUpdate, showDownloadProgressDialog and
 * processDeviceUpdate then hand control between each other until the packages install one at a
 * time. All dialogs, the cache and the pending device live in this singleton and are shared by
 * every caller.
 */
package com.lansaren.dimensionplus.mine.device

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.log.RsLog.logDefault
import com.lansaren.android.log.RsLog.logFormatted
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.SNMatchUpgradeModel
import com.lansaren.dimensionplus.model.ServerFirmwareUpgradeModel
import com.lansaren.dimensionplus.model.ServerFirmwareVersionModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.DeviceFirmwareDownLoadProgressDialog
import com.lansaren.dimensionplus.widget.DeviceFirmwareTipDialog
import com.lansaren.dimensionplus.widget.DeviceFirmwareUpdateProgressDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.PanDeviceVModel
import java.io.File
import kotlin.jvm.internal.Ref

private const val TAG = "DeviceUpdateManager"

object DeviceUpdateManager {
    /**
     * The three dialogs are kept across calls so that a later call can test, replace or dismiss
     * the one already on screen.
     */
    private var tipDialog: DeviceFirmwareTipDialog? = null
    private var downloadProgressDialog: DeviceFirmwareDownLoadProgressDialog? = null
    private var updateProgressDialog: DeviceFirmwareUpdateProgressDialog? = null

    /**
     * Set by the update dialog's connect callback. checkDeviceUpgrade compares it with the device
     * being checked, clears it, and on a match skips the tip dialog.
     */
    private var pendingDeviceInfo: DeviceInfo? = null                      // 待升级设备
    /**
     * Server upgrade list as last given to setUpgradeModels. needsFirmwareUpgrade scans it in
     * order and keeps the first entry whose serial pattern fits.
     */
    private var upgradeModels: MutableList<ServerFirmwareUpgradeModel> = ArrayList()
    /**
     * Per-device result of needsFirmwareUpgrade, narrowed to the packages whose stored version is
     * older or absent. Lookups depend on DeviceInfo's equals and hashCode, since it is the map
     * key.
     */
    private val upgradeModelsByDevice: LinkedHashMap<DeviceInfo, SNMatchUpgradeModel> = linkedMapOf()

    /**
     * 写入设备固件信息
     */
    fun writeDeviceFirmwareInfo(deviceInfo: DeviceInfo, deviceSoftWareList: List<RsDeviceSoftware>?) {
        // PAN devices pass this guard even without a software list, because their version is read
        // from the scan result below rather than from the list.
        if (deviceInfo.deviceType != DeviceType.PAN && (deviceSoftWareList == null || deviceSoftWareList.isEmpty())) {
            return
        }
        logDefault("$TAG ${deviceInfo}写入连接设备的固件信息$deviceSoftWareList")
        // Returns with nothing written when the firmware project directory is absent.
        val path = getDeviceFirmwareInfoPath(deviceInfo) ?: return
        val firmwareFile = File(path)
        // The file is rebuilt from scratch because the writes below append; without the delete,
        // versions from an earlier connection would remain.
        if (firmwareFile.exists()) {
            firmwareFile.delete()
        }
        firmwareFile.createNewFile()
        when (deviceInfo.deviceType) {
            // Each line is name:version, the form readDeviceFirmwareInfo splits on the colon. PAN
            // stores a single entry named firmware, and other device types leave the file empty.
            DeviceType.GALOIS, DeviceType.POINCARE -> {
                deviceSoftWareList?.forEach {
                    FileUtils.appendStringToFileAt("${it.Name}:${it.Version}\n", path)
                }
            }

            DeviceType.PAN -> {
                FileUtils.appendStringToFileAt("firmware:${deviceInfo.scanResultModel.panFirmwareVersion}\n", path)
            }

            else -> {}
        }
        // The cached match is dropped first so needsFirmwareUpgrade recomputes it against the
        // versions just written; it re-adds the entry only when some package is still needed.
        upgradeModelsByDevice.remove(deviceInfo)
        needsFirmwareUpgrade(deviceInfo)
    }

    /**
     * 设置需要升级的固件
     */
    fun setUpgradeModels(serverFirmwareUpgradeModels: List<ServerFirmwareUpgradeModel>) {
        // Clearing the per-device cache forces every device to be matched again against the new
        // list on its next needsFirmwareUpgrade call.
        upgradeModels.clear()
        upgradeModels.addAll(serverFirmwareUpgradeModels)
        upgradeModelsByDevice.clear()
    }

    /**
     * 检查设备固件更新, 并显示提示dialog
     */
    fun checkDeviceUpgrade(
        deviceInfo: DeviceInfo,
        context: Context,
        userAction: Boolean,
        galoisDeviceModel: GaloisDeviceModel,
        panDeviceModel: PanDeviceVModel,
        poincareDeviceVModel: PoincareDeviceVModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // A tip dialog already on screen blocks any new check, so repeated triggers do not stack
        // prompts.
        if (tipDialog?.isShowing2() == true) {
            return
        }
        // needsFirmwareUpgrade both answers this check and refreshes the cache that
        // getUpgradeModel reads just below.
        if (!needsFirmwareUpgrade(deviceInfo)) {
            // 如果不需要升级，提前关闭已经弹出的提示弹窗
            tipDialog?.dismiss2()
            downloadProgressDialog?.dismiss2()
            updateProgressDialog?.dismiss2()
            return
        }
        val upgradeModel = getUpgradeModel(deviceInfo)
        val upgradeFirmwareModels = upgradeModel?.packages
        // Past this check, upgradeModel is known to be non-null and its package list non-empty.
        if (upgradeFirmwareModels.isNullOrEmpty()) {
            tipDialog?.dismiss2()
            downloadProgressDialog?.dismiss2()
            updateProgressDialog?.dismiss2()
            return
        }
        // 不强制更新，校验弹出时间间隔
        if (upgradeModel.forceUpgrade != true) {
            // Example: in a release build the interval is 24*60*60*1000 = 86,400,000 ms, so a
            // user-triggered prompt last shown 10 hours earlier returns here without a dialog.
            val interval = if (Debug.isDebugBuild()) {
                1 * 60 * 1000// 1分钟
            } else {
                24 * 60 * 60 * 1000// 24小时
            }
            // 仅当用户操作时检查时间间隔
            if (userAction) {
                val currentTime = System.currentTimeMillis()
                // A missing key reads as 0L, so the first user-triggered check passes the interval
                // test.
                val lastPopupTime = SPUtils.get("DeviceFirmTimeStamp", 0L) as Long
                if (currentTime - lastPopupTime <= interval) {
                    return
                }
            }
            // The timestamp is stored for user checks and automatic checks alike, so an automatic
            // prompt also starts the interval for the next user-triggered one.
            SPUtils.put("DeviceFirmTimeStamp", System.currentTimeMillis())
        }
        // 获取需要下载的固件
        val missingFirmwareModels = getMissingFirmwareModels(deviceInfo)
        if (deviceInfo.deviceType == DeviceType.PAN) {
            panDeviceModel.watchVerInfo()
        }
        // 如果是待升级设备，则直接跳过弹窗
        val alwaysContinue = pendingDeviceInfo == deviceInfo
        // The pending device is cleared on every pass that reaches this point, so the skip applies
        // to a single check only.
        pendingDeviceInfo = null
        // When all packages are already on disk, the tip dialog shows a size of 0 and its button
        // goes straight to install. Non-user checks and the pending device skip the dialog
        // entirely.
        if (missingFirmwareModels.isNullOrEmpty()) {
            pendingDeviceInfo = null
            if (!alwaysContinue && userAction) {
                val dialog = DeviceFirmwareTipDialog(context)
                tipDialog = dialog
                dialog.setForceUpdate(upgradeModel.forceUpgrade == true)
                    ?.setUpdateMsg(upgradeModel.description ?: "")
                    ?.setFileSize(0)
                    ?.setUpdateCallback {
                        DigHelper.getInstance().reportFirmwareTipDialogUpdateClick(deviceInfo.deviceType.value, deviceInfo.scanResultModel.displayName)
                        tipDialog?.dismiss2()
                        // 开始升级
                        processDeviceUpdate(deviceInfo, context, galoisDeviceModel, panDeviceModel, poincareDeviceVModel, lifecycleOwner)
                    }?.show2()
                DigHelper.getInstance().reportFirmwareTipDialogShow(deviceInfo.deviceType.value, deviceInfo.scanResultModel.displayName)
            } else {
                // 没有固件需要下载，直接开始升级
                processDeviceUpdate(deviceInfo, context, galoisDeviceModel, panDeviceModel, poincareDeviceVModel, lifecycleOwner)
            }
        } else {
            // When downloads are needed, both the dialog button and the non-user path go through
            // checkNetworkAndUpdate, which derives the missing list again itself.
            if (userAction) {
                // 计算所有包的总大小
                var totalSize = 0L
                missingFirmwareModels.forEach {
                    // Only the first release of each package is counted, and releases must hold at
                    // least one entry. For example, packages of 3,000,000 and 500,000 bytes give a
                    // totalSize of 3,500,000.
                    totalSize += it.releases[0].size
                }
                val dialog = DeviceFirmwareTipDialog(context)
                tipDialog = dialog
                dialog.setForceUpdate(upgradeModel.forceUpgrade == true)
                    ?.setUpdateMsg(upgradeModel.description ?: "")
                    ?.setFileSize(totalSize)
                    ?.setUpdateCallback {
                        DigHelper.getInstance().reportFirmwareTipDialogUpdateClick(deviceInfo.deviceType.value, deviceInfo.scanResultModel.displayName)
                        // 开始下载固件包
                        checkNetworkAndUpdate(deviceInfo, context, galoisDeviceModel,  panDeviceModel, poincareDeviceVModel, lifecycleOwner)
                    }?.show2()
                DigHelper.getInstance().reportFirmwareTipDialogShow(deviceInfo.deviceType.value, deviceInfo.scanResultModel.displayName)
            } else {
                // 开始下载固件包
                checkNetworkAndUpdate(deviceInfo, context, galoisDeviceModel,  panDeviceModel, poincareDeviceVModel, lifecycleOwner)
            }
        }
    }

    /**
     * 判断设备是否可以连接
     */
    private fun isDeviceReachable(info: DeviceInfo, context: Context): Boolean {
        // The in-use device counts as reachable for any device type when it is connected and
        // equals info.
        val connectResult = DeviceVModel.instance.getInUsedDevice().value
        if (connectResult?.deviceInfo?.connected == true && DeviceVModel.instance.getInUsedDevice().value?.deviceInfo == info) {
            return true
        }
        // Otherwise, Galois and Poincare devices are reachable when the phone's Wi-Fi name equals
        // the scanned display name; PAN and other types are not.
        return when (info.deviceType) {
            DeviceType.GALOIS, DeviceType.POINCARE -> {
                NetWorkUtil.getConnectedWifiName(context) == info.scanResultModel.displayName
            }

            DeviceType.PAN -> {
                false
            }

            else -> {
                false
            }
        }
    }

    /**
     * 检测设备是否需要固件升级
     */
    fun needsFirmwareUpgrade(deviceInfo: DeviceInfo): Boolean {
        logDefault(
            "$TAG 检查设备是否需要固件升级, ${deviceInfo.deviceType} ${deviceInfo.scanResultModel.displayName} ${deviceInfo.scanResultModel
                .deviceId}"
        )
        // Only the first matching server entry is kept; once it is set, later iterations return
        // from the lambda at once.
        var upgradeModelBySN: SNMatchUpgradeModel? = null
        upgradeModels.forEach {
            if (upgradeModelBySN != null) {
                return@forEach
            }
            // 通过sn号匹配固件升级包
            val node = it.config ?: return@forEach
            // Hyphens are stripped before matching. For example, a display name AB-12-34 is tested
            // as AB1234, and the unchanged deviceId is tried next.
            val snNumber = deviceInfo.scanResultModel.displayName.replace("-", "")
            // Regex.matches requires the whole string to fit the pattern, not just part of it. The
            // pattern is compiled again for each entry on every call.
            if (Regex(node.deviceSN_Pattern_RE).matches(snNumber)) {
                // A server forceUpgrade of 1 becomes true; any other value becomes false.
                upgradeModelBySN = SNMatchUpgradeModel(it.forceUpgrade == 1, it.description, node.packages)
                return@forEach
            }
            if (Regex(node.deviceSN_Pattern_RE).matches(deviceInfo.scanResultModel.deviceId)) {
                upgradeModelBySN = SNMatchUpgradeModel(it.forceUpgrade == 1, it.description, node.packages)
            }
        }
        // 获取当前设备固件信息
        val deviceFirmwareInfos = this.readDeviceFirmwareInfo(deviceInfo)
        if (deviceFirmwareInfos.isNullOrEmpty()) {
            logFormatted("$TAG 获取设备本地存储的固件信息失败")
            return false
        }
        // 根据sn匹配模型进行版本对比
        val needToUpgradeFirmwareModels = ArrayList<ServerFirmwareVersionModel.FirmwareModel>()
        // With no serial match the list stays empty and the result is false.
        upgradeModelBySN?.packages?.forEach {
            // A package the device does not report at all is treated as needed. Otherwise, only
            // the first release's version is compared with the stored one.
            val deviceFirmwareInfo = deviceFirmwareInfos.find { w -> w.first == it.name }
            if (deviceFirmwareInfo == null) {
                logDefault("$TAG ${deviceInfo.deviceType} ${deviceInfo.scanResultModel.displayName}需要新加固件${it}\n")
                needToUpgradeFirmwareModels.add(it)
            } else {
                val needToUpgrade = isVersionNewer(it.releases[0].version, deviceFirmwareInfo.second)
                if (needToUpgrade) {
                    logDefault("$TAG ${deviceInfo.deviceType} ${deviceInfo.scanResultModel.displayName}需要升级固件${it}\n")
                    needToUpgradeFirmwareModels.add(it)
                }
            }
        }
        // A false result leaves any earlier cached entry for this device in place. Entries are
        // removed by writeDeviceFirmwareInfo, clearFirmwareRecord and setUpgradeModels.
        if (needToUpgradeFirmwareModels.isEmpty()) {
            logDefault(
                "$TAG 检查设备是否需要固件升级结果，不需要升级，${deviceInfo.deviceType} ${deviceInfo.scanResultModel.displayName} " +
                        deviceInfo.scanResultModel.deviceId
            )
            return false
        } else {
            // The cached model keeps the matched force flag and description but narrows packages
            // to those that need installing.
            val needToUpgradeModel = SNMatchUpgradeModel(upgradeModelBySN?.forceUpgrade,
                upgradeModelBySN?.description,
                needToUpgradeFirmwareModels
            )
            upgradeModelsByDevice[deviceInfo] = needToUpgradeModel
            return true
        }
    }

    /**
     * 清除记录的设备固件列表
     */
    private fun clearFirmwareRecord(info: DeviceInfo) {
        logDefault("$TAG $info" + "清除记录的设备固件列表")
        // After both the cache entry and the version file are removed, needsFirmwareUpgrade
        // reports nothing for the device until new versions are written. The exception is a Galois
        // file at the older location, which readDeviceFirmwareInfo still falls back to.
        upgradeModelsByDevice.remove(info)
        val path = getDeviceFirmwareInfoPath(info) ?: return
        val firmwareFile = File(path)
        if (firmwareFile.exists()) {
            firmwareFile.delete()
        }
    }

    /**
     * 判断是否有新包需要升级
     * version1新包，version2本地已存在的固件
     */
    private fun isVersionNewer(version1: String, version2: String): Boolean {
        // Segments are compared left to right: as integers when both are digits only, and as
        // strings otherwise; the first difference decides. Example: 1.2.10 against 1.2.9 gives 10
        // > 9, so true; 1.a against 1.b gives false, since a sorts before b.
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")

        val digitRegex = Regex("[0-9]+")

        // Only the segments both versions share are compared in this loop.
        for (i in parts1.indices) {
            if (i >= parts2.size) {
                break
            }
            val part1 = parts1[i]
            val part2 = parts2[i]

            if (part1.matches(digitRegex) && part2.matches(digitRegex)) {
                val num1 = part1.toInt()
                val num2 = part2.toInt()
                if (num1 > num2) {
                    return true
                } else if (num1 < num2) {
                    return false
                }
            } else {
                if (part1 > part2) {
                    return true
                } else if (part1 < part2) {
                    return false
                }
            }
        }
        // When every shared segment is equal, the longer version wins. So 1.2.0 against 1.2 is
        // true, 1.2 against 1.2.0 is false, and 1.02 against 1.2 is false because 02 and 2 are
        // equal as numbers.
        return parts1.size > parts2.size
    }

    /**
     * 检查网络并下载更新
     */
    private fun checkNetworkAndUpdate(
        deviceInfo: DeviceInfo,
        context: Context,
        galoisDeviceModel: GaloisDeviceModel,
        panDeviceVModel: PanDeviceVModel,
        poincareDeviceVModel: PoincareDeviceVModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // The missing list is taken again when the button is pressed, so it reflects the files on
        // disk at that moment.
        val missingFirmwareModels = getMissingFirmwareModels(deviceInfo)
        if (missingFirmwareModels.isNullOrEmpty()) {
            // 没有固件需要下载，直接开始升级
            tipDialog?.requestDismiss()
            processDeviceUpdate(deviceInfo, context, galoisDeviceModel, panDeviceVModel, poincareDeviceVModel, lifecycleOwner)
            return
        }
        // Both network checks stop with a toast and leave the tip dialog open, because it is
        // dismissed only after they pass.
        if (NetWorkUtil.isLansarenDevice(context)) {
            ToastUtil.showDialogToast(RsBase.instance.application.getString(R.string.rs_text_firmware_netWork_is_camera))
            return
        }
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ToastUtil.showDialogToast(RsBase.instance.application.getString(R.string.rs_text_firmware_check_netWork))
            return
        }
        // 网络可用，弹出下载进度对话框
        tipDialog?.requestDismiss()
        showDownloadProgressDialog(deviceInfo, context, galoisDeviceModel, panDeviceVModel, poincareDeviceVModel, lifecycleOwner)
    }

    /**
     * 处理设备固件更新
     */
    private fun processDeviceUpdate(
        deviceInfo: DeviceInfo,
        context: Context,
        galoisDeviceModel: GaloisDeviceModel,
        panDeviceModel: PanDeviceVModel,
        poincareDeviceVModel: PoincareDeviceVModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // 如果是wifi设备检查连接直接进入更新
        if (deviceInfo.deviceType != DeviceType.GALOIS && deviceInfo.deviceType != DeviceType.POINCARE ||
            NetWorkUtil.getConnectedWifiName(context) == deviceInfo.scanResultModel.displayName) {
            // The enclosing condition groups as (not Galois and not Poincare) or Wi-Fi name
            // matches. PAN and other types therefore enter without a Wi-Fi check, while a Galois
            // or Poincare device on another network falls to the download dialog in the else
            // branch.
            val connectResult = DeviceVModel.instance.getInUsedDevice().value
            // Installing requires the in-use device to be connected and to carry this display
            // name. Otherwise the download dialog is shown, and its go-update button calls back
            // into this method.
            if (connectResult?.deviceInfo?.connected != true ||
                DeviceVModel.instance.getInUsedDevice().value?.deviceInfo?.scanResultModel?.displayName != deviceInfo.scanResultModel.displayName) {
                // 设备未连接，弹出下载进度对话框
                showDownloadProgressDialog(deviceInfo, context, galoisDeviceModel, panDeviceModel, poincareDeviceVModel, lifecycleOwner)
                return
            }
            downloadProgressDialog?.dismiss2()
            // The Galois reading comes from batteryFuture().get(), and any exception from that
            // call gives -1.
            val bettery = if (deviceInfo.deviceType == DeviceType.GALOIS) {
                try {
                    galoisDeviceModel.batteryFuture().get()
                } catch (e: Exception) {
                    -1
                }
            } else if (deviceInfo.deviceType == DeviceType.PAN) {
                panDeviceModel.batteryUpdate.value ?: -1
            } else {
                -1
            }
            // Only a known reading from 0 to 30 stops the install; for example, 25 is blocked and
            // 31 is not. The -1 used for an unknown or unsupported reading lets the install
            // continue.
            if (bettery in 0..30) {
                ToastUtil.showDialogToast(RsBase.instance.application.getString(R.string.rs_text_firmware_low_power))
                return
            }
            // Any earlier update dialog is dismissed before a fresh one replaces it in the shared
            // field.
            updateProgressDialog?.requestDismiss()
            val dialog = DeviceFirmwareUpdateProgressDialog(context)
            updateProgressDialog = dialog
            dialog.setRetryCheck {
                isDeviceReachable(deviceInfo, context)
            }
            // Marking the device pending lets the next checkDeviceUpgrade call for this device
            // skip the tip dialog.
            updateProgressDialog?.setConnectCallback {
                // 设置待升级固件设备
                pendingDeviceInfo = deviceInfo
                if (deviceInfo.deviceType == DeviceType.GALOIS) {
                    NetWorkUtil.openWifiSettings(context)
                } else {
                    DeviceVModel.instance.connectDeviceInfo(deviceInfo)
                }
            }
            updateProgressDialog!!.show2()
            val firmwareModels = getUpgradeFirmwareModels(deviceInfo)
            // An empty cache for the device shows the already-latest state instead of installing
            // anything.
            if (firmwareModels.isNullOrEmpty()) {
                // 没有需要升级的固件
                postWrapped {
                    updateProgressDialog?.showAlreadyLatest {  }
                }
                return
            }
            // 准备更新的固件
            val updateCount = Ref.IntRef()
            val fileList: ArrayList<Pair<String, File>> = arrayListOf()
            // 工作目录中下载好的固件
            val existFirmwareModels = getLocalFirmwareModels(deviceInfo)
            // A package file that is absent at this point resets the dialog to 0 and ends the
            // install before anything is sent to the device.
            existFirmwareModels?.forEach {
                val path = getFirmwarePackagePath(deviceInfo.deviceType, it.releases[0])
                val file = File(path)
                if (!file.exists()) {
                    logFormatted("$TAG 已经走到了升级逻辑，但是本地没有固件${file.absolutePath}\n")
                    postWrapped {
                        updateProgressDialog!!.updateProgress(0)
                    }
                    return
                }
                fileList.add(Pair(it.name, file))
            }
            // With nothing to install, the method returns and the update dialog stays as it was
            // shown.
            if (fileList.isEmpty() || !fileList[0].second.exists()) {
                return
            }

            // Galois and PAN start with fileList[0], and their observers install each following
            // file after a success. The observer is registered after the first install call.
            if (deviceInfo.deviceType == DeviceType.GALOIS) {
                galoisDeviceModel.installSoftware(fileList[0].second)
                // 监听固件安装结果
                galoisDeviceModel.firmwareInstallResultLive
                    .observe(lifecycleOwner) { pair: Pair<Boolean, String> ->
                        onGaloisUpdateResult(galoisDeviceModel, lifecycleOwner, updateCount, fileList, deviceInfo, pair)
                    }
            } else if (deviceInfo.deviceType == DeviceType.PAN) {
                panDeviceModel.installFirmware(fileList[0].second)
                panDeviceModel.firmwareInstallResult.observe(lifecycleOwner) {
                    onPanUpdateResult(fileList, updateCount, panDeviceModel, lifecycleOwner, deviceInfo, it)
                }
            } else if (deviceInfo.deviceType == DeviceType.POINCARE) {
                // The callback is held in an ObjectRef so that it can pass itself to
                // requestUpdatePackage for the next file.
                val udpatePackageCallback = Ref.ObjectRef<((Boolean, Boolean, Int, Int, RsException?) -> Unit)>()
                udpatePackageCallback.element = { isInProgress, isSuccess, progress, remain, error ->
                    if (isInProgress) {
                        if (!isSuccess) {
                            logDefault("$TAG 固件更新失败 $error\n")
                            postWrapped {
                                updateProgressDialog?.updateProgress(0)
                            }
                            galoisDeviceModel.firmwareInstallResultLive.removeObservers(lifecycleOwner)
                        } else {
                            logDefault("$TAG 固件更新成功 $error\n")
                            updateCount.element++
                            postWrapped {
                                // Example: with 3 files, the dialog shows 33, then 66, then 100 as
                                // each file succeeds, since integer division truncates.
                                updateProgressDialog?.updateProgress(updateCount.element * 100 / fileList.size)
                            }
                            logDefault("$TAG 固件更新进度${updateCount.element * 100 / fileList.size}\n")
                            // After the last file, the device is rebooted and its cached entry and
                            // version file are cleared.
                            if (updateCount.element == fileList.size) {
                                poincareDeviceVModel.rebootDevice()
                                clearFirmwareRecord(deviceInfo)
                                logDefault("$TAG ${fileList.size}个固件全部更新成功\n")
                            } else {
                                poincareDeviceVModel.requestUpdatePackage(
                                    fileList[updateCount.element].second.absolutePath,
                                    udpatePackageCallback.element!!
                                )
                            }
                        }
                    }
                }
                poincareDeviceVModel.requestUpdatePackage(
                    fileList[0].second.absolutePath,
                    udpatePackageCallback.element
                )
            }
        } else {
            showDownloadProgressDialog(deviceInfo, context, galoisDeviceModel, panDeviceModel, poincareDeviceVModel, lifecycleOwner)
        }
    }

    /**
     * 伽罗华设备更新结果
     */
    private fun onGaloisUpdateResult(
        galoisDeviceModel: GaloisDeviceModel,
        lifecycleOwner: LifecycleOwner,
        updateCount: Ref.IntRef,
        fileList: ArrayList<Pair<String, File>>,
        deviceInfo: DeviceInfo,
        pair: Pair<Boolean, String>
    ) {
        // pair.first is the success flag and pair.second the message. A failure resets progress to
        // 0 and stops observing, so the remaining files are not installed.
        if (!pair.first) {
            logDefault("$TAG 固件更新失败${pair.first}和${pair.second}\n")
            postWrapped {
                updateProgressDialog?.updateProgress(0)
            }
            galoisDeviceModel.firmwareInstallResultLive.removeObservers(lifecycleOwner)
        } else {
            logDefault("$TAG 固件更新成功${pair.first}和${pair.second}\n")
            updateCount.element++
            postWrapped {
                updateProgressDialog?.updateProgress(updateCount.element * 100 / fileList.size)
            }
            logDefault("$TAG 固件更新进度${updateCount.element * 100 / fileList.size}\n")
            // Reaching fileList.size ends the sequence: the device restarts, its record is cleared
            // and observation stops. Otherwise the file at index updateCount is installed next.
            if (updateCount.element == fileList.size) {
                galoisDeviceModel.restartGalois()
                clearFirmwareRecord(deviceInfo)
                galoisDeviceModel.firmwareInstallResultLive.removeObservers(lifecycleOwner)
                logDefault("$TAG ${fileList.size}个固件全部更新成功\n")
            } else {
                galoisDeviceModel.installSoftware(fileList[updateCount.element].second)
            }
        }
    }

    /**
     * pan更新结果
     */
    private fun onPanUpdateResult(
        fileList: ArrayList<Pair<String, File>>,
        updateCount: Ref.IntRef,
        panDeviceModel: PanDeviceVModel,
        lifecycleOwner: LifecycleOwner,
        deviceInfo: DeviceInfo,
        result: PanDeviceVModel.FirmwareInstallResult
    ) {
        // While a file is still installing, progress is the finished files' share plus the current
        // file's progress divided by the file count and scaled by 100. Example: with 2 files and
        // one done, the first term is 1*100/2 = 50. A result of 0 is raised to 1, which keeps it
        // distinct from the 0 posted on failure.
        if (!result.isFinish) {
            postWrapped {
                updateProgressDialog?.updateProgress((updateCount.element * 100 / fileList.size + result.progress / fileList.size * 100).toInt().takeIf { it != 0 } ?: 1)
            }
        } else {
            if (result.isSuccess) {
                // fileList[updateCount.element] is read before the increment, so it names the file
                // that just finished.
                logDefault("$TAG 固件更新成功${fileList[updateCount.element].first}")
                updateCount.element++
                postWrapped {
                    updateProgressDialog?.updateProgress(updateCount.element * 100 / fileList.size)
                }
                logDefault("$TAG 固件更新进度${updateCount.element * 100 / fileList.size}\n")
                if (updateCount.element == fileList.size) {
                    panDeviceModel.reboot()
                    clearFirmwareRecord(deviceInfo)
                    panDeviceModel.firmwareInstallResult.removeObservers(lifecycleOwner)
                    logDefault("$TAG ${fileList.size}个固件全部更新成功\n")
                } else {
                    panDeviceModel.installFirmware(
                        fileList[updateCount.element].second
                    )
                }
            } else {
                logDefault("$TAG 固件更新失败${fileList[updateCount.element].first}")
                postWrapped {
                    updateProgressDialog?.updateProgress(0)
                }
                panDeviceModel.firmwareInstallResult.removeObservers(lifecycleOwner)
            }
        }
    }

    /**
     * 显示下载进度对话框
     */
    private fun showDownloadProgressDialog(
        deviceInfo: DeviceInfo,
        context: Context,
        galoisDeviceModel: GaloisDeviceModel,
        panDeviceModel: PanDeviceVModel,
        poincareDeviceVModel: PoincareDeviceVModel,
        lifecycleOwner: LifecycleOwner
    ) {
        // Any previous download dialog is dismissed and replaced, so only the newest one is held
        // in the field.
        downloadProgressDialog?.requestDismiss()
        downloadProgressDialog = DeviceFirmwareDownLoadProgressDialog(context)
        downloadProgressDialog?.setUpdateAvailableCheck {
            isDeviceReachable(deviceInfo, context)
        }
        // Cancel tries to get the device connected again. For Galois it opens Wi-Fi settings and
        // asks for the firmware version; other types reconnect through DeviceVModel.
        downloadProgressDialog?.setOnCancelCallback {
            downloadProgressDialog?.dismiss2()
            if (deviceInfo.deviceType == DeviceType.GALOIS) {
                NetWorkUtil.openWifiSettings(RsBase.instance.application)
                galoisDeviceModel.getFirmwareVersion()
            } else {
                // 再次尝试连接设备
                DeviceVModel.instance.connectDeviceInfo(deviceInfo)
            }
        }
        // Go-update loops back into processDeviceUpdate, which shows this dialog again if the
        // device is still not connected.
        downloadProgressDialog?.setOnGoUpdateCallback {
            downloadProgressDialog?.requestDismiss()
            // 走更新逻辑
            processDeviceUpdate(deviceInfo, context, galoisDeviceModel,  panDeviceModel, poincareDeviceVModel, lifecycleOwner)
        }
        // A null missing list is passed to the dialog as an empty list.
        val missingFirmwareModels = getMissingFirmwareModels(deviceInfo)
        downloadProgressDialog?.setDeviceAndFirmwareList(deviceInfo, (missingFirmwareModels ?: emptyList()).toMutableList())?.show2()

    }

    /**
     * 工作目录中已经下载的所有需要升级的固件
     */
    private fun getLocalFirmwareModels(deviceInfo: DeviceInfo): List<ServerFirmwareVersionModel.FirmwareModel>? {
        // Returns the upgrade packages whose file is already downloaded. The result is null when
        // the device has no cached packages or the firmware directory is missing, and packages
        // with a rejected filename are left out.
        val firmwaresToUpgrade = getUpgradeFirmwareModels(deviceInfo)
        if (firmwaresToUpgrade.isNullOrEmpty()) {
            return null
        }
        val firmwareDir = ProjectFileManager.getProjectDir("firmware")
        if (firmwareDir != null && firmwareDir.exists()) {
            val missingModels = ArrayList<ServerFirmwareVersionModel.FirmwareModel>()
            for (firmwareModel in firmwaresToUpgrade) {
                val packageName = getFirmwarePackagePath(deviceInfo.deviceType, firmwareModel.releases[0]) ?: continue
                val file = File(packageName)
                if (file.exists()) {
                    missingModels.add(firmwareModel)
                }
            }
            return missingModels
        } else {
            logFormatted("$TAG 工作目录不存在")
            return null
        }
    }

    /**
     * 记录当前设备信息的文本路径
     */
    private fun getDeviceFirmwareInfoPath(deviceInfo: DeviceInfo): String? {
        // The path is firmware dir/device type value/display name.txt, and the type directory is
        // created on demand.
        val firmwareDir = ProjectFileManager.getProjectDir("firmware")
        if (firmwareDir != null && firmwareDir.exists()) {
            val deviceTypeDir = firmwareDir.absolutePath + "/" + deviceInfo.deviceType.value
            FileUtils2.getInstance().createDirectory(deviceTypeDir)
            return deviceTypeDir + "/" + deviceInfo.scanResultModel.displayName + ".txt"
        } else {
            logFormatted("$TAG 工作目录不存在")
            return null
        }
    }

    /**
     * 获取需要升级但是没有下载的所有固件
     */
    fun getMissingFirmwareModels(deviceInfo: DeviceInfo): List<ServerFirmwareVersionModel.FirmwareModel>? {
        // This is the same scan as getLocalFirmwareModels with the existence test inverted. Null
        // means no cached packages or no firmware directory, and an empty list means every package
        // is on disk. A package with a rejected filename appears in neither list.
        val firmwaresToUpgrade = getUpgradeFirmwareModels(deviceInfo)
        if (firmwaresToUpgrade.isNullOrEmpty()) {
            return null
        }
        val firmwareDir = ProjectFileManager.getProjectDir("firmware")
        if (firmwareDir != null && firmwareDir.exists()) {
            val missingModels = ArrayList<ServerFirmwareVersionModel.FirmwareModel>()
            for (firmwareModel in firmwaresToUpgrade) {
                val packageName = getFirmwarePackagePath(deviceInfo.deviceType, firmwareModel.releases[0]) ?: continue
                val file = File(packageName)
                if (!file.exists()) {
                    missingModels.add(firmwareModel)
                }
            }
            return missingModels
        } else {
            logFormatted("$TAG 工作目录不存在")
            return null
        }
    }

    /**
     * 获取当前设备升级的固件
     */
    fun getUpgradeFirmwareModels(deviceInfo: DeviceInfo): List<ServerFirmwareVersionModel.FirmwareModel>? {
        return this.upgradeModelsByDevice[deviceInfo]?.packages
    }

    /**
     * 获取设备升级模型
     */
    fun getUpgradeModel(deviceInfo: DeviceInfo): SNMatchUpgradeModel? {
        return this.upgradeModelsByDevice[deviceInfo]
    }

    /**
     * 根据固件包名查找固件的完整路径
     */
    fun getFirmwarePackagePath(deviceType: DeviceType, versionModel: ServerFirmwareVersionModel.VersionModel): String? {
        val firmwareDir = ProjectFileManager.getProjectDir("firmware")
        if (firmwareDir != null && firmwareDir.exists()) {
            // Downloads live in firmware dir/device type value/downloadedFirmwares, which is
            // created on demand.
            val path = firmwareDir.absolutePath + "/" + deviceType.value + "/downloadedFirmwares"
            FileUtils2.getInstance().createDirectory(path)
            val packageDir = File(path)
            val packageFile = File(packageDir, versionModel.filename)
            // The canonical-path check rejects a server filename that resolves outside the
            // download directory. For example, ../a.bin resolves into the type directory, so null
            // is returned and callers skip that package.
            if (!packageFile.canonicalPath.startsWith(packageDir.canonicalPath + File.separator)) {
                logFormatted("$TAG 固件包名无效${versionModel.filename}")
                return null
            }
            return path + "/" + versionModel.filename
        } else {
            logFormatted("$TAG 工作目录不存在")
            return null
        }
    }

    /**
     * 读取连接设备的固件信息
     */
    fun readDeviceFirmwareInfo(deviceInfo: DeviceInfo): List<Pair<String, String>>? {
        val path = getDeviceFirmwareInfoPath(deviceInfo) ?: return null
        logDefault("$TAG 设备固件信息路径${path}")
        var firmwareInfoFile = File(path)
        if (!firmwareInfoFile.exists() && deviceInfo.deviceType == DeviceType.GALOIS) {
            // 兼容旧版本，查询是否存在旧路径下的伽罗华设备固件信息
            val firmwareDir = ProjectFileManager.getProjectDir("firmware")
            if (firmwareDir == null || !firmwareDir.exists()) {
                logFormatted("$TAG 工作目录不存在")
                return null
            }
            // The older location has no device-type folder: firmware dir/display name.txt.
            val oldPath = firmwareDir.absolutePath + "/" + deviceInfo.scanResultModel.displayName + ".txt"
            logDefault("$TAG 兼容旧版本伽罗华设备固件信息路径${oldPath}")
            firmwareInfoFile = File(oldPath)
        }
        if (!firmwareInfoFile.exists()) {
            logFormatted("$TAG 设备固件信息文件不存在")
            return null
        }
        val result = ArrayList<Pair<String, String>>()
        val stringFromFile = FileUtils.readFileContent(firmwareInfoFile)
        logDefault(
            "$TAG ${deviceInfo.deviceType} ${deviceInfo.scanResultModel.displayName}下的所有固件版本文本信息" +
                    "${stringFromFile}\n"
        )
        // Each line is split on every colon and only the first two pieces are kept, so a value
        // containing a colon is cut at that colon. Lines without a colon, such as a trailing blank
        // line, are skipped.
        val split = stringFromFile.split("\n")
        for (line in split) {
            val parts = line.split(":")
            if (parts.size > 1) {
                result.add(Pair(parts[0], parts[1]))
            }
        }
        return result
    }

    fun getVersionLabel(deviceInfo: DeviceInfo): String? {
        // Looks for a version_label entry among the stored lines; the result is null when the file
        // or the entry is missing.
        return readDeviceFirmwareInfo(deviceInfo)?.find { it.first == "version_label" }?.second
    }

    fun hasPendingUpgrades(): Boolean {
        // True when any device's cached result still lists packages. needsFirmwareUpgrade adds
        // entries to the cache only when they hold at least one package.
        return upgradeModelsByDevice.any { it.value.packages.isNotEmpty() }
    }

    fun isDownloadDialogShowing(): Boolean {
        // Counts only a dialog that is shown and has its downloadSuccess flag set; a dialog that
        // is still downloading gives false.
        return downloadProgressDialog?.isShowing2() == true && downloadProgressDialog?.downloadSuccess == true
    }

}
