/*
 * Hands each SafeClickListener click to callback, which must be set before any click.
 */
package com.lansaren.android

import android.view.View
import com.lansaren.android.utils.SafeClickListener

class InlinedSafeClickTypedListener : SafeClickListener() {

    lateinit var callback: ((View) -> Unit)

    override fun onSafeClick(v: View) {
        callback.invoke(v)
    }
}
