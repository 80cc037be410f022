/*
 * Keeps a shared queue of dialogs held through weak references, so a queued dialog can still be
 * garbage collected. enqueue only records a dialog and never shows it. isAnyShowing and showNext
 * walk the queue in insertion order and drop collected entries as they go. showNext also removes
 * the given dialog, then shows the first priority entry, unless a dialog ahead of it is already
 * showing.
 */
package com.lansaren.android.widget

import java.lang.ref.WeakReference

object DialogManager {

    val instance: DialogManager
        get() = this

    /**
     * Kept in insertion order. Dead entries stay here until one of the scans below reaches them.
     */
    val queue = mutableListOf<DialogQueueNode>()

    class DialogQueueNode(val dialogRef: WeakReference<RsDialog>, val priority: Boolean)

    fun enqueue(dialog: RsDialog, priority: Boolean) {
        queue.add(DialogQueueNode(WeakReference(dialog), priority))
        // 仅仅在队列，不显示
    }

    /**
     * 是否有对话框正在显示
     */
    fun isAnyShowing(): Boolean {
        with(queue) {
            val iterator = iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val queueNodeDialog = next.dialogRef.get()
                // Removal goes through the iterator so that pruning during the walk does not break
                // the iteration.
                if (queueNodeDialog == null) {
                    iterator.remove()
                    continue
                }
                if (queueNodeDialog.isShowing()) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * 移除已回收的和传入的对话框，若当前没有对话框在显示，则显示下一个优先的对话框
     */
    fun showNext(dialog: RsDialog) {
        with(queue) {
            val iterator = iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val queueNodeDialog = next.dialogRef.get()
                // The passed dialog is removed wherever it sits in the queue, as well as every
                // collected entry met before the scan stops.
                if (queueNodeDialog == null || queueNodeDialog == dialog) {
                    iterator.remove()
                    continue
                }
                // A showing dialog ahead of any priority entry stops the scan, so nothing further
                // down the queue is shown.
                if (queueNodeDialog.isShowing()) {
                    return
                }
                // Entries that are neither showing nor priority are skipped and stay queued. A
                // shown priority entry is removed after showInternal is called.
                if (next.priority) {
                    queueNodeDialog.showInternal()
                    iterator.remove()
                    return
                }
            }
        }
    }
}
