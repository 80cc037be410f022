/*
 * Caller-facing dialog settings. Instead of ButtonModels it carries optional actions that each
 * receive a ButtonModel, plus the same text, touch, cancel and visibility fields as
 * CommonDialogModel.
 */
package com.lansaren.android.structure.viewmodel.model

import androidx.lifecycle.MutableLiveData

// 只对外暴露的 弹窗 viewModel 配置
class CommonDialogModelConfig {
    var title: String = ""
    var message: String = ""
    var positiveAction: ((ButtonModel) -> Unit)? = null
    var negativeAction: ((ButtonModel) -> Unit)? = null

    // 外面点击是否消失
    var touchOutside: Boolean = true
    var cancelable: Boolean = false

    // 是否显示左右按钮
    var positiveVisible: MutableLiveData<Boolean>? = null
    var negativeVisible: MutableLiveData<Boolean>? = null
}
