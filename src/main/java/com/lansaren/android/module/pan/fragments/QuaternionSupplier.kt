/*
 * Exposes the fragment's quaternion as a function, reading it anew on each call; it may be null.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.Quaternion

internal class QuaternionSupplier(
    private val panShootFrag: PanShootFrag
) : () -> Quaternion? {

    override fun invoke(): Quaternion? {
        return panShootFrag.quaternion
    }

}
