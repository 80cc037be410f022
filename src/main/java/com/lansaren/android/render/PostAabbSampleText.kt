/*
 * Hands a ShowAabbSampleText action to postWrapped and returns the Boolean that postWrapped gives
 * back.
 */
package com.lansaren.android.render

import com.lansaren.android.postWrapped

internal class PostAabbSampleText(private val fragment: RenderFragment) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return postWrapped(ShowAabbSampleText(fragment))
    }
}
