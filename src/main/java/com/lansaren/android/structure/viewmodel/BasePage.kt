/*
 * The fragment form of the activity base. It lazily builds the view model and binds it to the host
 * activity's viewModelStore. In onViewModelAvailable it observes the same four LiveData streams
 * and routes them to renderState, handleEvent, renderData and dispatchViewEvent. sendIntent logs
 * each intent before passing it to handleIntent.
 */
package com.lansaren.android.structure.viewmodel

import android.view.View
import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.activity.BaseFragment

/**
 *
 * fragment化开发方式。
 *
 *
 */
abstract class BasePage<VM : BaseViewModel<state, data, event, intent>,
        state : BaseViewState, data : BaseViewData, event : BaseViewEvent,
        intent : BaseIntent> : BaseFragment() {
    /**
     * requireContext throws when the fragment is not attached, so the first use must happen while
     * it is attached.
     */
    val uiImp: BaseUiImp by lazy { BaseUiImp(requireContext()) }

    abstract fun createViewModel(): VM

    val viewModel: VM by lazy {
        var vm = createViewModel();
        //bindStore(requireActivity().viewModelStore)绑定的是activity的生命周期
        vm.bindStore(requireActivity().viewModelStore)
        // The store belongs to the activity, so fragments of one activity that call bindStore
        // share its ViewModelStore.
        return@lazy vm
    }

    /**
     * 获取ViewState数据快捷方式,建议UI层尽量避免直接使用ViewState数据
     */
    val viewState: state by lazy {
        // The lazy delegate casts once and keeps that object, even if currentState is later
        // replaced.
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

    /**
     * UI层调用此发送intent信号驱动数据变化
     */
    fun sendIntent(intent: intent) {
        RsLog.logDefault("--------------sendIntent $intent")
        viewModel.handleIntent(intent)
    }

    override fun onViewModelAvailable(view: View) {
        // The fragment itself is the lifecycle owner, so these observers stay registered until the
        // fragment is destroyed.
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
     * BaseViewModel中观察到dispatchViewEvent信号后的回调，
     * 目前默认此操作在uiImpl中处理
     */
    open fun dispatchViewEvent(viewEvent: BaseViewEvent) {
        // By default, base events go to a BaseUiImp built from the context of the attached
        // fragment.
        uiImp.onBaseViewEvent(viewEvent)
    }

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
     * 渲染viewState数据，让UI层有变化可绘制
     * 尽量不在这里做耗性能的操作（postWrapped）
     * 目前ViewState的变化仅用于部分UI的变化，例如显隐，不会响应更新数据改数据
     */
    abstract fun renderState(state: state)


}
