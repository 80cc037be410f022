/*
 * Function object that runs the given deniedBlock each time it is invoked.
 */
package com.lansaren.dimensionplus.fragments

internal class DeniedBlockRunner(
    private val deniedBlock: () -> Unit
) : () -> Unit {

    override fun invoke() {
        deniedBlock()
    }
}
