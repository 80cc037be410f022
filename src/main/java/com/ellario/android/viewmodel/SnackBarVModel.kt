package com.ellario.android.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.Timer
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * SnackBar 管理 ViewModel
 * 
 * 负责管理 SnackBar 的显示队列、自动消失和用户交互：
 * - [showSnackBar]: 显示新的 SnackBar，加入队列
 * - [dismissByCloseClicked]: 用户点击关闭按钮
 * - [dismissForce]: 强制清理所有 SnackBar
 * - [snackBarState]: 获取当前显示的 SnackBar 状态
 * - [uiDismissReason]: 获取关闭原因的监听器
 * - [snackBarVisible]: 获取 SnackBar 显示状态
 * 
 * 支持队列式管理，同一时间只显示一个 SnackBar
 */
@Keep
class SnackBarVModel(scope: ModuleScope) : RsViewModel(scope) {

    /**
     * SnackBar 可见状态
     */
    private val _snackBarVisible: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val snackBarVisible: LiveData<Boolean> by lazy { _snackBarVisible }

    /**
     * 当前显示的 SnackBar 状态
     */
    private val _snackBarState: MutableLiveData<SnackBarStateModel?> by lazy {
        MutableLiveData<SnackBarStateModel?>()
    }
    val snackBarState: LiveData<SnackBarStateModel?> by lazy { _snackBarState }

    /**
     * SnackBar 关闭原因监听器
     */
    val uiDismissReason: MutableLiveData<Pair<SnackBarStateModel?, Int>> by lazy { MutableLiveData() }

    /**
     * SnackBar 队列
     */
    private val snackbarQueue: LinkedList<SnackBarStateModel> = LinkedList<SnackBarStateModel>()

    /**
     * 当前显示的 SnackBar
     */
    private var currentSnackbar: SnackBarStateModel? = null
    /**
     * 自动消失定时器映射
     */
    private val showTimerMap: MutableMap<String?, Timer?> = LinkedHashMap<String?, Timer?>()

    /**
     * SnackBar 状态数据类
     * 
     * @param level 警告级别
     * @param type SnackBar 类型
     * @param style 显示样式
     * @param title 标题
     * @param desc 描述
     * @param showDurationMs 显示时长（毫秒）
     * @param richText 富文本内容
     * @param richTextClickBlock 富文本点击回调
     * @param closeClickBlock 关闭按钮点击回调
     * @param btn 按钮文本
     * @param btnClickBlock 按钮点击回调
     */
    @Keep
    data class SnackBarStateModel(val level: Int? = null,
                                  val type: String,
                                  val style: SnackBarStyle = SnackBarStyle.TYPE_ORANGE,
                                  val title: String,
                                  val desc: String,
                                  var showDurationMs: Long = 7000,
                                  val richText: String = "",
                                  val richTextClickBlock: (() -> Unit)? = null,
                                  val closeClickBlock: (() -> Unit)? = null,
                                  val btn: String = "",
                                  val btnClickBlock: (() -> Unit)? = null)
    
    /**
     * SnackBar 样式枚举
     */
    enum class SnackBarStyle(val type: Int) {
        TYPE_ORANGE(1),
        TYPE_BLACK(2)
    }
    
    /**
     * 警告级别枚举
     */
    enum class Level(val level: Int) {
        Toast(0),
        Warning(1),
        Error(2)
    }

    /**
     * 显示 SnackBar
     * 
     * 将 SnackBar 加入队列，如果当前没有显示的 SnackBar，则立即显示
     * 
     * @param snackBarStateModel 要显示的 SnackBar 状态
     */
    fun showSnackBar(snackBarStateModel: SnackBarStateModel) {
        snackbarQueue.add(snackBarStateModel)
        // While a SnackBar is showing, new ones only wait in the queue. They are shown when the
        // timer expires or the user closes the current one.
        if (currentSnackbar == null) {
            showNextSnackbar()
        }
    }

    /**
     * 显示下一个 SnackBar
     * 
     * 从队列中取出下一个 SnackBar 并开始显示，设置自动消失定时器
     */
    private fun showNextSnackbar() {
        if (!snackbarQueue.isEmpty()) {
            // The queue is first in, first out.
            val snackbar: SnackBarStateModel = snackbarQueue.removeFirst()
            currentSnackbar = snackbar
            // setValue must run on the main thread, so showSnackBar and the dismiss methods must
            // too.
            _snackBarState.value = snackbar

            // 每种类型都有各自的定时器
            showTimerMap.get(snackbar.type)?.stop()
            // Timers are keyed by type. The old timer for this type is stopped first, or it could
            // fire later and dismiss the new SnackBar early. With the default showDurationMs of
            // 7000, the SnackBar closes after seven seconds unless closed sooner.
            showTimerMap[snackbar.type] = Timer(snackbar.showDurationMs)
            showTimerMap[snackbar.type]?.setCallback(object : Timer.Callback {
                override fun onTick() {
                    // Reason code 3 marks expiry by timer. postValue delivers later on the main
                    // thread, so observers may see the next state before this reason.
                    uiDismissReason.postValue(Pair(snackbar, 3))
                    showTimerMap[snackbar.type]?.stop()
                    showTimerMap[snackbar.type] = null

                    if (snackbarQueue.isEmpty()) {
                        currentSnackbar = null
                        _snackBarState.value = null
                    } else {
                        currentSnackbar = null
                        showNextSnackbar()
                    }
                }

            })

            showTimerMap[snackbar.type]?.startDelayed(snackbar.showDurationMs)
        }
    }

    /**
     * 用户点击关闭按钮
     * 
     * 关闭当前 SnackBar，并尝试显示队列中的下一个
     */
    fun dismissByCloseClicked() {
        // Reason code 2 marks a close click. If nothing is showing, this posts a null model with
        // code 2.
        uiDismissReason.postValue(Pair(_snackBarState.value, 2))

        _snackBarState.value?.let {
            showTimerMap[it.type]?.stop()
            showTimerMap[it.type] = null
        }

        if (snackbarQueue.isEmpty()) {
            currentSnackbar = null
            _snackBarState.value = null
        } else {
            currentSnackbar = null
            showNextSnackbar()
        }
    }

    /**
     * 强制清理所有 SnackBar
     * 
     * 清空队列、停止所有定时器、清除当前显示状态
     */
    fun dismissForce() {
        _snackBarState.value = null
        // Loops over a copy so entries can be set to null while walking the map. Keys stay in the
        // map with null timers, and no dismiss reason is posted.
        showTimerMap.toMap().forEach { (k, v) ->
            v?.stop()
            showTimerMap[k] = null
        }
        currentSnackbar = null
        snackbarQueue.clear()
    }
}
