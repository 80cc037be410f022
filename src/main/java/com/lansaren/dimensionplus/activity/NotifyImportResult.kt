/*
 * Reports a successful import by passing null, meaning no exception, to the callback.
 */
package com.lansaren.dimensionplus.activity

internal suspend fun notifyImportResult(onImportResult: (Exception?) -> Unit) {
    onImportResult(null)
}
