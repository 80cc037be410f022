/*
 * Counts down ten seconds, ticking every 100 ms, and turns the elapsed time into a percentage from
 * 0 to 100. Values 1, 51 and 99 trigger the dialog's three stages, and the dialog is dismissed
 * when the timer finishes. align must be set before start.
 */
package com.lansaren.android.module.galois.dialogs

import android.os.CountDownTimer

/**
 * 矫正进度测试 Timer
 */
class AlignProgressTestTimer protected constructor() : CountDownTimer(1000L * 10, 1000L * 10 / 100) {
    lateinit var align : AlignProgressDialog

    override fun onFinish() {
        align.dismiss2()
    }

    override fun onTick(millisUntilFinished: Long) {
        val totalProgress = 100F
        // For example, 4,900 ms left gives 100 - 49 = 51, which triggers stage two.
        val _time = totalProgress - millisUntilFinished / 10000F * totalProgress
        val time = _time.toInt()
        if (time == 99) {
            align.showStageThree()
        }
        if (time == 51) {
            align.showStageTwo()
        }
        if (time == 1) {
            align.showStageOne()
        }
    }
}
