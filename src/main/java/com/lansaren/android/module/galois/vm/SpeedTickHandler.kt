package com.lansaren.android.module.galois.vm

import android.os.Handler
import android.os.Looper
import android.os.Message

// Recomputes the download speed on every tick and schedules the next tick.
class SpeedTickHandler(
    private val strategy: TarTransferTipVModel.Session.TarDownloadSpeedStrategy,
    looper: Looper
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Any other message code is ignored.
            0x3E8 -> {
                strategy.computeSpeed()
                // Rescheduling after each computation keeps ticks repeating every interval until
                // the pending message is removed.
                strategy.exeHandler.sendEmptyMessageDelayed(0x3E8, strategy.intervalMs)
            }
        }
    }
}
