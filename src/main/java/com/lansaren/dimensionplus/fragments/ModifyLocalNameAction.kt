/*
 * Adapts a Boolean callback into a no-argument action that always calls it with true.
 */
package com.lansaren.dimensionplus.fragments

internal class ModifyLocalNameAction(private val block: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = block.invoke(true)
}
