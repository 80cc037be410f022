/*
 * Events the closeup list view model can post: checking cloud files for a scan, opening an item's
 * details, reporting whether any item is chosen, and showing or removing the shoot page.
 */
package com.ellario.android.viewmodel2.closeup.list

import com.lansaren.android.model.FromPage
import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class CloseupListViewEvent : BaseViewEvent() {
  data class CheckCloudFileEvent(val scanId: String, val nameList: List<String>) :
    CloseupListViewEvent()

  data class ClickDetailEvent(
    val name: String,
    val timestamp: Long,
    val fileSize: Long,
    val type: String
  ) :
    CloseupListViewEvent()

  data class HasCloseItemChooseEvent(val hasChoose: Boolean) : CloseupListViewEvent()
  data class ShowShootPage(val fromType: FromPage) : CloseupListViewEvent()
  object RemoveShootPage : CloseupListViewEvent()
}
