/*
 * Runs one command through the library Executable. A null exception returns true; otherwise
 * onFailed gets the command and the exception message, or an empty string, and false is returned.
 */
package com.lansaren.dimensionplus.shell

import com.lansaren.android.log.RsLog

object RsShell {
    fun execute(str:String,onFailed: (failedStr: String, cause: String) -> Unit):Boolean{
        RsLog.logShell("execute $str")
        val exception: Exception? = com.lansaren.android.shell.Executable(str).execute()
        if (exception == null) {
            return true
        } else {
            onFailed(str, exception.message ?: "")
        }
        return false
    }
}
