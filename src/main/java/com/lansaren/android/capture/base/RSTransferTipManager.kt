/*
 * Drives a transfer progress bottom dialog through three states (progress, error and finishing),
 * filling its title, description and buttons from models that a TransferTipDependency supplies.
 * Call show first: it creates and shows the dialog, then enters the progress state. Before that,
 * the state methods only record state, though showFinishingState still calls onFinished. While
 * progress is showing, the dependency's SpeedStrategy pushes description text into the dialog. The
 * strategy is stopped on error, on finishing, and when the dialog is destroyed.
 */
package com.lansaren.android.capture.base

import android.content.Context
import com.lansaren.android.model.RsException
import com.lansaren.android.ui.dialog.RsUiTransferProgressBottomDialog
import com.lansaren.android.utils.ToastUtil

class RSTransferTipManager(
    private val transferTipDependency: TransferTipDependency
) {

    /**
     * Set even when no dialog exists, so it always holds the last state requested.
     */
    var state = State.PROGRESS
    internal var dialog: RsUiTransferProgressBottomDialog? = null

    fun isShowing() = dialog?.isShowing ?: false
    fun dismiss() {
        dialog?.dismiss3()
    }

    fun onError(e: RsException) {
        showErrorState(e)
    }

    fun finish() {
        showFinishingState()
    }

    enum class State {
        PROGRESS, ERROR, FINISHING
    }

    fun showErrorState(e: RsException) {
        state = State.ERROR
        // With no dialog, only state changes: errorTip is not called and no toast appears.
        val dialog = dialog ?: return

        dialog.setState(RsUiTransferProgressBottomDialog.State.ERROR)
        // Stopped before the error text is set, so speed updates can't overwrite the description.
        transferTipDependency.speedStrategy().stop()

        val dataModel = transferTipDependency.errorTip(e)

        dialog.setTitle(dataModel.title)
        dialog.setDescription(dataModel.desc)

        dialog.setLeftButton(dataModel.leftButtionConfig.text) { dataModel.leftButtionConfig.action() }
        dialog.setRightButton(dataModel.rightButtionConfig.text) { dataModel.rightButtionConfig.action() }

        dialog.setCloseVisible(dataModel.showClose)

        dialog.refreshViews()

        // An empty toastText means no toast.
        if (dataModel.toastText.isNotEmpty()) {
            ToastUtil.showShortMessage(dataModel.toastText)
        }
    }

    fun showFinishingState() {
        state = State.FINISHING
        val dialog = dialog
        if (dialog != null) {
            dialog.setState(RsUiTransferProgressBottomDialog.State.FINISHING)
            transferTipDependency.speedStrategy().stop()

            val dataModel = transferTipDependency.finishingTip()

            dialog.setTitle(dataModel.title)
            // Description and both buttons are blanked so no progress or error content stays on
            // screen.
            dialog.setDescription("")

            dialog.setLeftButton("") {}
            dialog.setRightButton("") {}

            // The dialog dismisses itself once the finishing animation completes.
            dialog.playFinishing {
                dialog.dismiss3()
            }
            dialog.setCloseVisible(dataModel.showClose)
            dialog.refreshViews()
        }

        // Runs whether or not a dialog exists.
        transferTipDependency.onFinished()
    }

    fun showProgressState() {
        state = State.PROGRESS

        val dataModel = transferTipDependency.progressTip()

        // The progress label lets the updater below reach the dialog rather than the strategy,
        // which is the inner apply receiver.
        dialog?.apply progress@{
            setState(RsUiTransferProgressBottomDialog.State.PROGRESS)

            // Each entry into progress restarts the bar at zero.
            setProgress(0.0f)

            setTitle(dataModel.title)

            transferTipDependency.speedStrategy().apply {
                setUpdater {
                    this@progress.setDescription(it)
                    this@progress.refreshViews()
                }
                start()
            }

            setLeftButton(dataModel.buttonConfig.text) { dataModel.buttonConfig.action() }
            setRightButton("") {}
            setCloseVisible(dataModel.showClose)
            refreshViews()
        }
    }

    fun show(context: Context) {
        dialog = RsUiTransferProgressBottomDialog(context).apply {
            // Destroying the dialog stops speed updates and then tells the dependency.
            setOnDestroyListener {
                transferTipDependency.speedStrategy().stop()
                transferTipDependency.onDismiss()
            }
        }
        dialog?.show3()

        showProgressState()
    }

    fun setProgress(progress: Float) {
        dialog?.setProgress(progress)
    }

    data class ButtonConfig(
        val text: String,
        val action: () -> Unit
    )

    data class ProgressTipModel(
        val title: String,
        val buttonConfig: ButtonConfig,
        val showClose: Boolean = false
    )

    data class FinishingTipModel(
        val title: String,
        val showClose: Boolean = false
    )

    data class ErrorTipModel(
        val title: String,
        val desc: String,
        val leftButtionConfig: ButtonConfig,
        val rightButtionConfig: ButtonConfig,

        val toastText: String,

        val showClose: Boolean
    )

    /**
     * Subclasses start and stop their own updates and report text through notifyUpdate. Only one
     * updater is held, and setUpdater replaces it. notifyUpdate does nothing before an updater is
     * set.
     */
    abstract class SpeedStrategy {
        private var callback: ((String) -> Unit)? = null

        abstract fun start()
        abstract fun stop()

        fun setUpdater(updater: (String) -> Unit) {
            callback = updater
        }

        fun notifyUpdate(s: String) {
            callback?.invoke(s)
        }
    }

    interface TransferTipDependency {
        fun speedStrategy(): SpeedStrategy
        fun progressTip(): ProgressTipModel
        fun errorTip(error: RsException): ErrorTipModel
        fun finishingTip(): FinishingTipModel
        /**
         * Both callbacks default to doing nothing.
         */
        fun onFinished() { }
        fun onDismiss() { }
    }
}
