/*
 * Popup window type that adds no members to RsPopupWindow.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import com.lansaren.android.widget.RsPopupWindow

class ConnectDetailWindow(context: Context) : RsPopupWindow(context) {
}
