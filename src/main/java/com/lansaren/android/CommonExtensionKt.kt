@file:JvmName("CommonExtensionKt")

package com.lansaren.android

import android.os.Looper
import android.view.View
import androidx.annotation.StringRes
import com.lansaren.android.base.RsBase
import com.lansaren.android.execute.Executor
import com.lansaren.android.log.RsLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchCoroutine
import java.math.RoundingMode
import java.text.DecimalFormat

// ---------------------------------------------------------------- main thread

private fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * Runs block at once on the main thread, otherwise posts it to the main thread.
 */
fun runOnMainThread(block: () -> Unit) {
    if (isMainThread()) {
        block()
    } else {
        Executor.postToMain { block() }
    }
}

fun runOnUiThread(block: () -> Unit) = runOnMainThread(block)

fun runOnUi(block: () -> Unit) = runOnMainThread(block)

fun runOnMain(block: () -> Unit) = runOnMainThread(block)

fun mainThread(block: () -> Unit) = runOnMainThread(block)

/**
 * Always posts block to the main looper, even from the main thread, so it runs after the current
 * message.
 */
fun post(block: () -> Unit) {
    Executor.postToMain { block() }
}

fun wrapped(block: () -> Unit) = post(block)

fun linkedThreadMain(block: () -> Unit) = post(block)

fun around(block: () -> Unit) = post(block)

// ---------------------------------------------------------------- background

/**
 * Runs block on the shared pool of Executor.
 */
fun runOnBackground(block: () -> Unit) {
    Executor.execute(block)
}

fun runInBackground(block: () -> Unit) = runOnBackground(block)

fun runOnIoThread(block: () -> Unit) = runOnBackground(block)

fun runOnExecutor(block: () -> Unit) = runOnBackground(block)

fun runTask(block: () -> Unit) = runOnBackground(block)

fun runAsync(block: () -> Unit) = runOnBackground(block)

/**
 * Runs block on a new thread with the given name.
 */
fun runInThread(name: String, block: () -> Unit) {
    Thread({ block() }, name).start()
}

/**
 * Runs block on the calling thread; an exception is logged and not rethrown.
 */
fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        RsLog.logDefault("runSafely error e = ${e.message ?: e.cause?.message ?: ""}")
    }
}

/**
 * Runs block on the pool; an exception is logged.
 */
fun runLogged(block: () -> Unit) = runLoggedSafely(block)

/**
 * Starts a coroutine on the IO dispatcher, tied to no lifecycle.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun launch(block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launchCoroutine(Dispatchers.IO) { block() }

fun launchAsync(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

// ---------------------------------------------------------------- log

fun logMessage(msg: String) {
    RsLog.logDefault(msg)
}

fun logInfo(msg: String) {
    RsLog.info(msg)
}

fun logDebug(msg: String) {
    RsLog.debug(msg)
}

// ---------------------------------------------------------------- resources

fun getAppString(@StringRes resId: Int): String = RsBase.application.getString(resId)

fun getResString(@StringRes resId: Int): String = RsBase.application.getString(resId)

/**
 * dp to px with the system density, as dpToPx.
 */
fun dp(value: Int): Int = dpToPx(value.toFloat()).toInt()

fun dpToPx(dpValue: Int): Float = dpToPx(dpValue.toFloat())

fun Number.dpToPxInt(): Int = dpToPx(this.toFloat()).toInt()

fun Int.dp2pxInt(): Int = dpToPx(this.toFloat()).toInt()

val Int.dp2px2Int: Int
    get() = dpToPx(this.toFloat()).toInt()

/**
 * Two decimals, rounded half up: 2.0 gives "2", 1.234 gives "1.23".
 */
fun Number.toDecimalString(): String {
    val df = DecimalFormat("0.##")
    df.roundingMode = RoundingMode.HALF_UP
    return df.format(this.toDouble())
}

// ---------------------------------------------------------------- views

fun View.setVisible(visible: Boolean = true) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibilityState(visible: Boolean) = setVisible(visible)

fun View.setGone() {
    visibility = View.GONE
}

fun View.gone() = setGone()

/**
 * Click listener that drops repeat taps within SafeClickListener's interval.
 */
fun View.setSafeClickListener(block: (View) -> Unit) {
    setOnClickListener(SafeClickCallbackListener().apply { callback = block })
}
