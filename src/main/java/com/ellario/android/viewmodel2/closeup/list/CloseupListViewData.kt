/*
 * View data for the closeup list, where changing the selected scan id, the list or the search text
 * calls update.
 */
package com.ellario.android.viewmodel2.closeup.list

import com.lansaren.android.structure.viewmodel.BaseViewData

/**
 * @description 详情列表页的view data
 */
class CloseupListViewData : BaseViewData() {
  var selectedScanId: String? = null
    set(value) {
      // Compares before assigning, so update runs only when the new value differs; setting an
      // equal value just rewrites the field.
      val isChanged = value != field
      field = value
      if (isChanged) {
        update()
      }
    }
  var dataList: List<CloseupListDataModel> = listOf()
    set(value) {
      // Uses list equality, so a new list with equal elements does not trigger update.
      val isChanged = value != field
      field = value
      if (isChanged) {
        update()
      }
    }
  var searchText: String = ""
    set(value) {
      val isChanged = value != field
      field = value
      if (isChanged) {
        update()
      }
    }
}
