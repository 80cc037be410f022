/*
 * Runs semicolon-separated command scripts one command at a time through Executable and reports
 * progress through callbacks.
 */
package com.lansaren.android.shell

import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely

object RsShell {
    fun execute(str: String, onFailed: (String, String) -> Unit): Boolean {
        RsLog.logShell("execute $str")
        // A new Executable is made for each command, so parsed fields never carry over between
        // commands.
        val ex = Executable(exe = str).execute()
        val message = ex?.message

        if (ex != null) {
            // The callback gets the original command text and the exception message, or an empty
            // string if the message is null.
            onFailed(str, message ?: "")
            return false
        } else {
            return true
        }
    }

    fun executeAll(
        str: String,
        onStart: () -> Unit,
        onFailed: (String, String) -> Unit,
        onSuccess: () -> Unit
    ) {
        runLoggedSafely {
            RsLog.logShell("executes $str")
            onStart()
            // "a; b" splits into "a" and " b"; Executable trims each part before parsing.
            val all = str.split(";")
            for (inn in all) {
                // Stops at the first failing command, so onSuccess is skipped after onFailed has
                // already been called.
                if (!execute(inn, onFailed)) {
                    return@runLoggedSafely
                }
            }
            onSuccess()
        }
    }
}
