/*
 * One row of the closeup list; downloadStatus stores a DownloadStatus integer value, not the enum
 * itself.
 */
package com.ellario.android.viewmodel2.closeup.list

/**
 * @description 详情列表页的view data
 */
data class CloseupListDataModel(
  val name: String,
  val scanId: String,
  val scanIndex: Int,
  var filePath: String,
  var downloadStatus: Int
) {
  enum class DownloadStatus(val value: Int) {
    DOWNLOADING(0),
    DOWNLOAD_SUCCESS(1),
    DOWNLOAD_FAILED(2),
  }
}
