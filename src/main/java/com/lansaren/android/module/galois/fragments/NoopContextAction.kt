/*
 * A Context-taking callback that ignores its argument; the delete-scan dialog uses it as its
 * cancel action.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context

object NoopContextAction : (Context) -> Unit {
    override fun invoke(p1: Context) {

    }
}
