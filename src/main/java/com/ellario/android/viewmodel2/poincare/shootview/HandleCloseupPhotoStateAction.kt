/*
 * Applies one synchronized close-up photo result to the shoot screen, choosing a branch by the
 * state string the result carries. A finished sync clears loading, refreshes scan storage, shows a
 * toast and reports the totals. A downloading update turns the result into a DeviceCloseupModel
 * and adds a render point only when the project data accepts it.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.PoincareCloseUpMassage
import com.lansaren.android.model.PoincareOtherMessage
import com.ellario.android.viewmodel2.poincare.closeup.HandleCloseupState

internal class HandleCloseupPhotoStateAction(
    private val message: PoincareOtherMessage,
    private val viewModel: ShootViewModel
) : () -> Unit {
    override fun invoke() {
        // The cast relies on the caller having already checked the type, as
        // CloseupPhotoStateResultListener does; any other message throws ClassCastException here.
        val command = message as PoincareCloseUpMassage.CloseupPhotoSynchronizedResult
        when (command.newState) {
            HandleCloseupState.IDLE.value -> {
                RsLog.logDefault("RsPoincareDeviceController ShootViewModel IDLE")

            }
            HandleCloseupState.FINISH.value -> {
                RsLog.logDefault("RsPoincareDeviceController ShootViewModel 下载结束 隐藏snackbar")
                viewModel.resetLoadingState()
                viewModel.prepareScanStorage(null)
                viewModel.showToast("同步完成")
                // The success count is the total minus the errors, so allCount 10 with errorCount
                // 2 reports 10 and 8.
                viewModel.reportCloseupSyncFinish(
                    command.allCount,
                    command.allCount - command.errorCount
                )
            }
            HandleCloseupState.DOWNLOADERROR.value -> {
            }
            HandleCloseupState.DOWNLOADING.value -> {
                RsLog.logDefault("RsPoincareDeviceController ShootViewModel 开始下载文件 ${command.key}")
                // An index of -1 ends handling before any model is built or rendered.
                if (command.index == -1) {
                    return
                }

                val closeupModel = DeviceCloseupModel(command.key)
                closeupModel.isHandle = true
                closeupModel.index = command.index
                closeupModel.position = command.position
                closeupModel.rotate = command.rotate
                closeupModel.url = command.photoPath
                closeupModel.timestamp = command.timestamp
                // The point is rendered only when replaceDeviceCloseup returns true, which keeps
                // the view in step with the project data.
                if (viewModel.projectDataModel.replaceDeviceCloseup(closeupModel)) {
                    viewModel.renderViewModel.addDeviceCloseupPoint(closeupModel)
                }
            }
        }
    }
}
