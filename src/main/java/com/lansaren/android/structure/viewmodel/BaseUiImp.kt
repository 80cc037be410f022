/*
 * Turns each BaseViewEvent into a UI effect on the held Context: a toast, a bottom dialog, a
 * choice list, a settings dialog or a plain lambda. Each dialog takes its text and callbacks from
 * the event's model, and button presses call back into that model. Only the common bottom dialog
 * is kept in a field, so a new one replaces one that is still showing.
 */
package com.lansaren.android.structure.viewmodel

import android.content.Context
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.structure.viewmodel.model.SelectorData
import com.lansaren.android.ui.dialog.PlySettingDialog
import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.utils.ToastUtil

class BaseUiImp(private val context: Context) {
    /**
     * Read once when the object is built; only whether it is empty matters, and that decides if
     * the selector dialog shows its helper entry.
     */
    private val helpText: String? = CaptureGlobal.getStringValue("galoissdk_capture_modeset_help")
    /**
     * Holds the last common dialog so the next ShowCommonDialog can close it first; the other
     * dialogs are not kept.
     */
    private var bottomDialog: RsUiCommonBottomDialog? = null
    fun onBaseViewEvent(viewEvent: BaseViewEvent) {
        when (viewEvent) {
            is BaseViewEvent.Toast -> {
                ToastUtil.showShortMessage(viewEvent.msg)
            }
            is BaseViewEvent.ShowCommonDialog -> {
                // Closes a previous dialog that is still showing and drops the reference, so this
                // path does not stack two common dialogs.
                bottomDialog?.takeIf { it.showing }?.apply {
                    dismiss3()
                    bottomDialog = null
                }
                bottomDialog = RsUiCommonBottomDialog(context)
                    .setTitle(viewEvent.commonDialogModel.title)
                    .setDesc(viewEvent.commonDialogModel.message)
                    .setCancelButton(viewEvent.commonDialogModel.positiveButton?.text ?: "") {
                        // Dismisses only when the positive button model exists and is enabled, yet
                        // its onClick runs on every press, even while disabled.
                        viewEvent.commonDialogModel.positiveButton?.let { press ->
                            if (press.enabled) {
                                it.dismiss3()
                            }
                        }
                        viewEvent.commonDialogModel.positiveButton?.onClick?.invoke()
                    }
                    .setConfirmButton(viewEvent.commonDialogModel.negativeButton?.text ?: "") {
                        // Same rule with the negative button model: dismiss when enabled, then
                        // call its onClick either way.
                        viewEvent.commonDialogModel.negativeButton?.let { press ->
                            if (press.enabled) {
                                it.dismiss3()
                            }
                        }
                        viewEvent.commonDialogModel.negativeButton?.onClick?.invoke()
                    }
                    .setCloseButton(viewEvent.commonDialogModel.touchOutside) {
                        // The close button only dismisses and calls neither button callback.
                        it.dismiss3()
                    }
                    .setCanceledOnTouchOutside(viewEvent.commonDialogModel.cancelable)
                    .setCancelEnabledSignal(signal = viewEvent.commonDialogModel.positiveButton?.enabledLiveData)
                    .setLoadingSignal(signal = viewEvent.commonDialogModel.negativeButton?.visibleLiveData)
                    .setDismissSignal(signal = viewEvent.commonDialogModel.positiveVisible)
                    .setCancelableSignal(signal = viewEvent.commonDialogModel.negativeVisible)
                bottomDialog?.show3()
            }
            is BaseViewEvent.ShowSelectorDialog -> {
                RsUiChooseDialog(context)
                    .setItems(
                        viewEvent.selectorDialogModel.items.map {
                            // The tag keeps the source SelectorData so the confirm handler can get
                            // it back through currentSelection.
                            RsUiChooseDialog.ChooseItem(it.name, "", it.selected, it.desc, it.selectable).apply {
                                tag = it
                            }
                        }
                    )
                    .setTitle(viewEvent.selectorDialogModel.title)
                    .setHelperVisible(!helpText.isNullOrEmpty())
                    .setOnHelperClicked {
                        // The helper entry reuses the confirm button model's onClick and is
                        // visible only when helpText is not empty.
                        viewEvent.selectorDialogModel.confirmButton.onClick.invoke()
                    }
                    .setCancelButton(viewEvent.selectorDialogModel.cancelButton.text) {
                        // Cancel only closes the dialog, and nothing is reported back.
                        dismiss3()
                    }
                    .setConfirmButton(viewEvent.selectorDialogModel.selector.text) {
                        dismiss3()
                        // Dismisses first, then reports the choice. With nothing selected the tag
                        // is null, and no choice is reported.
                        (currentSelection()?.tag as? SelectorData)?.let {
                            viewEvent.selectorDialogModel.selector.onSelect.invoke(it)
                        }
                    }.show3()
            }
            is BaseViewEvent.ShowPlySetting -> {
                viewEvent.plySettingModel.apply {
                    // density and pointScale are the dialog's starting values, and the change
                    // callbacks are passed on unchanged.
                    val dialog = PlySettingDialog(context, density, pointScale)
                    dialog.onDensityChange = onDensityChange
                    dialog.onPointScaleChange = onPointScaleChange
                    dialog.show3()
                }
            }
            is BaseViewEvent.ExecuteUi -> {
                // Runs the lambda with the Context as receiver, for UI work that has no event type
                // of its own.
                viewEvent.executeUi.invoke(context)
            }
        }
    }
}
