/*
 * Sets the loading dialog's description to a file-decompression progress message.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.widget.CommonLoadingDialog

internal suspend fun CommonLoadingDialog.showUnpackingDesc() {
    showDesc("文件解压中...")
}
