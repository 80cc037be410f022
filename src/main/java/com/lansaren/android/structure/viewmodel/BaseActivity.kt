/*
 * A base activity that wires a view model into a one-way flow. The UI sends intents to
 * handleIntent. The view model's state, event, data and base-event LiveData are observed in
 * onCreate and routed to renderState, handleEvent, renderData and dispatchViewEvent. The view
 * model is built by the subclass on first access and bound to this activity's viewModelStore.
 */
package com.lansaren.android.structure.viewmodel

import android.os.Bundle
import com.lansaren.android.structure.activity.BaseShootActivity

/**
 *
 * 页面基类
 * 参考mvi，使mvvm具有单向数据流的能力
 *
 *
 */
abstract class BaseActivity<VM : BaseViewModel<state, data, event, intent>,
        state : BaseViewState, data : BaseViewData, event : BaseViewEvent, intent : BaseIntent
        > : BaseShootActivity() {

    val uiImp: BaseUiImp by lazy { BaseUiImp(this) }

    abstract fun createViewModel(): VM

    val viewModel: VM by lazy {
        val vm = createViewModel()
        vm.bindStore(viewModelStore)
        return@lazy vm
    }

    /**
     * 获取ViewState数据快捷方式,建议UI层尽量避免直接使用ViewState数据
     */
    val viewState: state by lazy {
        // The lazy delegate casts once, on first read. If the view model later assigns a different
        // currentState, this property still holds the object read then.
        @Suppress("UNCHECKED_CAST")
        viewModel.currentState as state;
    }

    /**
     * 获取ViewData数据快捷方式。
     */
    val viewData: data by lazy {
        @Suppress("UNCHECKED_CAST")
        viewModel.currentData as data;
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observation begins in onCreate, so createViewModel and bindStore run here at the latest.
        viewModel.stateLiveData.observe(this) {
            renderState(it)
        }

        viewModel.eventLiveData.observe(this) {
            handleEvent(it)
        }

        viewModel.dataLiveData.observe(this) {
            renderData(it)
        }

        viewModel.baseEvents.observe(this) {
            dispatchViewEvent(it)
        }
    }

    /**
     * 渲染viewState数据，让UI层有变化可绘制
     * 尽量不在这里做耗性能的操作（postWrapped）
     * 目前ViewState的变化仅用于部分UI的变化，例如显隐，不会响应更新数据改数据
     */
    abstract fun renderState(state: state)

    /**
     * 处理ViewEvent数据，实现类似mvi中的ViewEvent处理
     */
    abstract fun handleEvent(event: event)

    /**
     * viewData中数据变化UI层回调。
     * 此处改动耗时
     */
    abstract fun renderData(data: data)

    /**
     * UI层调用此发送intent信号驱动数据变化
     */
    fun sendIntent(intent: intent) {
        viewModel.handleIntent(intent)
    }


    /**
     * BaseViewModel中观察到dispatchViewEvent信号后的回调，
     * 目前默认此操作在uiImpl中处理
     */
    open fun dispatchViewEvent(viewEvent: BaseViewEvent) {
        // By default, base events go to a BaseUiImp created on first use with this activity.
        uiImp.onBaseViewEvent(viewEvent)
    }


}
