/*
 * Declares the closed set of intents the closeup list screen can send, each a BaseIntent subclass,
 * so a handler's when expression can cover every case; the object cases carry no data.
 */
package com.ellario.android.viewmodel2.closeup.list

import androidx.annotation.Keep
import com.lansaren.android.structure.viewmodel.BaseIntent
import java.io.File

@Keep
sealed class CloseupListViewIntent : BaseIntent() {

    data class BindPageScanId(val scanId: String) : CloseupListViewIntent()

    data class ChangeState(val state: Int) : CloseupListViewIntent() {
        /**
         * These properties are declared in the body, so they stay out of equals, hashCode and
         * copy; ChangeState values with the same state compare equal whatever their texts.
         */
        var labelText: String = ""
        var detailText: String = ""
        var hintText: String = ""
    }

    data class DownLoadCloudFile(val scanId: String, val nameList: List<String>, val isRetry: Boolean) :
        CloseupListViewIntent()

    data class LinkCloseup(val nameList: List<String>) :
        CloseupListViewIntent()

    data class DeleteCloseupIntent(val filePath: String, val name: String, val scanId: String) :
        CloseupListViewIntent()

    data class ClickDetailIntent(val file: File) : CloseupListViewIntent()

    data class ChangeLinkScanIdIntent(val file: File) : CloseupListViewIntent()

    data class ClickButtonIntent(val clickName: Int) :
        CloseupListViewIntent()

    object ShootCloseup : CloseupListViewIntent()

    object HideChange : CloseupListViewIntent()

    data class HasCloseItemChoose(val hasChoose: Boolean) : CloseupListViewIntent()
}
