/*
 * Ignores the int it receives, calls params, and discards the Boolean.
 */
package com.lansaren.android.render

class ParamsIntListener(
    private val params: () -> Boolean
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        params()
    }
}
