/*
 * Runs a block and re-runs it on a timer until a result, error or completion cancels the timer,
 * giving up with a TimeoutException once count retries are used. execute invokes the block at once
 * and posts a delayed message on a Handler bound to the calling thread's looper, or the main
 * looper if there is none. Each time that message fires uncancelled, it re-invokes the block,
 * bumps retryCount and reschedules with timeout(retryCount). onResult, onError and onComplete all
 * remove pending messages, but only onComplete resets retryCount. Equality and hashing use only
 * timeout and count.
 */
package com.lansaren.android

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lansaren.android.log.RsLog
import java.util.concurrent.TimeoutException

class TimeoutInvokeInterceptor<T>(
    private val timeout: (retryCount: Int) -> Long, /* 每次回调的时间提供者 */
    private val count: Int /* 调用次数 */
) : InvokeRsFunctionInterceptor<T>() {

    private var handler: Handler? = null
    private var retryCount = 0

    override fun execute(
        block: () -> Unit,
        onException: (e: Throwable) -> Unit
    ) {
        // Cancels the timer left by any earlier execute so only one retry chain runs at a time.
        handler?.removeCallbacksAndMessages(null)
        handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                RsLog.logDefault("TimeoutInvokeInterceptor $tag invoke timeout count = ${count} retriedCount = ${retryCount}")
                // With count = 2 the block runs three times, once at execute and once after each
                // of the first two timeouts; the third firing reports a TimeoutException instead.
                if (retryCount >= count) {
                    onException(TimeoutException("$tag invoke timeout count = ${count} retriedCount = ${retryCount}"))
                    return
                }
                block.invoke()
                retryCount++
                RsLog.logDefault("TimeoutInvokeInterceptor $tag invoke count = ${count} retriedCount = ${retryCount}")
                handler?.sendEmptyMessageDelayed(1000, timeout(retryCount))
            }
        }
        block.invoke()
        RsLog.logDefault("TimeoutInvokeInterceptor $tag invoke count = ${count} retriedCount = ${retryCount}")
        // The first wait is timeout(retryCount), which is timeout(0) after construction or
        // onComplete, since only onComplete resets the counter.
        handler?.sendEmptyMessageDelayed(1000, timeout(retryCount))
    }

    override fun onError(exception: Throwable) {
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onResult(result: T) {
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onComplete() {
        handler?.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeoutInvokeInterceptor<*>) return false

        if (timeout != other.timeout) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same two fields that equals compares, so equal instances get equal hashes.
        var result = timeout.hashCode()
        result = 31 * result + count.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimeoutInvokeInterceptor(timeout=$timeout, count=$count)"
    }


}
