package com.lansaren.android.module.material

/**
 * Pages of CloseupListPage (CloseupListViewState.page), as CloseupListViewModel handles them:
 * choose closeups for a scan, all closeups, the current scan's closeups, one closeup's detail.
 */
object CloseupListPageConfig {
    const val CLOSEUP_LIST_PAGE_CHOOSE = 0
    const val CLOSEUP_LIST_PAGE_ALL_SCAN = 1
    const val CLOSEUP_LIST_PAGE_CURRENT_SCAN = 2
    const val CLOSEUP_LIST_PAGE_DETAIL = 3
}
