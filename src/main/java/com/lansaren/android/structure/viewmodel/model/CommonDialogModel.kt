/*
 * Describes a dialog: title, message, optional negative and positive ButtonModels, and optional
 * LiveData toggling each button's visibility.
 */
package com.lansaren.android.structure.viewmodel.model

import androidx.lifecycle.MutableLiveData

// 对 底部和中间弹窗的 Model 的抽象
class CommonDialogModel {
    var title: String = ""
    var message: String = ""
    var negativeButton: ButtonModel? = null
    var positiveButton: ButtonModel? = null
    // 外面点击是否消失
    var touchOutside: Boolean = true
    /**
     * Defaults to false, while touchOutside defaults to true.
     */
    var cancelable: Boolean = false

    // 是否显示左右按钮
    var positiveVisible: MutableLiveData<Boolean>? = null
    var negativeVisible: MutableLiveData<Boolean>? = null
}
