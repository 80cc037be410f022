package com.lansaren.android.module.galois.fragments

import com.lansaren.android.logMessageSecond
import com.lansaren.android.module.galois.R
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.model.CaptureMode

/** "选择拍摄模式" 按钮点击回调 */
internal class ChooseCaptureModeAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        RsUiChooseDialog(port.requireContext()).apply {
            setCancelButton(port.getString(R.string.rs_text_cancel), onCancelChoose)
            // The help entry shows only when the port URL is non-empty.
            setHelperVisible(!ShootFragPort.getPortUrl(port).isNullOrEmpty())
            setOnHelperClicked(helperClickHandler(port))
            setConfirmButton(port.getString(R.string.rs_text_confirm)) { chooseDialog ->
                val item = chooseDialog.selectedItem()
                // With nothing selected, confirm only closes the dialog.
                if (item != null) {
                    logMessageSecond("选择模式 ${item.name} ${item.type}")
                    // The chosen mode is compared by name, but the preselected entry below is
                    // matched by id. Picking the current mode again changes nothing and shows no
                    // toast.
                    if (item.name != ShootFragPort.shootSettingModelOf(port).currentCaptureMode().name) {
                        // 模式变化时切换模式，并弹Toast
                        ShootFragPort.shootSettingModelOf(port).changeCaptureMode(CaptureMode(item.type, item.name, item.isSelected))
                        ToastUtil.showShortMessage(
                            String.format(
                                port.getString(R.string.rs_text_capture_mode_change_tip),
                                item.name
                            )
                        )
                    }
                }
                // The dialog closes on every confirm, whether or not the mode changed.
                chooseDialog.closeDialog()
            }
            val items = ArrayList<RsUiChooseDialog.ChooseItem>(ShootFragPort.shootSettingModelOf(port).captureModes().size)
            for (modelItem in ShootFragPort.shootSettingModelOf(port).captureModes()) {
                items.add(
                    RsUiChooseDialog.ChooseItem(
                        modelItem.name,
                        modelItem.id,
                        modelItem.id == ShootFragPort.shootSettingModelOf(port).currentCaptureMode().id
                    )
                )
            }
            // Only entries whose id equals the current mode's id start selected.
            setItems(items).showDialog()
        }
    }
}
