/*
 * Sets the loading dialog's description to a point-cloud generation progress message.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.widget.CommonLoadingDialog

internal suspend fun CommonLoadingDialog.showGeneratingDesc() {
    showDesc("生成点云中...")
}
