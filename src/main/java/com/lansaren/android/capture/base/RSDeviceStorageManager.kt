/*
 * Checks whether device storage needs clearing and, if it does, leads the user through two
 * dialogs: a bottom tip dialog, then a choose dialog whose confirmed item is cleared on a
 * background thread. The caller supplies the decision, the texts, the items and the clearing work
 * through the dependency interface. checkStorage shows the tip through postWrapped and returns
 * false without waiting for the user. Later steps run only from dialog callbacks: the tip's right
 * button opens the choose dialog, and the choose dialog's confirm button starts the clearing.
 */
package com.lansaren.android.capture.base

import android.content.Context
import androidx.annotation.WorkerThread
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.ui.model.StyleMode
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog

/**
 * 设备存储检查管理工具
 */
class RSDeviceStorageManager(val storageManagerDependency: RSDeviceStorageManagerDependency) {
    /**
     * Each getter is read at the point of use: isClearNeeded on every check, clearTipModel only
     * when a tip is built, and clearChooseModel only after the tip's right button is pressed.
     */
    interface RSDeviceStorageManagerDependency {
        /**
         * 是否需要清理的判断
         */
        val isClearNeeded: Boolean

        /**
         * 用户确认需要清理时显示的文案
         */
        val clearTipModel: ClearTipModel

        /**
         * 清理选择UI所需的字段
         */
        val clearChooseModel: ClearChooseModel

        /**
         * 选择清理选项后进行的清理工作
         */
        fun clearChooseItem(item: RsUiChooseDialog.ChooseItem): RsException?

        /**
         * 选择弹框点击取消的处理
         */
        fun onCancel() {}
    }

    /**
     * onCloseClick runs only for the close button; a touch outside the dialog also cancels it but
     * calls none of these callbacks.
     */
    data class ClearTipModel(
        val title: String,
        val des: String,
        val leftButton: ButtonConfig,
        val rightButton: ButtonConfig,
        val onCloseClick: (() -> Unit)? = null
    )

    data class ButtonConfig(
        val text: String,
        val action: () -> Unit
    )

    /**
     * 展示选择工具
     */
    data class ClearChooseModel(
        val title: String,
        val cancelText: String,
        val confirmText: String,
        val chooseItemList: List<RsUiChooseDialog.ChooseItem>
    )

    /**
     * 检查设备存储是否需要清理
     * @return true: 无需清理; false: 需要清理，已展示清理提示
     */
    @WorkerThread
    fun checkStorage(context: Context, isDark: Boolean): Boolean {
        /**
         * When no clearing is needed, nothing is posted and no dialog appears.
         */
        if (!storageManagerDependency.isClearNeeded) {
            return true
        }

        postWrapped {
            val model = storageManagerDependency.clearTipModel
            RsUiCommonBottomDialog(context)
                .setTitle(model.title)
                .setDarkStyle(isDark)
                .setDesc(model.des)
                .setCloseButton(true) {
                    it.dismiss3()
                    model.onCloseClick?.invoke()
                }
                .setCanceledOnTouchOutside(true)
                .setCancelButton(model.leftButton.text) {
                    it.dismiss3()
                    model.leftButton.action()
                }
                .setConfirmButton(model.rightButton.text) {
                    it.dismiss3()
                    model.rightButton.action()
                    // Only the right button goes on to the choose dialog; the left button runs its
                    // action and stops there.
                    showClearChoose(context, storageManagerDependency.clearChooseModel, isDark)
                }
                .show3()
        }
        /**
         * A false result only means the tip was scheduled; the user's decision arrives later
         * through the callbacks.
         */
        return false
    }

    /**
     * Cancel dismisses the dialog and calls onCancel. Confirm with no selected item only dismisses
     * it, with no clearing and no onCancel call.
     */
    fun showClearChoose(context: Context, clearChooseModel: ClearChooseModel, isDark: Boolean) {
        RsUiChooseDialog(context)
            .setTitle(clearChooseModel.title)
            .setStyleMode(if (isDark) StyleMode.DARK else StyleMode.LIGHT)
            .setItems(clearChooseModel.chooseItemList)
            .setHelperVisible(false)
            .setCancelButton(clearChooseModel.cancelText) {
                dismiss3()
                storageManagerDependency.onCancel()
            }
            .setConfirmButton(clearChooseModel.confirmText) {
                val item = selectedItem
                if (item != null) {
                    val loading = CommonLoadingDialog(context)
                    loading.setDesc(context.getString(R.string.rs_text_clearing))
                    loading.show()
                    loading.setCancelable(true)
                    // clearChooseItem runs on a new thread, and its result is handed to
                    // postWrapped to close the loading dialog and show a toast. A null result
                    // counts as success.
                    Thread {
                    runLoggedSafely {
                        val error = storageManagerDependency.clearChooseItem(item)
                        postWrapped {
                            loading.dismiss()
                            if (error == null) {
                                ToastUtil.showShortMessage(context.getString(R.string.rs_text_clear_finished))
                            } else {
                                ToastUtil.showShortMessage(context.getString(R.string.rs_text_clear_fail))
                            }
                        }
                    }
                    }.start()
                }
                // The choose dialog closes as soon as the thread starts, while the loading dialog
                // stays up until the result is posted.
                dismiss3()
            }
            .show3()
    }
}
