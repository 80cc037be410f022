package com.lansaren.dimensionplus.view

/**
 * Makes a function object that just runs the onCloseDialog callback it was built with.
 */
class RenderPanCloseActiveDialogAction(private val onCloseDialog: () -> Unit) : () -> Unit {
    override fun invoke() {
        onCloseDialog()
    }
}
