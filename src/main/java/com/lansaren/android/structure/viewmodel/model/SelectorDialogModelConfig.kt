/*
 * Caller-facing selector dialog settings: title, items and optional actions for the cancel, select
 * and confirm buttons.
 */
package com.lansaren.android.structure.viewmodel.model

class SelectorDialogModelConfig {
    // 取消选择
    var cancelAction: ((ButtonModel) -> Unit)? = null

    // 确认选择
    var selectAction: ((SelectButtonModel<SelectorData>) -> Unit)? = null

    var confirmAction: ((ButtonModel) -> Unit)? = null

    var title: String = ""
    var items = emptyList<SelectorData>()
}
