/*
 * Timer task that on each run passes an invalidate of progressBar to Executor.instance.postToMain;
 * progressBar must be assigned before it first runs.
 */
package com.lansaren.android.module.pan.views

import com.lansaren.android.execute.Executor
import java.util.TimerTask

class RedrawTask : TimerTask() {
    lateinit var progressBar: ShootProgressBar

    override fun run() {
        Executor.instance.postToMain { redraw(progressBar) }
    }

    companion object {
        private fun redraw(progressBar: ShootProgressBar) {
            progressBar.invalidate()
        }
    }
}
