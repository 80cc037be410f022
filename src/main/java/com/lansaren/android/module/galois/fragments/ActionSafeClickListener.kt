/*
 * Wraps a no-argument lambda so it runs as the onSafeClick handler of a SafeClickListener.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.utils.SafeClickListener

internal class ActionSafeClickListener(
    private val action: () -> Unit,
) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        action()
    }
}
