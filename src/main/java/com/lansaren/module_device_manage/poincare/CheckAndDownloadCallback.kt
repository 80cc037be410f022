/*
 * Turns a file check-and-download progress callback with nullable arguments into a non-null form
 * and calls the wrapped function on every path. A module-level error is turned into an
 * RsException, so the caller handles only one error type. Missing values default to downloading
 * true, success false and zero counts.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException

class CheckAndDownloadCallback(
    private val function: (Boolean, Boolean, Int, Int, RsException?) -> Unit
) : (Boolean?, Boolean?, Int?, Int?, RsException?, ModuleException?) -> Unit {

    override fun invoke(
        isDownloading: Boolean?,
        isSuccess: Boolean?,
        current: Int?,
        total: Int?,
        exception: RsException?,
        moduleException: ModuleException?
    ) {
        // The module error is checked first, so it wins over any progress values or RsException
        // that come with it.
        when (moduleException) {
            null -> {
                when (exception) {
                    null -> {
                        if (isSuccess != true) {
                            RsLog.logDefault("checkAndDownloadAllProductFiles isSuccess false")
                        }
                        // Example: arguments (null, null, 3, null, null, null) reach the function
                        // as (true, false, 3, 0, null), after the unsuccessful result is logged.
                        function.invoke(isDownloading ?: true, isSuccess ?: false, current ?: 0, total ?: 0, null)
                    }
                    else -> {
                        RsLog.logDefault("checkAndDownloadAllProductFiles exception $exception")
                        function.invoke(isDownloading ?: true, isSuccess ?: false, current ?: 0, total ?: 0, exception)
                    }
                }
            }
            else -> {
                RsLog.logDefault("checkAndDownloadAllProductFiles moduleException $moduleException")
                // The module error's code and message become a new RsException, and the progress
                // values are reset to their defaults.
                function.invoke(true, false, 0, 0, RsException(moduleException.code, moduleException.msg))
            }
        }
    }
}
