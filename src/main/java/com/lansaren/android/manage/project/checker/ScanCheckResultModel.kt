package com.lansaren.android.manage.project.checker

/**
 * 检测结果模型
 * @param checkResult 当前检测的结果
 * @param errorCode 错误代号（0 代表成功）
 * @param errorMsg 错误信息
 * @param extraInfo 额外信息，主要用于 JsonCheckResultModel
 */
data class ScanCheckResultModel(
    val checkResult: ScanCheckResult,
    val errorCode: Int,
    val errorMsg: String,
    val extraInfo: String?
)
