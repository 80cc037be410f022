/*
 * Sets the loading dialog's description to a file-parsing progress message.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.widget.CommonLoadingDialog

internal suspend fun CommonLoadingDialog.showParsingDesc() {
    showDesc("文件解析中...")
}
