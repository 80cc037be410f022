/*
 * Checks whether device storage use is below a threshold and shows storage-clearing dialogs
 * through RSDeviceStorageManager. checkStorageSufficient blocks a worker thread for up to three
 * seconds on an async storage query. Both dialog entry points build a fresh manager via
 * createDeviceStorageManager. That manager's dependency supplies the dialog models and turns a
 * chosen item into a purge through GaloisDeviceUtil, then reports back through the caller's
 * callbacks.
 */
package com.lansaren.android.capture.base

import android.content.Context
import androidx.annotation.WorkerThread
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.DeviceStorage
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import java.util.concurrent.TimeUnit

internal object RSDeviceStorageCheckHelper {

    /**
     * Referencing GaloisDeviceUtil forces its initialization as soon as this object is first
     * loaded.
     */
    init {
        GaloisDeviceUtil
    }
    @WorkerThread
    fun checkStorageSufficient(): Boolean {
        // A timeout, any other exception or a null result all count as a pass, so a failed query
        // never reports low storage.
        val galoisStorage: DeviceStorage = (try {
            GaloisDeviceUtil.getStorageAsync().get(3, TimeUnit.SECONDS)
        } catch (e: Exception) {
            RsLog.logDefault("checkStorage failed ${e.message}")
            null
        }) ?: return true
        if (!galoisStorage.storageClearAvailable) {
            RsLog.logDefault("不支持清理设备空间，直接返回检查通过")
            return true
        }
        // For example, used 80 of total 100 gives 80%. If total is 0 the result is Infinity or
        // NaN, and both fail the comparison below.
        val usedPercent = galoisStorage.used * 1F / galoisStorage.total * 1F * 100F
        val deviceStorageTipLevel = CaptureGlobal.getMaxAngle(DeviceType.GALOIS)
        RsLog.logDefault("checkStorage usedPercent ${usedPercent} deviceStorageTipLevel = $deviceStorageTipLevel")
        // At or above the level returned by getMaxAngle for GALOIS, storage counts as
        // insufficient. With a level of 85, 80% passes and 90% does not.
        return if (usedPercent < deviceStorageTipLevel) {
            true
        } else {
            false
        }
    }

    private fun createDeviceStorageManager(
        clearTipModel: RSDeviceStorageManager.ClearTipModel,
        context: Context,
        onClearedClicked: ((item: RsUiChooseDialog.ChooseItem) -> Unit)?,
        onClearConfirmed: (() -> Unit)?,
        onCancel: (() -> Unit)?
    ): RSDeviceStorageManager {
        // The getters are recomputed on every access, so clearChooseModel re-reads the strings and
        // builds a new list each time.
        return RSDeviceStorageManager(object : RSDeviceStorageManager.RSDeviceStorageManagerDependency {
            override val clearTipModel: RSDeviceStorageManager.ClearTipModel get() {
                return clearTipModel
            }

            override val clearChooseModel: RSDeviceStorageManager.ClearChooseModel get() {
                val title = context.getString(R.string.rs_text_title_clear_storage)
                val negative = context.getString(R.string.rs_text_cancel)
                val positiveStr = context.getString(R.string.rs_text_storage_detail_clear)
                val data1 = context.getString(R.string.rs_text_data_3_days_ago)
                val data2 = context.getString(R.string.rs_text_data_7_days_ago)
                val data3 = context.getString(R.string.rs_text_data_1_month_ago)
                // Each item's type string is parsed to Int in purgeScans and passed to
                // purgeScansBeforeDay. Only the last item sets the flag to true.
                val itemList = listOf(
                        // 三天前
                        RsUiChooseDialog.ChooseItem(data1, "2", false),
                        // 一周前
                        RsUiChooseDialog.ChooseItem(data2, "6", false),
                        // 一个月前
                        RsUiChooseDialog.ChooseItem(data3, "29", true)
                )
                return RSDeviceStorageManager.ClearChooseModel(title, negative, positiveStr, itemList)
            }

            override val isClearNeeded: Boolean get() {
                return true
            }

            // The click callback is posted through postWrapped, but the purge runs on the calling
            // thread. onClearConfirmed fires even when the purge failed, and the error is returned
            // to the manager.
            override fun clearChooseItem(chooseItem: RsUiChooseDialog.ChooseItem): RsException? {
                postWrapped {
                    onClearedClicked?.invoke(chooseItem)
                }
                val thr = purgeScans(chooseItem)
                onClearConfirmed?.invoke()
                return thr
            }

            override fun onCancel() {
                super.onCancel()
                onCancel?.invoke()
            }
        })
    }

    /**
     * A parse failure or a thrown purge error is logged and turned into RsException with code
     * -10000 and the message, or an empty string if there is none.
     */
    private fun purgeScans(item: RsUiChooseDialog.ChooseItem): RsException? {
        return kotlin.runCatching {
            GaloisDeviceUtil.purgeScansBeforeDay(item.type.toInt())
        }.onFailure {
            RsLog.logDefault("purgeGaloisScansBeforeDay e = $it")
        }.getOrElse {
            RsException(-10000, it.message ?: "")
        }
    }

    /**
     * 显示清理对话框
     * @param context 上下文
     * @param isAutoClear 是否自动清理
     * @param onClearConfirmed 清理确认回调
     * @param onItemCleared 清理项目回调
     * @param onCancel 取消回调
     */
    fun showClearDialog(
        context: Context,
        isAutoClear: Boolean,
        onClearConfirmed: (() -> Unit)?,
        onItemCleared: ((item: RsUiChooseDialog.ChooseItem) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        // The tip model has empty text and no-op buttons, because this path calls showClearChoose
        // directly rather than checkStorage.
        val clearTipModel = RSDeviceStorageManager.ClearTipModel(
            title = "",
            des = "",
            leftButton = RSDeviceStorageManager.ButtonConfig("") { },
            rightButton = RSDeviceStorageManager.ButtonConfig("") { }
        )
        
        val deviceStorageManager = createDeviceStorageManager(
            clearTipModel,
            context,
            onItemCleared,
            onClearConfirmed,
            onCancel
        )
        
        // The choose model is taken from the dependency, so the item list built in
        // clearChooseModel is what is offered.
        deviceStorageManager.showClearChoose(
            context,
            deviceStorageManager.storageManagerDependency.clearChooseModel,
            isAutoClear
        )
    }

    /**
     * 用户数据相关提示
     */
    fun showClearTip(
        context: Context,
        clearTipModel: RSDeviceStorageManager.ClearTipModel,
        isWarning: Boolean = true,
        onClearConfirmed: (() -> Unit)? = null,
        onItemCleared: ((item: RsUiChooseDialog.ChooseItem) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Unlike showClearDialog, this path passes the caller's tip model and lets checkStorage
        // use isWarning to decide how it is shown.
        createDeviceStorageManager(
             clearTipModel,
              context,
              onItemCleared,
              onClearConfirmed,
              onCancel
        ).checkStorage(context, isWarning)
    }

}
