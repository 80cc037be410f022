/*
 * A TimerTask that runs runnable, which must be assigned before the task fires.
 */
package com.lansaren.android.utils

import java.util.TimerTask

class ExecuteIgnoreTask : TimerTask() {
    lateinit var runnable:() ->Unit
    override fun run() {
        runnable.invoke()
    }
}
