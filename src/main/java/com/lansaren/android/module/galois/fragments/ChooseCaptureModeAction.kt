/*
 * Opens a single-choice dialog that lists the settings model's available capture modes with the
 * current mode pre-marked. On confirm, a newly picked mode is written back to the settings and a
 * toast names it. Cancel goes to a shared dismiss chooser, and the helper link goes to a
 * help-click handler bound to the port. The pre-mark matches modes by id, while the change check
 * on confirm compares names.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.logMessageSecond
import com.lansaren.android.module.galois.R
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.model.CaptureMode

/** "选择拍摄模式" 按钮点击回调 */
internal class ChooseCaptureModeAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        // Classic until a mode is chosen (the settings hold none before that).
        val current = port.galoisShootSettingModel.getCaptureMode().value ?: CaptureMode.classicMode()
        RsUiChooseDialog(port.requireContext()).apply {
            setCancelButton(port.getString(R.string.rs_text_cancel), ShootFragPortDismissChooser)
            // The help entry shows only when the capture-mode help URL is non-empty.
            setHelperVisible(!port.pendingProjectId.isNullOrEmpty())
            setOnHelperClicked(ShootFragPortHelpClick(port))
            setConfirmButton(port.getString(R.string.rs_text_confirm)) {
                val chooseDialog = this
                val item = chooseDialog.selectedItem
                if (item != null) {
                    logMessageSecond("选择模式 ${item.name} ${item.type}")
                    // Because the comparison is by name, confirming the already active mode only
                    // logs and dismisses, with no settings write and no toast.
                    if (item.name != current.name) {
                        // 模式变化时切换模式，并弹Toast
                        port.galoisShootSettingModel.setCaptureMode(CaptureMode(item.type, item.name, item.selected))
                        ToastUtil.showShortMessage(
                            String.format(
                                port.getString(R.string.rs_text_capture_mode_change_tip),
                                item.name
                            )
                        )
                    }
                }
                chooseDialog.dismiss3()
            }
            // The list is sized to the mode count up front; the available modes are fetched once
            // for the capacity and again for the loop.
            val items = ArrayList<RsUiChooseDialog.ChooseItem>(port.galoisShootSettingModel.getAvailableCaptureModes().size)
            for (modelItem in port.galoisShootSettingModel.getAvailableCaptureModes()) {
                items.add(
                    RsUiChooseDialog.ChooseItem(
                        modelItem.name,
                        modelItem.id,
                        modelItem.id == current.id
                    )
                )
            }
            setItems(items).show3()
        }
    }
}
