/*
 * Each run hands progressBar.invalidate() to Executor.instance.postToMain, so progressBar must be
 * set before the task is scheduled.
 */
package com.lansaren.android.module.galois.views

import com.lansaren.android.execute.Executor
import java.util.TimerTask

class ProgressbarBottonLoadingTask : TimerTask() {

    lateinit var progressBar: ProgressbarBotton
    override fun run() {
        Executor.instance.postToMain { progressBar.invalidate() }
    }
}
