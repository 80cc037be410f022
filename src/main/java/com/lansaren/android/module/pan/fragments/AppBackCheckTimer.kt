/*
 * Polls every 100 ms for up to ten seconds and, once the activity leaves the foreground, cancels
 * the fragment's check timer and the shoot with error 400010.
 */
package com.lansaren.android.module.pan.fragments

import android.os.CountDownTimer
import com.lansaren.android.model.RsException

class AppBackCheckTimer(
    private val frag: PanShootFrag
) : CountDownTimer(10 * 1000, 100) {
    override fun onTick(millisUntilFinished: Long) {
        if (!frag.activity.isFragActivityForeground()) {
            frag.checkAppBackTimer.cancel()
            frag.panDeviceVModel.cancelShoot(RsException(400010, "后台状态"))
        }
    }

    override fun onFinish() {
    }
}
