/*
 * Lambda wrappers around SafeClickListener, so a view's click action runs only after the shared
 * click interval has passed.
 */
package com.calroto.android.commonutils

import android.view.View

inline fun safeClickListener(crossinline action: (View) -> Unit): SafeClickListener {
    return object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            action(v)
        }

    }
}

inline fun View.setSafeClickListener(crossinline action: (View) -> Unit) {
    val listener = safeClickListener(action)
    setOnClickListener(listener)
}
