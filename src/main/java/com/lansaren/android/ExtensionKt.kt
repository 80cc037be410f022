/*
 * Top-level helpers that Java sees as the class ExtensionKt. They cover logging through RsLog,
 * running blocks on Executor or Executor2, visibility and enabled-state changes on views, resource
 * lookups via RsBase.application, version comparison, dp conversion and float formatting. Every
 * block sent to an executor here first passes through wrapWithExceptionLog, so a throw is logged
 * with two stack traces and then rethrown.
 */
@file:JvmName("ExtensionKt")

package com.lansaren.android

import android.content.res.Resources
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.lansaren.android.base.RsBase
import com.lansaren.android.execute.Executor
import com.lansaren.android.execute.Executor2
import com.lansaren.android.livedata.MutableOneOffLiveData
import com.lansaren.android.livedata.OneTimeEvent
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ScreenUtils
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Logs msg with an empty tag; the Second, Third and Fourth variants below do the same.
 */
fun logMessageFirst(msg: String) {
    RsLog.logDefault("", msg)
}
fun logMessageSecond(msg: String) {
    RsLog.logDefault("", msg)
}

/**
 * The block is wrapped so a throw is logged before it propagates on the executor.
 */
fun runDelayed(delayMillis: Long, block: () -> Unit) {
    Executor.executeDelayed(delayMillis, wrapWithExceptionLog(block))
}

fun postWrapped(block: () -> Unit) = Executor.postToMain(
    Runnable(wrapWithExceptionLog(block))
)

fun View.showView() {
    this.visibility = View.VISIBLE
}

fun View.setVisibleOrGone(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

/**
 * Behaves exactly like setVisibleOrGone.
 */
fun View.setVisibleOrGoneByFlag(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.INVISIBLE
    }
}

/**
 * 测试代码执行时间
 */
fun wrapWithTiming(who: String, block: () -> Unit): () -> Unit {
    // Created when the wrapper is built, so its stack trace shows where the block was wrapped, not
    // where it ran. The end line and cost in milliseconds are only logged if the block returns
    // normally.
    val e = Throwable()
    return {
        try {
            val start = System.currentTimeMillis()
            RsLog.logDefault("------$who start")
            block()
            RsLog.logDefault("------$who end cost = ${System.currentTimeMillis() - start}")
        } catch (t: Throwable) {
            RsLog.logDefault("------$who block中发生异常，e = $t\n${Log.getStackTraceString(t)}" + "${Log.getStackTraceString(e)}")
            // Rethrowing keeps the failure visible to whoever runs the lambda; logging does not
            // swallow it.
            throw t
        }
    }
}

/**
 * Same two-trace logging as wrapWithTiming, without the timing lines.
 */
fun wrapWithExceptionLog(block: () -> Unit): () -> Unit {
    val e = Throwable()
    return {
        try {
            block()
        } catch (t: Throwable) {
            RsLog.logDefault("block中发生异常，e = $t\n${Log.getStackTraceString(t)}" + "${Log.getStackTraceString(e)}")
            throw t
        }
    }
}

fun getDimensionForScreen(@DimenRes portraitRes: Int, @DimenRes landscapeRes: Int): Float {
    return if (ScreenUtils.isPortrait()) getDimension(portraitRes) else getDimension(landscapeRes)
}

/**
 * Compares dot-separated parts as integers from left to right. Missing or non-numeric parts count
 * as 0, and equal versions return true. Example: "1.10" against "1.9" gives 1 = 1, then 10 > 9, so
 * true. "2.0" against "2" pads to 0 = 0 and returns true.
 */
fun isVersionAtLeast(version1: String, version2: String): Boolean {
    val parts1 = version1.split('.')
    val parts2 = version2.split('.')
    val maxLength = maxOf(parts1.size, parts2.size)
    for (i in 0 until maxLength) {
        val num1 = parts1.getOrNull(i)?.toIntOrNull() ?: 0
        val num2 = parts2.getOrNull(i)?.toIntOrNull() ?: 0
        if (num1 < num2) return false
        if (num1 > num2) return true
    }
    return true
}

/**
 * A shallow copy: the new list holds the same element references.
 */
fun <T> List<T>.copyList(): MutableList<T> {
    val newList = mutableListOf<T>()
    for (item in this) {
        newList.add(item)
    }
    return newList
}

/**
 * Leaves isEnabled unchanged, unlike setViewEnabled; 0.3 alpha only dims the view.
 */
fun View.disableView() {
    this.isFocusable = false
    this.isClickable = false
    this.alpha = 0.3F
}

fun View.enableView() {
    this.isFocusable = true
    this.isClickable = true
    this.alpha = 1F
}

fun View.setViewEnabled(isEnable: Boolean) {
    this.isFocusable = isEnable
    this.isClickable = isEnable
    this.alpha = if (isEnable) 1F else 0.3F
    this.isEnabled = isEnable
}

/**
 * Uses system display metrics, not the app's own resources. Example: at density 2.0, 16 dp gives
 * 32 px.
 */
fun dpToPx(dpValue: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dpValue,
        Resources.getSystem().displayMetrics
    )
}

/**
 * Truncates: 3 dp at density 1.5 is 4.5 px, returned as 4.
 */
fun dpToPxInt(dpValue: Int): Int = dpToPx(dpValue.toFloat()).toInt()

/**
 * Floors to one decimal and drops a trailing zero, with the default locale's separator. Examples:
 * 2.37f gives "2.3" and 2.0f gives "2".
 */
fun Float.formatOneDecimal(): String {
    val df = DecimalFormat("0.#")
    df.roundingMode = RoundingMode.FLOOR
    return df.format(this)
}

/**
 * Whole values print as integers. Values with one decimal use "0.#", and others are floored to two
 * decimals. Examples: 3.0f gives "3", 2.5f gives "2.5" (25 is not above 25), and 2.345f gives
 * "2.34". For a negative such as -1.5f, the first test fails, so the result is "-1".
 */
fun Float.formatFloatTrimmed(): String {
    return if (this > this.toInt()) {
        if (this * 10 > (this * 10).toInt()) {
            val df = DecimalFormat("0.##")
            df.roundingMode = RoundingMode.FLOOR
            df.format(this)
        } else {
            val df = DecimalFormat("0.#")
            df.roundingMode = RoundingMode.FLOOR
            df.format(this)
        }
    } else {
        this.toInt().toString()
    }
}

/**
 * Needs RsBase.application to be set; returns the dimension in pixels.
 */
fun getDimension(@DimenRes dimenRes: Int) = RsBase
    .application.resources.getDimension(dimenRes)

fun getString(@StringRes stringRes: Int) = RsBase
    .application.getString(stringRes)

fun View.setViewGone() {
    this.visibility = View.GONE
}

fun View.setViewInvisible() {
    this.visibility = View.INVISIBLE
}

/**
 * The extension and this function would compile to the same static JVM signature, so distinct JVM
 * names are required.
 */
@JvmName("showViewOf")
fun showView(view: View) = view.showView()

@JvmName("setViewGoneOf")
fun setViewGone(view: View) = view.setViewGone()

@JvmName("setViewInvisibleOf")
fun setViewInvisible(view: View) = view.setViewInvisible()

/**
 * 创建新实例的lazy委托属性
 */
fun <T> lazyInstance(initializer: () -> T): Lazy<T> {
    return NewInstanceLazyImpl(initializer)
}

fun <T> MutableOneOffLiveData<T>.postOneTimeEvent(t: T) {
    setValue(OneTimeEvent(t))
}

/**
 * 删除集合中满足条件的元素。
 *
 * @param filter 要删除的元素的过滤器。
 * @return 如果集合中的任何元素被删除，则为True。
 */
fun <E> removeWhere(list: MutableList<E>, filter: (E) -> Boolean): Boolean {
    // Removing through the iterator avoids skipping elements as indices shift. An empty list
    // returns false.
    val iterator = list.listIterator()
    var isRemoved = false
    while (iterator.hasNext()) {
        val element = iterator.next()
        if (filter(element)) {
            iterator.remove()
            isRemoved = true
        }
    }
    return isRemoved
}

/**
 * Failures inside the block are logged by the wrapper. This catch only sees exceptions escaping
 * Executor.execute on the calling thread, logging their message, else the cause's message, else
 * empty text.
 */
fun runLoggedWithCaller(caller: String, block: () -> Unit) {
    try {
        Executor.execute(wrapWithExceptionLog(block))
    } catch (e: Exception) {
        RsLog.logDefault("$caller 线程发生异常 e = ${e.message ?: e.cause?.message ?: ""}")
    }
}

fun runLoggedSafely(block: () -> Unit) {
    try {
        Executor.execute(wrapWithExceptionLog(block))
    } catch (e: Exception) {
        RsLog.logDefault("线程发生异常 e = ${e.message ?: e.cause?.message ?: ""}")
    }
}

/**
 * Same as runLoggedWithCaller but submits to Executor2, with an empty caller by default.
 */
fun runOnExecutor2Logged(caller: String = "", block: () -> Unit) {
    try {
        Executor2.execute(wrapWithExceptionLog(block))
    } catch (e: Exception) {
        RsLog.logDefault("$caller 线程发生异常 e = ${e.message ?: e.cause?.message ?: ""}")
    }
}

fun logMessageThird(msg: String) {
    RsLog.logDefault("", msg)
}
fun logMessageFourth(msg: String) {
    RsLog.logDefault("", msg)
}
