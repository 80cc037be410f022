/*
 * Plays frames like a normal AnimationDrawable, but runs any callback in frameCallbacks whose
 * paired index matches each frame as it is selected.
 */
package com.lansaren.android.view

import android.graphics.drawable.AnimationDrawable
import com.lansaren.android.log.RsLog

class AnimationDrawableWithCallback : AnimationDrawable() {

    val frameCallbacks = mutableListOf<Pair<Int, AnimationCallback>>()

    override fun selectDrawable(index: Int): Boolean {
        return try {
            val ret = super.selectDrawable(index)
            // Callbacks run only after the frame switch succeeds, and every matching pair fires,
            // duplicates included.
            frameCallbacks.forEach {
                if (index == it.first) it.second.onFrame()
            }
            ret
        } catch (e: Exception) {
            RsLog.logDefault("selectDrawable异常" + e.message)
            false
        }
    }

    interface AnimationCallback {
        fun onFrame()
    }
}
