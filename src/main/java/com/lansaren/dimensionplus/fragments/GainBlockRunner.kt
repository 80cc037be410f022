/*
 * Function object that runs the given gainBlock each time it is invoked.
 */
package com.lansaren.dimensionplus.fragments

internal class GainBlockRunner(
    private val gainBlock: () -> Unit
) : () -> Unit {

    override fun invoke() {
        gainBlock()
    }
}
