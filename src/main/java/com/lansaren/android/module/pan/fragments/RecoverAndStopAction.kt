/*
 * Runs the supplied pan-recovery action first, then starts the fragment's stop-shoot transition.
 */
package com.lansaren.android.module.pan.fragments

class RecoverAndStopAction(
    private val recoverPan: () -> Unit,
    private val frag: PanShootFrag
) : () -> Unit {
    override fun invoke() {
        recoverPan()
        frag.stopShootTransition()
    }
}
