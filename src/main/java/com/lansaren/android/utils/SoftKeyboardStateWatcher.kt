package com.lansaren.android.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the visible height of rootView's window and reports when the soft keyboard opens
 * (visible area shrinks by more than a quarter of the root height) or closes.
 */
class SoftKeyboardStateWatcher(
    private val rootView: View,
    private val context: Context
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardStateListener {
        fun onKeyboardShown(keyboardHeight: Int)
        fun onKeyboardHidden()
    }

    private val listeners = mutableListOf<SoftKeyboardStateListener>()

    var isSoftKeyboardOpened = false
        private set

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val rootHeight = rootView.rootView.height
        val keyboardHeight = rootHeight - visible.bottom
        if (!isSoftKeyboardOpened && keyboardHeight > rootHeight / 4) {
            isSoftKeyboardOpened = true
            listeners.toList().forEach { it.onKeyboardShown(keyboardHeight) }
        } else if (isSoftKeyboardOpened && keyboardHeight <= rootHeight / 4) {
            isSoftKeyboardOpened = false
            listeners.toList().forEach { it.onKeyboardHidden() }
        }
    }

    fun addListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    /**
     * Removing the last listener also stops watching the layout.
     */
    fun removeListener(listener: SoftKeyboardStateListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
