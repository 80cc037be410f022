package com.lansaren.android.module.pan.fragments

/**
 * Defers frag.showExitConfirmDialog() until invoked; holds the fragment strongly.
 */
private class PhoneShootFragConfirmExitAction(private val frag: PhoneShootFrag) : Function0<Unit> {
    override fun invoke() {
        frag.showExitConfirmDialog()
    }
}
