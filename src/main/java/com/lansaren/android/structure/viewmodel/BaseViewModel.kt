/*
 * Gives screens a view model that keeps one state object and one data object in LiveData, and
 * sends one-off events on two separate streams. The subclass creates state and data on first
 * access. Each is bound back to its own LiveData, so its update() republishes the same instance,
 * and it becomes that LiveData's first value. The UI calls dispatchIntent, which hands the intent
 * to handleIntent, where the subclass changes state or data or calls postEvent. The show helpers
 * build toast, dialog and ply-setting models from config blocks and emit them on baseEvents.
 */
package com.lansaren.android.structure.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lansaren.android.base.RsBase
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.SingleLiveData
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig
import com.lansaren.android.structure.viewmodel.model.PlySettingModel
import com.lansaren.android.structure.viewmodel.model.PlySettingModelConfig
import com.lansaren.android.structure.viewmodel.model.SelectButtonModel
import com.lansaren.android.structure.viewmodel.model.SelectorData
import com.lansaren.android.structure.viewmodel.model.SelectorDialogModel
import com.lansaren.android.structure.viewmodel.model.SelectorDialogModelConfig
import com.lansaren.android.structure.viewmodel.model.SnackBarModel

/**
 * 事件：一次性信号的单向传递
 * 作用：单次操作，如显示Toast、对话框
 *
 * 数据：需要在UI展示的值
 *
 * 状态：intent 经 [handleIntent] 处理，引发事件传递和数据改变
 */
abstract class BaseViewModel<state : BaseViewState, data : BaseViewData, event : BaseViewEvent, intent : BaseIntent>(moduleScope: ModuleScope) :
    RsViewModel(moduleScope), IActionOwner {

    /**
     * user:  no public
     */
    private val stateSource: MutableLiveData<state> by lazy {

        // Built on the first read of stateLiveData or currentState. Because setValue is called
        // here, that first read has to happen on the main thread, as LiveData requires.
        MutableLiveData<state>().also { stateLiveData ->
            createState().also {
                // The lambda parameter shadows the property, so the state is bound to this local
                // MutableLiveData. Binding before setValue lets later update() calls reach it.
                it.bind(lazy { stateLiveData })
                stateLiveData.setValue(it)
            }
        }
    }

    /**
     * user:  no public
     */
    private val dataLiveDataRefValue: MutableLiveData<data> by lazy {

        // Same setup as the state source, applied to the data object from createData.
        MutableLiveData<data>().also { data ->
            createData().also {
                it.bind(lazy { data })
                data.setValue(it)
            }
        }

    }

    /**
     * user:  no public
     */
    private val eventSource: SingleLiveData<event> by lazy { SingleLiveData<event>() }

    /**
     * user:  no public
     */
    private val baseEventSource: SingleLiveData<BaseViewEvent> by lazy { SingleLiveData<BaseViewEvent>() }

    /**
     * 状态，发射
     */
    abstract fun createState(): state

    /**
     * 数据，发布
     */
    abstract fun createData(): data


    /**
     * Reached only through dispatchIntent here. Subclasses turn each intent into state or data
     * changes, or into events.
     */
    abstract fun handleIntent(intent: intent)

    /**
     * user:  UI
     */
    val stateLiveData: LiveData<state> by lazy { stateSource }

    /**
     * user:  UI
     */
    val dataLiveData: LiveData<data> by lazy { dataLiveDataRefValue }

    /**
     * user:  UI
     */
    val eventLiveData: LiveData<event> by lazy { eventSource }

    /** base events: toasts, dialogs and ply settings */
    val baseEvents: LiveData<BaseViewEvent> by lazy { baseEventSource }

    /**
     * Same object as this, with its full generic type.
     */
    val self: BaseViewModel<state, data, event, intent> = this


    /**
     * Captures the instance made by createState. update() republishes that same object, so fields
     * read here are the current values.
     */
    val currentState: state by lazy { stateLiveData.value!! }
    val currentData: data by lazy { dataLiveData.value!! }

    /**
     * get String from RsBase.application
     */
    fun getString2(@StringRes resId: Int): String {
        return RsBase.application.getString(resId)
    }

    /**
     * Removes this owner from ActionServiceProvider, pairing the register in onViewModelAvailable.
     */
    override fun onDestroy() {
        ActionServiceProvider.unregister(this)
    }

    /**
     * Reached once through bindStore's callOnceOnViewModelAvailable, so the view model registers
     * for actions after its store is bound.
     */
    override fun onViewModelAvailable() {
        ActionServiceProvider.register(this)
    }

    /**
     * Empty by default; subclasses override it to react to actions.
     */
    override fun handleAction(action: Action) {

    }

    fun dispatchIntent(intent: intent) {
        handleIntent(intent)
    }

    fun showToast(msg: String) {
        baseEventSource.setValue(BaseViewEvent.Toast(msg))
    }

    fun showPlySetting(function: PlySettingModelConfig.() -> Unit) {
        baseEventSource.setValue(BaseViewEvent.ShowPlySetting(buildPlySetting(function)))
    }

    /**
     * Runs the block on a fresh config first, then copies only the two callbacks into the model.
     */
    fun buildPlySetting(function: PlySettingModelConfig.() -> Unit): PlySettingModel {
        val plySettingModelConfig = PlySettingModelConfig()
        val plySettingModel = PlySettingModel()
        function.invoke(plySettingModelConfig)
        plySettingModel.onDensityChange = plySettingModelConfig.onDensityChange
        plySettingModel.onPointScaleChange = plySettingModelConfig.onPointScaleChange
        return plySettingModel
    }


    fun showCommonDialog(function: CommonDialogModelConfig.() -> Unit) {
        baseEventSource.setValue(BaseViewEvent.ShowCommonDialog(buildCommonDialog(function)))
    }

    /**
     * The button models exist before the block runs. Afterwards, each configured action is applied
     * to its button. A missing action leaves a default ButtonModel that is still attached to the
     * dialog.
     */
    fun buildCommonDialog(function: CommonDialogModelConfig.() -> Unit): CommonDialogModel {
        val commonDialogModelConfig = CommonDialogModelConfig()
        val commonDialogModel = CommonDialogModel()
        val positiveButton = ButtonModel()
        val negativeButton = ButtonModel()
        function.invoke(commonDialogModelConfig)
        commonDialogModelConfig.positiveAction?.invoke(positiveButton)
        commonDialogModelConfig.negativeAction?.invoke(negativeButton)
        commonDialogModel.title = commonDialogModelConfig.title
        commonDialogModel.message = commonDialogModelConfig.message
        commonDialogModel.cancelable = commonDialogModelConfig.cancelable
        commonDialogModel.touchOutside = commonDialogModelConfig.touchOutside
        commonDialogModel.positiveButton = positiveButton
        commonDialogModel.negativeButton = negativeButton
        commonDialogModel.positiveVisible = commonDialogModelConfig.positiveVisible
        commonDialogModel.negativeVisible = commonDialogModelConfig.negativeVisible
        return commonDialogModel
    }

    /**
     * Same order as buildCommonDialog: the block runs first, then the cancel, select and confirm
     * actions fill their buttons. Items pass through unchanged.
     */
    fun buildSelectorDialog(function: SelectorDialogModelConfig.() -> Unit): SelectorDialogModel {
        val selectorDialogModelConfig = SelectorDialogModelConfig()
        val selectorDialogModel = SelectorDialogModel()
        val cancelButton = ButtonModel()
        val selectButton = SelectButtonModel<SelectorData>()
        val confirmButton = ButtonModel()
        function.invoke(selectorDialogModelConfig)
        selectorDialogModelConfig.cancelAction?.invoke(cancelButton)
        selectorDialogModelConfig.selectAction?.invoke(selectButton)
        selectorDialogModelConfig.confirmAction?.invoke(confirmButton)
        selectorDialogModel.title = selectorDialogModelConfig.title
        selectorDialogModel.items = selectorDialogModelConfig.items
        selectorDialogModel.cancelButton = cancelButton
        selectorDialogModel.selector = selectButton
        selectorDialogModel.confirmButton = confirmButton
        return selectorDialogModel
    }

    /**
     * Unlike the other builders, nothing here emits the result. Text, action text, the shown flag
     * and the dismiss callback are copied after onAction fills the action button.
     */
    fun buildSnackBar(function: SnackBarModel.SnackBarConfig.() -> Unit): SnackBarModel {
        val snackBarConfig = SnackBarModel.SnackBarConfig()
        val snackBarModel = SnackBarModel()
        val actionButton = ButtonModel()
        function.invoke(snackBarConfig)
        snackBarConfig.onAction?.invoke(actionButton)
        snackBarModel.text = snackBarConfig.text
        snackBarModel.actionText = snackBarConfig.actionText
        snackBarModel.shown = snackBarConfig.shown
        snackBarModel.actionButton = actionButton
        snackBarModel.onDismiss = snackBarConfig.onDismiss
        return snackBarModel
    }

    fun showSelectorDialog(function: SelectorDialogModelConfig.() -> Unit) {
        baseEventSource.setValue(BaseViewEvent.ShowSelectorDialog(buildSelectorDialog(function)))
    }

    /**
     * Subclass events go to eventLiveData, apart from baseEvents, so the UI can observe the two
     * streams separately.
     */
    fun postEvent(event : event){
       eventSource.setValue(event)
    }

}
