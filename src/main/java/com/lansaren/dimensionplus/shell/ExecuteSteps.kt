/*
 * Callable that calls onStart, then runs each semicolon-separated command in order through
 * RsShell. The first failure stops the loop, RsShell having already called onFailed. onSuccess
 * runs only if every step succeeded, so for a;b;c a failing b skips c.
 */
package com.lansaren.dimensionplus.shell

import com.lansaren.android.log.RsLog

class ExecuteSteps(private val str:String,private val onStart:()->Unit,private val onSuccess:()->Unit,private val onFailed: (failedStr: String, cause: String) -> Unit) : () -> Unit {
    override fun invoke() {
        RsLog.logShell("executes $str")
        onStart()
        var success = true
        var cmds = str.split(";")
        for (cmd in cmds) {
            if (RsShell.execute(cmd){
                    failedStr,cause->
                    onFailed(failedStr,cause)
                }){
                success =  true
            }else{
                success = false
                break
            }
        }
        if (success){
            onSuccess()
        }

    }
}
