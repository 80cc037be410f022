/*
 * Runs a ten-second countdown and turns each tick's remaining time into a percentage. It advances
 * the attached dialog at 1, 51 and 99, then dismisses it when the countdown finishes.
 */
package com.lansaren.android.module.galois.views

import android.os.CountDownTimer

internal class AlignProgressTimer protected constructor() :
    CountDownTimer(1000L * 10, 1000L * 10 / 100) {
    lateinit var dialog: AutoAlignProgress

    override fun onTick(millisUntilFinished: Long) {
        // For example, 4,900 ms left gives 100 − 49 = 51.
        val progress = (100 - millisUntilFinished / (1000F * 10) * 100).toInt()

        if (progress == 99) {
            dialog.showFinishAlignProgress()
        }

        if (progress == 51) {
            dialog.showTwoToThreeProgress()
        }

        if (progress == 1) {
            dialog.showOneToTwoProgress()
        }
    }

    override fun onFinish() {
        dialog.dismiss2()
    }
}
