/*
 * A guide screen that counts down on its OK button and closes itself when the count runs out. A
 * `Timer` with a 1000 ms setting drives the count: five ticks show 5 down to 1, and the sixth
 * tick, with `remainingSeconds` at 0, stops the timer and finishes. The back and OK buttons take
 * the same stop-then-finish path early.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.Timer
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R

class GenerateVRGuideActivity : BaseRsActivity() {

    /**
     * Starts at 5 and is decremented after every tick, including the one that finishes the screen,
     * which leaves it at -1.
     */
    private var remainingSeconds: Int = 5

    val countdownTimer: Timer = Timer(1000L)

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_vr_guide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(com.calroto.android.R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                stopAndFinish()
            }
        })

        findViewById<View>(R.id.tv_ok).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                stopAndFinish()
            }
        })

        countdownTimer.callback = object : Timer.Callback {
            override fun onTick() {
                if (remainingSeconds > 0) {
                    findViewById<TextView>(R.id.tv_ok).setText(
                        getString(
                            R.string.rs_app_text_generate_vr_guide_ok,
                            remainingSeconds
                        )
                    )
                } else {
                    stopAndFinish()
                }

                remainingSeconds = remainingSeconds - 1
            }
        }
        countdownTimer.start()
    }

    /**
     * Stops the timer before finishing, so the tick callback does not keep firing after the screen
     * is closed.
     */
    private fun stopAndFinish() {
        countdownTimer.stop()
        finish()
    }
}
