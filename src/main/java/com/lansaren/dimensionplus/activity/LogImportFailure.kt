/*
 * Logs an import failure with its stack trace, then passes the exception to the result callback.
 */
package com.lansaren.dimensionplus.activity

import android.util.Log

import com.lansaren.android.log.RsLog

internal suspend fun logImportFailure(e: Exception, onImportResult: (Exception?) -> Unit) {
    RsLog.logDefault("--------导入失败 $e ${e.message} ${Log.getStackTraceString(e)}")
    onImportResult(e)
}
