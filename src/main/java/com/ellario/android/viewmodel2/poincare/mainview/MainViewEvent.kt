/*
 * Declares the one main view event, opening the help link.
 */
package com.ellario.android.viewmodel2.poincare.mainview

import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class MainViewEvent : BaseViewEvent() {
    /**
     * 打开帮助链接
     */
    object OpenHelperUrl : MainViewEvent()
}
