package com.lansaren.android.manage.project.checker

/**
 * 修复结果
 */
data class ScanRecoverResultModel(
    val success: Boolean,
    val checkResult: ScanCheckResultModel? = null,
    val errorCode: Int = 0,
    val errorMsg: String = "",
    val extraInfo: String? = null
)
