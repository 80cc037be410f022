/*
 * Extension helpers that tie LiveData and coroutines to a lifecycle or to the main thread. They
 * also resolve the ModuleScope that the view model factories pass to constructors, and they fall
 * back quietly on bad input.
 */
@file:JvmName("ExtensionKt")

package com.lansaren.android.structure

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.RsViewModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Activity 中使用 liveData
 */
fun <T> BaseActivity.observeInActivity(
    liveData: LiveData<T>,
    observer: Observer<in T>
) {
    // Passing the activity as LifecycleOwner stops delivery while the activity is inactive and
    // removes the observer when it is destroyed.
    liveData.observe(this, observer)
}

/**
 * Fragment 中使用 liveData
 */
fun <T> BaseFragment.observeInFragment(
    liveData: LiveData<T>,
    observer: Observer<in T>
) {
    liveData.observe(this, observer)
}

/**
 * RsViewModel 中启动协程
 */
fun RsViewModel.launchInViewModel(block: suspend CoroutineScope.() -> Unit): Job {
    // viewModelScope is cancelled when the view model is cleared, and that also cancels this job.
    return viewModelScope.launch { block() }
}

/**
 * 启动协程，block 切换到 Main 调度器执行
 */
fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job {
    return GlobalScope.launch {
        // The outer launch runs on GlobalScope's default dispatcher and block then runs on Main;
        // the job is not tied to any lifecycle.
        withContext(Dispatchers.Main) { block() }
    }
}

/**
 * 扩展方法，返回ModuleScope
 */
fun DialogFragment.getDialogModuleScope(): ModuleScope {
    // Only a BaseActivity host carries a moduleScope; requireActivity itself throws if the dialog
    // is not attached.
    if (requireActivity() is BaseActivity) {
        return (requireActivity() as BaseActivity).moduleScope
    } else {
        throw IllegalStateException("the activity of this fragment is not BaseActivity ")
    }
}

/**
 * 扩展方法，返回ModuleScope
 */
fun BaseActivity.getActivityModuleScope(): ModuleScope {
    return this.moduleScope
}

/**
 * 扩展方法，返回ModuleScope
 */
fun BaseFragment.getFragmentModuleScope(): ModuleScope {
    return this.moduleScope
}


/**
 * 获取服务类实例
 */
fun RsViewModel.lazyModuleServer(): Lazy<ModuleServer> = object : Lazy<ModuleServer> {
    private var cachedServer: ModuleServer? = null
    override val value: ModuleServer
        get() {
            // The !! turns a null server into a NullPointerException at the point of access.
            return cachedServer ?: moduleScope.server()!!
        }
    override fun isInitialized(): Boolean {
        return true
    }
}

/**
 * 如果协程还在运行，则通过 resume 恢复协程
 */
fun <T>CancellableContinuation<T>.resumeIfActive(value: T) {
    // Skips a continuation that is cancelled or already resumed, where resume would otherwise be
    // ignored or throw.
    if (isActive) {
        resume(value)
    }
}

/**
 * 字符串转为整数时间，解析失败时返回 0
 */
fun String.toTime(): Int {
    var result = 0
    try {
        // Example: "12" gives 12, while "1.5" or "99999999999" is logged and leaves the result at
        // 0.
        result = Integer.parseInt(this)
    } catch (e: Exception) {
        RsLog.logFormatted("shoot_log toTime error $this error:${e.message}")
    }
    return result
}
